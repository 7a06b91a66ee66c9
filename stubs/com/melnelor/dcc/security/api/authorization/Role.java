// Stand-in for the security API's role (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.authorization;

public interface Role {
	String getGuid();

	String getRoleName();

	Integer getRoleType();
}
