// Stand-in for the security API's user secret key (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Value;

@Value
public class UserSecretKey {
	String name;
	String key;
}
