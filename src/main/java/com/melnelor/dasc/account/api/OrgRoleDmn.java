/*
 * Declares org-role link storage. It covers one link by its org and role, an org's roles, the
 * roles an org can still take, bulk removal, the orgs holding given roles, and flat rows per org.
 * Through SortModifier it also gives the scope of links used for renumbering.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.SortModifier;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OrgRoleDmn extends BaseDmn<OrgRoleEntity>, SortModifier<OrgRoleEntity> {
	/**
	 * Adding a pair that already exists returns the existing link.
	 */
	OrgRole add(String orgGuid, String roleGuid);

	/**
	 * Throws BusinessException when the pair has no link.
	 */
	OrgRoleEntity load(String orgGuid, String roleGuid);

	List<Role> getRolesByOrg(String orgGuid);

	Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageable);

	Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageable);

	void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids);

	List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, Collection<Integer> orgTypes);

	/** [roleId, roleGuid, roleName, roleType, orgId, orgGuid, sortNo, orgRoleGuid, orgRoleId] */
	List<Object[]> getOrgRoleExts(Collection<String> orgGuids);
}
