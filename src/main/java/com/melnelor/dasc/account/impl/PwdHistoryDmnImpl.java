/*
 * Stores one row per password change and reads rows back in descending id order, either a bounded
 * list or only the latest login change.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.PwdHistory;
import com.melnelor.dasc.account.api.PwdHistoryDmn;
import com.melnelor.dasc.account.impl.jpa.PwdHistoryEntity;
import com.melnelor.dasc.account.impl.jpa.PwdHistoryRepo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class PwdHistoryDmnImpl extends BaseDmnImpl<PwdHistoryEntity, PwdHistoryEntity, PwdHistoryRepo>
		implements PwdHistoryDmn {

	@Override
	public void pwdUpdated(String userGuid, String pwd, int pwdType) {
		// Stamped with the current time; earlier rows are never touched.
		repo.save(new PwdHistoryEntity(userGuid, pwd, pwdType, new Date()));
	}

	@Override
	public List<PwdHistory> getPwdHistory(int count, String userGuid, int pwdType) {
		// Reads the first page of size count, by descending id, so count 5 returns at most five
		// rows; PageRequest rejects a count below 1 with IllegalArgumentException.
		return new ArrayList<PwdHistory>(
				repo.findByUserGuidAndPwdTypeOrderByIdDesc(userGuid, pwdType, PageRequest.of(0, count)));
	}

	@Override
	public PwdHistory getLatestChange(String userGuid) {
		// Fixed to pwdType 1, so signing-password changes are never returned here.
		return repo.findFirstByUserGuidAndPwdTypeOrderByIdDesc(userGuid, 1);
	}
}
