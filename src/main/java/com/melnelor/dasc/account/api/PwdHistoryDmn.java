/*
 * Declares how password changes are recorded per user and type, and how the latest ones, or the
 * single latest login change, are read back.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.account.impl.jpa.PwdHistoryEntity;

import java.util.List;

public interface PwdHistoryDmn extends BaseDmn<PwdHistoryEntity> {
	/** pwdType: 1 登录密码, 2 签字密码 */
	void pwdUpdated(String userGuid, String pwd, int pwdType);

	/** 最近的 count 次 */
	List<PwdHistory> getPwdHistory(int count, String userGuid, int pwdType);

	/** 登录密码最近一次修改，没有时为 null */
	PwdHistory getLatestChange(String userGuid);
}
