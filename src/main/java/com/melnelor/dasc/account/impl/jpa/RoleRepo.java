package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface RoleRepo extends BaseRepo<RoleEntity> {
	List<RoleEntity> findByGuidIn(Collection<String> guids, Sort sort);

	@Query("select r from RoleEntity r, OrgRoleEntity x where x.roleGuid = r.guid and x.orgGuid = ?1 order by x.sortNo, x.id")
	List<RoleEntity> findOfOrg(String orgGuid);

	@Query("select r from RoleEntity r where r.realmGuid = ?1 and r.roleType = ?2 and r.guid not in ?3 and r.roleName like ?4")
	Page<RoleEntity> findInRealm(String realmGuid, Integer roleType, Collection<String> excludedGuids, String like,
			Pageable pageable);

	@Query("select distinct r from RoleEntity r, RoleMemberEntity m where m.roleGuid = r.guid and m.memberGuid in ?1"
			+ " and r.roleType in ?2")
	List<RoleEntity> findOfMembers(Collection<String> memberGuids, Collection<Integer> roleTypes);

	@Query("select distinct r from RoleEntity r, StationEntity s where s.roleGuid = r.guid and s.orgGuid in ?1")
	List<RoleEntity> findInStationsOfOrgs(Collection<String> orgGuids);
}
