// Stand-in for the security API's simple user (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class SimpleUserDTO {
	private Integer id;
	private String guid;
	private String loginName;
	private String userName;
}
