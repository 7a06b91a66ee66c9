// Stand-in for the security API's organisation (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import lombok.Data;

@Data
public class OrgDTO implements Org {
	private Integer id;
	private String guid;
	private String parentGuid;
	private String shortName;
	private String fullName;
	private Integer state;
	private Integer orgType;
	private String treeCode;
	private Integer sortNo;

	/** 1 正常, 2 挂起, 3 撤销 */
	public String getStateName() {
		return state == null ? null : state == 1 ? "正常" : state == 2 ? "挂起" : state == 3 ? "撤销" : state.toString();
	}
}
