/*
 * Derived queries over station rows keyed by org, user and role. Its bulk deletes remove every row
 * matching one role plus a set of users, or one org plus a set of roles.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

public interface StationRepo extends BaseRepo<StationEntity> {
	List<StationEntity> findByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	boolean existsByOrgGuidAndUserGuidAndRoleGuid(String orgGuid, String userGuid, String roleGuid);

	boolean existsByRoleGuidAndUserGuid(String roleGuid, String userGuid);

	List<StationEntity> findByOrgGuidInOrRoleGuidIn(Collection<String> orgGuids, Collection<String> roleGuids);

	void deleteByOrgGuidAndUserGuidAndRoleGuid(String orgGuid, String userGuid, String roleGuid);

	void deleteByRoleGuidAndUserGuidIn(String roleGuid, Collection<String> userGuids);

	void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids);
}
