// Stand-in for the security API's user (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import java.util.Date;

public interface User {
	Integer getId();

	String getGuid();

	String getLoginName();

	void setLoginName(String loginName);

	String getUserName();

	String getLoginPwd();

	void setLoginPwd(String loginPwd);

	String getSignPwd();

	void setSignPwd(String signPwd);

	void setLoginFailCount(Integer loginFailCount);

	Integer getUserType();

	void setUserType(Integer userType);

	Integer getSortNo();

	void setSortNo(Integer sortNo);

	Integer getState();

	void setState(Integer state);

	Boolean getIsLocked();

	void setIsLocked(Boolean isLocked);

	Boolean getIsInStaff();

	void setIsInStaff(Boolean isInStaff);

	String getLevel();

	void setLevel(String level);

	String getMobilephone();

	String getEmail();

	String getJobNumber();

	void setCreateDate(Date createDate);
}
