/*
 * Declares role lookups beyond BaseDmn: by guid, a sorted batch by guids, and paged listings of a
 * realm's roles of one type, optionally excluding guids and filtering by search text.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public interface RoleDmn extends BaseDmn<Role> {
	Role getRole(String guid);

	List<Role> findByGuids(Collection<String> guids, Sort sort);

	/**
	 * The overloads differ only in whether they take an exclusion list and search text.
	 */
	Page<Role> getTypesAndRealmGuid(Pageable pageable, String realmGuid, Integer roleType);

	Page<Role> getTypesAndRealmGuid(Pageable pageable, String realmGuid, Integer roleType, String searchContent);

	Page<Role> getTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, Integer roleType,
			Collection<String> excludedGuids);

	Page<Role> getTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, Integer roleType,
			Collection<String> excludedGuids, String searchContent);
}
