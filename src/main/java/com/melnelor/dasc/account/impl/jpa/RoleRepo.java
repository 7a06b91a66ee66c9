/*
 * Role queries, several of which join through link entities to reach roles by org, member or
 * station.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RoleRepo extends BaseRepo<RoleEntity> {
	List<RoleEntity> findByGuidIn(Collection<String> guids, Sort sort);

	/**
	 * Roles come in the org's own order, link sortNo and then link id, not by the role's sortNo.
	 */
	@Query("select r from RoleEntity r, OrgRoleEntity x where x.roleGuid = r.guid and x.orgGuid = ?1 order by x.sortNo, x.id")
	List<RoleEntity> findOfOrg(String orgGuid);

	/**
	 * The like and excludedGuids filters pass through unchanged, so callers add the wildcards to
	 * like.
	 */
	@Query("select r from RoleEntity r where r.realmGuid = :realmGuid and r.roleType = :roleType"
			+ " and r.guid not in :excludedGuids and r.roleName like :like")
	Page<RoleEntity> findInRealm(@Param("realmGuid") String realmGuid, @Param("roleType") Integer roleType,
			@Param("excludedGuids") Collection<String> excludedGuids, @Param("like") String like, Pageable pageable);

	/**
	 * distinct returns a role once even when several of the listed members hold it.
	 */
	@Query("select distinct r from RoleEntity r, RoleMemberEntity m where m.roleGuid = r.guid and m.memberGuid in ?1"
			+ " and r.roleType in ?2")
	List<RoleEntity> findOfMembers(Collection<String> memberGuids, Collection<Integer> roleTypes);

	/**
	 * A role held in several stations of the given orgs appears once.
	 */
	@Query("select distinct r from RoleEntity r, StationEntity s where s.roleGuid = r.guid and s.orgGuid in ?1")
	List<RoleEntity> findInStationsOfOrgs(Collection<String> orgGuids);
}
