/*
 * Declares user access on top of BaseDmn. It covers lookups by login name, exact or ignoring case,
 * and a conflict check against another user's identifiers. It also covers state changes (leave,
 * hangup, recover), adding a user to a realm, and two paged searches.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;

public interface UserDmn extends BaseDmn<User> {
	User loadUserByLoginName(String loginName);

	User getUserByLoginName(String loginName);

	User getUserByLoginNameIgnoreCase(String loginName);

	/** 登录名、邮箱、工号（withMobilephone 时还有手机号）等于 value 的另一用户 */
	User getOtherUserFuzzily(String value, String excludeGuid, boolean withMobilephone);

	/**
	 * Takes the entity itself, while leaveUser works from a guid and returns the user.
	 */
	void leave(UserEntity user);

	User leaveUser(String guid);

	void hangup(String guid);

	void userRecover(String guid);

	List<User> findByGuids(Collection<String> guids, Sort sort);

	void addUserToRealm(String userGuid, String realmGuid);

	Page<User> searchUser(Integer pageIndex, Integer pageSize, Integer state, String condition,
			Collection<String> realmGuids, Collection<String> excludeGuids);

	Page<UserDTO> pageUsersOfRealms(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction,
			String realmGuid, String searchContent, Collection<String> excludeGuids);
}
