/*
 * Declares storage for stations, records that tie a role to a user inside an org. It covers adding
 * and removing one station and reading role guids or roles per org. It also covers testing a
 * role-user pair and finding or deleting stations in bulk by org or by role.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.account.impl.jpa.StationEntity;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

public interface StationDmn extends BaseDmn<StationEntity> {
	void addRoleToOrgUser(String orgGuid, String userGuid, String roleGuid);

	void removeRoleFromOrgUser(String orgGuid, String userGuid, String roleGuid);

	List<String> getRoleGuidsByOrgUser(String orgGuid, String userGuid);

	List<Role> getRoleByOrgGuids(Collection<String> orgGuids);

	boolean existByRoleGuidAndUserGuid(String roleGuid, String userGuid);

	List<StationEntity> findByOrgGuidInOrRoleGuidIn(Collection<String> orgGuids, Collection<String> roleGuids);

	void deleteByRoleGuidAndUserGuidIn(String roleGuid, Collection<String> userGuids);

	void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids);
}
