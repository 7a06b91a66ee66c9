// Stand-in for the security API's organisation (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

public interface Org {
	Integer getId();

	String getGuid();

	String getParentGuid();

	void setParentGuid(String parentGuid);

	String getShortName();

	String getFullName();

	Integer getState();

	Integer getOrgType();

	String getTreeCode();
}
