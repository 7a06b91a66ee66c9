/*
 * Password history lookups for one user and type, newest first by id.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface PwdHistoryRepo extends BaseRepo<PwdHistoryEntity> {
	/**
	 * The Pageable bounds the count, so page 0 of size 5 gives the five latest entries of that
	 * type.
	 */
	List<PwdHistoryEntity> findByUserGuidAndPwdTypeOrderByIdDesc(String userGuid, Integer pwdType, Pageable pageable);

	PwdHistoryEntity findFirstByUserGuidAndPwdTypeOrderByIdDesc(String userGuid, Integer pwdType);
}
