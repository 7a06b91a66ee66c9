/*
 * Role-member link queries: one member's links, a presence check, and bulk removal of several
 * members from one role.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

public interface RoleMemberRepo extends BaseRepo<RoleMemberEntity> {
	List<RoleMemberEntity> findByMemberGuid(String memberGuid);

	boolean existsByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);

	void deleteByRoleGuidAndMemberGuidIn(String roleGuid, Collection<String> memberGuids);
}
