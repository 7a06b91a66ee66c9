// Stand-in for the security API's base user (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BaseUserDTO {
	private String loginName;
	private String userName;
	private String guid;
}
