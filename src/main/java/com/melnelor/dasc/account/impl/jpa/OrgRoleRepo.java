/*
 * Queries over org-role links, including a positional row projection.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface OrgRoleRepo extends BaseRepo<OrgRoleEntity> {
	OrgRoleEntity findByOrgGuidAndRoleGuid(String orgGuid, String roleGuid);

	List<OrgRoleEntity> findByOrgGuidOrderBySortNoAscIdAsc(String orgGuid);

	void deleteByOrgGuidAndRoleGuidIn(String orgGuid, Collection<String> roleGuids);

	/**
	 * Each row holds nine values in select order: role id, guid, name and type, then org id and
	 * org guid, then link sortNo, guid and id. Readers index the array by this position.
	 */
	@Query("select r.id, r.guid, r.roleName, r.roleType, o.id, o.guid, x.sortNo, x.guid, x.id"
			+ " from OrgRoleEntity x, RoleEntity r, OrgEntity o where r.guid = x.roleGuid and o.guid = x.orgGuid"
			+ " and x.orgGuid in ?1 order by x.sortNo, x.id")
	List<Object[]> findExts(Collection<String> orgGuids);
}
