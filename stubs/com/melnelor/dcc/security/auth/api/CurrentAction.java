// Stand-in for the security API's audit record of the caller's action (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.auth.api;

import lombok.Data;

@Data
public class CurrentAction {
	private String currentUserLoginName;
	private String originalUserLoginName;
	private Boolean readOnly;
	private String resourceName;
	private String result;
}
