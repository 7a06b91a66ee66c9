/*
 * Looks up users by login name and by loose matches on several fields, changes a user's state,
 * links users to realms and pages users within realms. Every state change loads the entity by
 * guid, sets the number and saves it, using UserEntity's state codes. Both paging entry points end
 * in the same repository query. That query wraps the search text in wildcards and matches it
 * against login or user name.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.RealmUserEntity;
import com.melnelor.dasc.account.impl.jpa.RealmUserRepo;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.util.PageUtil;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class UserDmnImpl extends BaseDmnImpl<User, UserEntity, UserRepo> implements UserDmn {
	@Autowired
	RealmUserRepo realmUserRepo;

	@Override
	public User loadUserByLoginName(String loginName) {
		// Same lookup as getUserByLoginName, but a missing user becomes a BusinessException
		// carrying the login name.
		User user = getUserByLoginName(loginName);
		if (user == null) {
			throw new BusinessException("没有找到登录名为[{0}]的用户", loginName);
		}
		return user;
	}

	@Override
	public User getUserByLoginName(String loginName) {
		return repo.findByLoginName(loginName);
	}

	@Override
	public User getUserByLoginNameIgnoreCase(String loginName) {
		return repo.findFirstByLoginNameIgnoreCase(loginName);
	}

	@Override
	public User getOtherUserFuzzily(String value, String excludeGuid, boolean withMobilephone) {
		// The same value is tried against login name, email, job number and mobile phone, so one
		// query covers all four fields.
		for (UserEntity user : repo.findByLoginNameOrEmailOrJobNumberOrMobilephone(value, value, value, value)) {
			// When withMobilephone is false, a user matched only by mobile phone is skipped: if
			// value equals someone's mobile and none of the other three fields, the loop passes
			// over that user.
			boolean byOtherField = value.equals(user.getLoginName()) || value.equals(user.getEmail())
					|| value.equals(user.getJobNumber());
			// equals(null) is false, so a null excludeGuid excludes nobody; the first qualifying
			// user in query order is returned, and null when none qualifies.
			if (!user.getGuid().equals(excludeGuid) && (withMobilephone || byOtherField)) {
				return user;
			}
		}
		return null;
	}

	@Override
	public void leave(UserEntity user) {
		// 2 is the left-service code in UserEntity's state field; the entity is saved immediately.
		user.setState(2);
		repo.save(user);
	}

	@Override
	public User leaveUser(String guid) {
		UserEntity user = (UserEntity) loadByGuid(guid);
		leave(user);
		return user;
	}

	@Override
	public void hangup(String guid) {
		setState(guid, 3);
	}

	@Override
	public void userRecover(String guid) {
		setState(guid, 1);
	}

	private void setState(String guid, int state) {
		UserEntity user = (UserEntity) loadByGuid(guid);
		user.setState(state);
		repo.save(user);
	}

	@Override
	public List<User> findByGuids(Collection<String> guids, Sort sort) {
		return new ArrayList<User>(repo.findByGuidIn(guids, sort));
	}

	@Override
	public void addUserToRealm(String userGuid, String realmGuid) {
		if (!realmUserRepo.existsByRealmGuidAndUserGuid(realmGuid, userGuid)) {
			realmUserRepo.save(new RealmUserEntity(realmGuid, userGuid));
		}
	}

	@Override
	public Page<User> searchUser(Integer pageIndex, Integer pageSize, Integer state, String condition,
			Collection<String> realmGuids, Collection<String> excludeGuids) {
		return searchInRealms(state, realmGuids, excludeGuids, condition, PageUtil.getPageable(pageIndex, pageSize))
				.map(User.class::cast);
	}

	@Override
	public Page<UserDTO> pageUsersOfRealms(Integer pageIndex, Integer pageSize, Set<String> sortProperties,
			String direction, String realmGuid, String searchContent, Collection<String> excludeGuids) {
		// No sort properties means unsorted. An unknown or null direction falls back to ascending,
		// while "desc" with {"sortNo"} sorts by sortNo descending.
		Sort sort = sortProperties == null || sortProperties.isEmpty() ? Sort.unsorted()
				: Sort.by(Sort.Direction.fromOptionalString(direction).orElse(Sort.Direction.ASC),
						sortProperties.toArray(new String[0]));
		// Only users in state 1 in the single realm are searched. pageIndex is one-based here:
		// pageIndex 1 asks for page 0, and pageIndex 0 makes PageRequest.of throw
		// IllegalArgumentException.
		return BeanHelper.convertPage(searchInRealms(1, Collections.singleton(realmGuid), excludeGuids,
				searchContent, PageRequest.of(pageIndex - 1, pageSize, sort)), UserDTO.class);
	}

	private Page<UserEntity> searchInRealms(Integer state, Collection<String> realmGuids,
			Collection<String> excludeGuids, String searchContent, Pageable pageable) {
		// defaultString turns null into "", so a missing search text becomes "%%" and matches
		// every non-null login or user name; a percent sign or underscore inside the text acts as
		// a wildcard.
		return repo.searchInRealms(state, realmGuids, excludeGuids,
				"%" + StringUtils.defaultString(searchContent) + "%", pageable);
	}
}
