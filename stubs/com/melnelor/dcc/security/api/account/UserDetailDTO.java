// Stand-in for the security API's user detail (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.List;

import lombok.Data;

@Data
public class UserDetailDTO extends UserDTO {
	private List<OrgDTO> orgs;
	private List<RoleDTO> roles;
	private List<RoleDTO> occupations;
}
