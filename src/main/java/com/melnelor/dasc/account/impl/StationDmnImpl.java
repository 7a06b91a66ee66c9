/*
 * Keeps station rows, each tying a user in an org to a role, on top of StationRepo, and reads
 * roles through RoleRepo. Adding a station checks for an existing triple first, so repeated calls
 * leave one row. Removal and the bulk deletes act directly on the repository by org, user and role
 * keys. Role lookups either take the role guids from one user's rows in one org, or return the
 * distinct roles used by any station in a set of orgs.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.StationDmn;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dasc.account.impl.jpa.StationEntity;
import com.melnelor.dasc.account.impl.jpa.StationRepo;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 岗位：机构中的成员所担任的岗位角色。
 */
@Service
public class StationDmnImpl extends BaseDmnImpl<StationEntity, StationEntity, StationRepo> implements StationDmn {
	@Autowired
	RoleRepo roleRepo;

	@Override
	public void addRoleToOrgUser(String orgGuid, String userGuid, String roleGuid) {
		// The existence check makes the call idempotent: adding the same org, user and role twice
		// still leaves a single row.
		if (!repo.existsByOrgGuidAndUserGuidAndRoleGuid(orgGuid, userGuid, roleGuid)) {
			repo.save(new StationEntity(orgGuid, userGuid, roleGuid));
		}
	}

	@Override
	public void removeRoleFromOrgUser(String orgGuid, String userGuid, String roleGuid) {
		repo.deleteByOrgGuidAndUserGuidAndRoleGuid(orgGuid, userGuid, roleGuid);
	}

	@Override
	public List<String> getRoleGuidsByOrgUser(String orgGuid, String userGuid) {
		// Builds the list from the roleGuid property of every station row of that user in that
		// org, giving an empty list when the user holds no role there.
		return BeanHelper.copyPropertyToList(repo.findByOrgGuidAndUserGuid(orgGuid, userGuid), String.class,
				"roleGuid");
	}

	@Override
	public List<Role> getRoleByOrgGuids(Collection<String> orgGuids) {
		// Copying into a new ArrayList widens List<RoleEntity> to List<Role>, which Java generics
		// do not allow by direct assignment.
		return new ArrayList<Role>(roleRepo.findInStationsOfOrgs(orgGuids));
	}

	@Override
	public boolean existByRoleGuidAndUserGuid(String roleGuid, String userGuid) {
		return repo.existsByRoleGuidAndUserGuid(roleGuid, userGuid);
	}

	@Override
	public List<StationEntity> findByOrgGuidInOrRoleGuidIn(Collection<String> orgGuids,
			Collection<String> roleGuids) {
		// The two filters are joined by Or, so a row is returned when its org is in orgGuids or
		// its role is in roleGuids.
		return repo.findByOrgGuidInOrRoleGuidIn(orgGuids, roleGuids);
	}

	@Override
	public void deleteByRoleGuidAndUserGuidIn(String roleGuid, Collection<String> userGuids) {
		repo.deleteByRoleGuidAndUserGuidIn(roleGuid, userGuids);
	}

	@Override
	public void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids) {
		repo.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
	}
}
