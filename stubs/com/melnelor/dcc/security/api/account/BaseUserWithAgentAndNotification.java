// Stand-in for the security API's current user with agent and notification (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

public interface BaseUserWithAgentAndNotification {
}
