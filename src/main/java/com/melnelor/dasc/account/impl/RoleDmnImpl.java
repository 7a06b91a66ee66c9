/*
 * Role storage access. Every paged role query goes through one overload that takes realm, role
 * type, excluded guids and search text. The shorter overloads fill in an empty exclusion list and,
 * where missing, null search text.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dasc.account.impl.jpa.RoleRepo;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class RoleDmnImpl extends BaseDmnImpl<Role, RoleEntity, RoleRepo> implements RoleDmn {

	@Override
	public Role getRole(String guid) {
		// Returns null when no role has the guid; no exception is thrown.
		return getByGuid(guid);
	}

	@Override
	public List<Role> findByGuids(Collection<String> guids, Sort sort) {
		// The caller's Sort is passed straight to the repository.
		return new ArrayList<Role>(repo.findByGuidIn(guids, sort));
	}

	@Override
	public Page<Role> getTypesAndRealmGuid(Pageable pageable, String realmGuid, Integer roleType) {
		// An empty list stands for excluding nothing.
		return getTypesAndRealmGuidAndGuidNotIn(pageable, realmGuid, roleType, new ArrayList<String>(), null);
	}

	@Override
	public Page<Role> getTypesAndRealmGuid(Pageable pageable, String realmGuid, Integer roleType,
			String searchContent) {
		return getTypesAndRealmGuidAndGuidNotIn(pageable, realmGuid, roleType, new ArrayList<String>(),
				searchContent);
	}

	@Override
	public Page<Role> getTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, Integer roleType,
			Collection<String> excludedGuids) {
		return getTypesAndRealmGuidAndGuidNotIn(pageable, realmGuid, roleType, excludedGuids, null);
	}

	/** 域中该类型的角色，除去 excludedGuids，按名称搜索 */
	@Override
	public Page<Role> getTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, Integer roleType,
			Collection<String> excludedGuids, String searchContent) {
		// Search text becomes a contains pattern, so "adm" becomes %adm% and null becomes %%. The
		// map cast widens the entity page to Role.
		return repo.findInRealm(realmGuid, roleType, excludedGuids,
				"%" + StringUtils.defaultString(searchContent) + "%", pageable).map(Role.class::cast);
	}
}
