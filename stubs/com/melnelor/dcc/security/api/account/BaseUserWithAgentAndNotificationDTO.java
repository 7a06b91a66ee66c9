// Stand-in for the security API's current user with agent and notification (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class BaseUserWithAgentAndNotificationDTO implements BaseUserWithAgentAndNotification {
	private String guid;
	private String loginname;
	private String name;
	private String notification;
	private Boolean readOnly;
	private String agentGuid;
	private String agentLoginname;
	private String agentName;
}
