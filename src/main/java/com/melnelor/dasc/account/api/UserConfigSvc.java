/*
 * Getters for password repetition, complexity and expiry settings, mobile phone uniqueness, and
 * relation removal on dimission.
 */
package com.melnelor.dasc.account.api;

/**
 * 人员相关的配置，按配置项的 fullMark 读取。
 */
public interface UserConfigSvc {
	int getPasswordNotRepeatTime();

	boolean getPasswordComplexityCheck();

	String getPasswordComplexityRule();

	/** 天 */
	Integer getPasswordExpiredPeriod();

	boolean getMobilephoneMustUnique();

	boolean getIfDimissionDeleteRelation();
}
