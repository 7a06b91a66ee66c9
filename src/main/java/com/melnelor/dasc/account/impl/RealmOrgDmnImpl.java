/*
 * Creates realm-org links; every other operation comes from BaseDmnImpl.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgRepo;

import org.springframework.stereotype.Service;

/**
 * 域与其所含单位的关联。
 */
@Service
public class RealmOrgDmnImpl extends BaseDmnImpl<RealmOrgEntity, RealmOrgEntity, RealmOrgRepo>
		implements RealmOrgDmn {

	@Override
	public void add(String realmGuid, String orgGuid) {
		// Each call inserts a new row; no existing pair is looked up first.
		repo.save(new RealmOrgEntity(realmGuid, orgGuid));
	}
}
