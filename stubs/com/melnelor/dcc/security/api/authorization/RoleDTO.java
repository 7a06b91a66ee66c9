// Stand-in for the security API's role (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.authorization;

import lombok.Data;

@Data
public class RoleDTO {
	private Integer id;
	private String guid;
	private String roleName;
	private Integer roleType;
}
