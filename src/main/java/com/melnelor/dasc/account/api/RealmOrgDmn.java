/*
 * Declares creation of a realm-org link from the two guids.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;

public interface RealmOrgDmn extends BaseDmn<RealmOrgEntity> {
	void add(String realmGuid, String orgGuid);
}
