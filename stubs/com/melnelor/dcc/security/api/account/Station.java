// Stand-in for the security API's station (a member's role in an organisation) (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

public interface Station {
	String getOrgGuid();

	String getUserGuid();

	String getRoleGuid();
}
