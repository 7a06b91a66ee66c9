// Stand-in for the security API's role member (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.authorization;

public interface RoleMember {
	String getRoleGuid();
}
