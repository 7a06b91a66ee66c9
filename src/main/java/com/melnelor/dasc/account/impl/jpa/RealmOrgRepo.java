/*
 * Looks up realm-org links from either side: all links of one realm, or the links of given orgs.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

public interface RealmOrgRepo extends BaseRepo<RealmOrgEntity> {
	List<RealmOrgEntity> findByRealmGuid(String realmGuid);

	List<RealmOrgEntity> findByOrgGuidIn(Collection<String> orgGuids);
}
