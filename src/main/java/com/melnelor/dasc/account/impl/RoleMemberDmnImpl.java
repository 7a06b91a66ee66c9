/*
 * Links between roles and their members; adding skips pairs that already exist, removal is a bulk
 * delete by role, and role lookups for members go through RoleRepo.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dasc.account.impl.jpa.RoleMemberRepo;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleMemberDmnImpl extends BaseDmnImpl<RoleMemberEntity, RoleMemberEntity, RoleMemberRepo>
		implements RoleMemberDmn {
	/**
	 * Queries roles from the member side.
	 */
	@Autowired
	RoleRepo roleRepo;

	@Override
	public List<Role> getRoleOfMember(Collection<String> memberGuids, Collection<Integer> roleTypes) {
		// Filters by both member guids and role types in one repository call.
		return new ArrayList<Role>(roleRepo.findOfMembers(memberGuids, roleTypes));
	}

	@Override
	public List<RoleMember> getByMemberGuid(String memberGuid) {
		return new ArrayList<RoleMember>(repo.findByMemberGuid(memberGuid));
	}

	@Override
	public void add(String roleGuid, String memberGuid, Integer memberType) {
		// Checking before saving keeps one row per role-member pair; memberType is stored only on
		// the first add, and later calls with another type change nothing.
		if (!repo.existsByRoleGuidAndMemberGuid(roleGuid, memberGuid)) {
			repo.save(new RoleMemberEntity(roleGuid, memberGuid, memberType));
		}
	}

	@Override
	public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids) {
		// Removes every link of the role whose member is in memberGuids; the role's other links
		// stay.
		repo.deleteByRoleGuidAndMemberGuidIn(roleGuid, memberGuids);
	}
}
