// Stand-in for the security API's user-left event (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Value;

@Value
public class UserLeftEvent {
	BaseUserDTO user;
}
