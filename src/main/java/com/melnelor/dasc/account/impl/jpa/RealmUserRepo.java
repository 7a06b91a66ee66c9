/*
 * Existence check that lets addUserToRealm skip pairs already stored.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

public interface RealmUserRepo extends BaseRepo<RealmUserEntity> {
	boolean existsByRealmGuidAndUserGuid(String realmGuid, String userGuid);
}
