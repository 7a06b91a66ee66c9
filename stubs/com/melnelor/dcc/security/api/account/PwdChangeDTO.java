// Stand-in for the security API's password change (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class PwdChangeDTO {
	private String userGuid;
	private String oldLoginPwd;
	private String newLoginPwd;
	private String confirmLoginPwd;
	private String oldSignPwd;
	private String newSignPwd;
	private String confirmSignPwd;
}
