/*
 * Declares role membership storage: the roles held by members filtered by role type, the links of
 * one member, adding one member with its type, and removing several members from a role.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.account.impl.jpa.RoleMemberEntity;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.Collection;
import java.util.List;

public interface RoleMemberDmn extends BaseDmn<RoleMemberEntity> {
	List<Role> getRoleOfMember(Collection<String> memberGuids, Collection<Integer> roleTypes);

	List<RoleMember> getByMemberGuid(String memberGuid);

	void add(String roleGuid, String memberGuid, Integer memberType);

	void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);
}
