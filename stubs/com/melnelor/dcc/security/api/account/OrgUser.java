// Stand-in for the security API's organisation member (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

public interface OrgUser {
	String getOrgGuid();

	String getUserGuid();

	Boolean getIsManager();
}
