/*
 * Queries over org membership, including a positional projection joined with user data. A paged
 * search lists members not yet holding a given role in their org; its like parameter is used as
 * given, so callers supply wildcards such as "%li%".
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface OrgUserRepo extends BaseRepo<OrgUserEntity> {
	List<OrgUserEntity> findByUserGuid(String userGuid);

	List<OrgUserEntity> findByOrgGuidIn(Collection<String> orgGuids);

	/**
	 * Returns a count rather than a boolean, so duplicate membership rows show up as a number
	 * above one.
	 */
	long countByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	/**
	 * Rows hold seven values in select order: user id, guid, userName and loginName, then org id,
	 * org guid and the membership sortNo.
	 */
	@Query("select u.id, u.guid, u.userName, u.loginName, ou.orgId, ou.orgGuid, ou.sortNo from OrgUserEntity ou, UserEntity u"
			+ " where u.guid = ou.userGuid and ou.orgGuid in ?1 order by ou.sortNo")
	List<Object[]> findExts(Collection<String> orgGuids);

	/** 机构中尚未担任该岗位角色的成员 */
	@Query("select ou from OrgUserEntity ou, UserEntity u where u.guid = ou.userGuid and ou.orgGuid in :orgGuids"
			+ " and (u.userName like :like or u.loginName like :like) and not exists (select s from StationEntity s"
			+ " where s.orgGuid = ou.orgGuid and s.userGuid = ou.userGuid and s.roleGuid = :roleGuid)")
	Page<OrgUserEntity> findStationCandidates(@Param("orgGuids") Collection<String> orgGuids,
			@Param("roleGuid") String roleGuid, @Param("like") String like, Pageable pageable);
}
