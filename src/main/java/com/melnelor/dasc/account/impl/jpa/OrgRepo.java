/*
 * Org queries built mostly on the tree code and the parent link.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface OrgRepo extends BaseRepo<OrgEntity> {
	/**
	 * The prefix match returns the org with that code and all its descendants, e.g. "001" also
	 * yields "001002".
	 */
	List<OrgEntity> findByTreeCodeStartingWithOrderBySortNoAscTreeCodeAsc(String treeCode);

	List<OrgEntity> findByTreeCodeInOrderByTreeCode(Collection<String> treeCodes);

	List<OrgEntity> findByGuidInAndOrgTypeIn(Collection<String> guids, Collection<Integer> orgTypes);

	/**
	 * Returns the child with the largest tree code, or null when the parent has no children.
	 */
	OrgEntity findFirstByParentGuidOrderByTreeCodeDesc(String parentGuid);

	OrgEntity findFirstByParentGuidIsNullOrderBySortNoAscTreeCodeAsc();

	/**
	 * distinct keeps one row per org when the org holds several matching roles.
	 */
	@Query("select distinct o from OrgEntity o, OrgRoleEntity r where r.orgGuid = o.guid and r.roleGuid in ?1 and o.orgType in ?2")
	List<OrgEntity> findByRoles(Collection<String> roleGuids, Collection<Integer> orgTypes);
}
