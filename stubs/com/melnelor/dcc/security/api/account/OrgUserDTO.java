// Stand-in for the security API's organisation member (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class OrgUserDTO {
	private String guid;
	private String orgGuid;
	private String userGuid;
	private Boolean isManager;
	private String userName;
	private String userLoginName;
}
