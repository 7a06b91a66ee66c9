/*
 * Manages links between an org and a role; adding is idempotent, and lookups and bulk deletes go
 * through OrgRoleRepo. Role listings come from RoleRepo. The roles an org can still take are its
 * realm's roles, found through OrgDmn, minus the roles it already has. As a SortModifier it gives
 * all links of one org as the scope for renumbering.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRole;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRoleRepo;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * 机构的岗位角色，按 sortNo 在机构内排序。
 */
@Service
public class OrgRoleDmnImpl extends BaseDmnImpl<OrgRoleEntity, OrgRoleEntity, OrgRoleRepo> implements OrgRoleDmn {
	@Autowired
	RoleRepo roleRepo;
	@Autowired
	OrgRepo orgRepo;
	/**
	 * Used by getRolesCanAddToOrg to page the realm's roles and to find the org's realm.
	 */
	@Autowired
	RoleDmn roleDmn;
	@Autowired
	OrgDmn orgDmn;

	@Override
	public OrgRole add(String orgGuid, String roleGuid) {
		OrgRoleEntity orgRole = repo.findByOrgGuidAndRoleGuid(orgGuid, roleGuid);
		// An existing link is returned unchanged, so a repeated add writes nothing; a new link
		// starts with sortNo 9999.
		return orgRole != null ? orgRole : repo.save(new OrgRoleEntity(orgGuid, roleGuid, 9999));
	}

	@Override
	public OrgRoleEntity load(String orgGuid, String roleGuid) {
		OrgRoleEntity orgRole = repo.findByOrgGuidAndRoleGuid(orgGuid, roleGuid);
		if (orgRole == null) {
			// Unlike loadByGuid, this looks the link up by its org and role pair.
			throw new BusinessException("机构[{0}]没有岗位角色[{1}]", orgGuid, roleGuid);
		}
		return orgRole;
	}

	@Override
	public List<Role> getRolesByOrg(String orgGuid) {
		return new ArrayList<Role>(roleRepo.findOfOrg(orgGuid));
	}

	@Override
	public Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageable) {
		// Passes null search text, which the full overload turns into a match-all pattern.
		return getRolesCanAddToOrg(orgGuid, null, pageable);
	}

	/** 机构所在域中尚未设到该机构的岗位角色 */
	@Override
	public Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageable) {
		// Guids already linked to the org become the exclusion list, and only roles of type 2 are
		// offered.
		List<String> existed = BeanHelper.copyPropertyToList(getRolesByOrg(orgGuid), String.class, "guid");
		return roleDmn.getTypesAndRealmGuidAndGuidNotIn(pageable, orgDmn.getRealmGuidByOrgGuid(orgGuid), 2, existed,
				searchContent);
	}

	@Override
	public void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids) {
		repo.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
	}

	@Override
	public List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, Collection<Integer> orgTypes) {
		return new ArrayList<Org>(orgRepo.findByRoles(roleGuids, orgTypes));
	}

	@Override
	public List<Object[]> getOrgRoleExts(Collection<String> orgGuids) {
		return repo.findExts(orgGuids);
	}

	/** 同一机构的岗位角色 */
	@Override
	public List<OrgRoleEntity> getEntityInScope(String identity) {
		// identity is the guid of one org-role link, and the scope is all links of its org,
		// ordered by sortNo and then id; an unknown guid throws BusinessException.
		return repo.findByOrgGuidOrderBySortNoAscIdAsc(loadByGuid(identity).getOrgGuid());
	}
}
