/*
 * User queries, from exact and case-insensitive login lookups to membership joins over orgs and
 * realms with paging.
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

public interface UserRepo extends BaseRepo<UserEntity> {
	UserEntity findByLoginName(String loginName);

	/**
	 * findFirst returns a single match even when stored logins differ only in case, e.g. "Admin"
	 * and "admin".
	 */
	UserEntity findFirstByLoginNameIgnoreCase(String loginName);

	List<UserEntity> findByLoginNameOrEmailOrJobNumberOrMobilephone(String loginName, String email, String jobNumber,
			String mobilephone);

	List<UserEntity> findByGuidIn(Collection<String> guids, Sort sort);

	/**
	 * A field in an interface is implicitly static and final. distinct collapses a user who
	 * belongs to several of the orgs into one result.
	 */
	String IN_ORGS = "select distinct u from UserEntity u, OrgUserEntity ou where ou.userGuid = u.guid and ou.orgGuid in ?1";

	@Query(IN_ORGS)
	List<UserEntity> findInOrgs(Collection<String> orgGuids, Sort sort);

	/**
	 * Same query as the overload above, but returned as a page instead of a fully sorted list.
	 */
	@Query(IN_ORGS)
	Page<UserEntity> findInOrgs(Collection<String> orgGuids, Pageable pageable);

	/**
	 * A user matches only with the given state, a guid outside excludeGuids, a login or user name
	 * matching like, and membership in at least one of the realms.
	 */
	@Query("select u from UserEntity u where u.state = :state and u.guid not in :excludeGuids"
			+ " and (u.loginName like :like or u.userName like :like)"
			+ " and u.guid in (select r.userGuid from RealmUserEntity r where r.realmGuid in :realmGuids)")
	Page<UserEntity> searchInRealms(@Param("state") Integer state, @Param("realmGuids") Collection<String> realmGuids,
			@Param("excludeGuids") Collection<String> excludeGuids, @Param("like") String like, Pageable pageable);
}
