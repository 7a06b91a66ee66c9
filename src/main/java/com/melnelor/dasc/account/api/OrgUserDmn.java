/*
 * Declares the org-user link store. It covers links by user or by orgs, counting and deleting one
 * pair, the users of a set of orgs as lists or pages, station candidates in a realm, and flat rows
 * per org.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OrgUserDmn extends BaseDmn<OrgUserEntity> {
	<T extends OrgUser> List<T> getByUserGuid(String userGuid);

	<T extends OrgUser> List<T> getByOrgGuidIn(Collection<String> orgGuids);

	/**
	 * Counts the links for one org and user pair.
	 */
	long count(String orgGuid, String userGuid);

	List<String> getUserGuidsByOrgGuid(String orgGuid);

	void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	List<User> getUsersByOrgGuidIn(Collection<String> orgGuids);

	List<User> getUsersByOrgGuidInWithSort(Collection<String> orgGuids);

	Page<User> pageUsersByOrgGuidIn(Pageable pageable, Collection<String> orgGuids);

	Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid,
			String searchContent);

	/** [userId, userGuid, userName, loginName, orgId, orgGuid, sortNo] */
	List<Object[]> getOrgUserExts(Collection<String> orgGuids);
}
