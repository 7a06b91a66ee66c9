// Stand-in for the security API's user (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api.account;

import java.util.Date;

import lombok.Data;

@Data
public class UserDTO implements User {
	private Integer id;
	private String guid;
	private String loginName;
	private String userName;
	private String loginPwd;
	private String signPwd;
	private Integer loginFailCount;
	private Integer userType;
	private Integer sortNo;
	private Integer state;
	private Boolean isLocked;
	private Boolean isInStaff;
	private String level;
	private String mobilephone;
	private String email;
	private String jobNumber;
	private Date createDate;
	private String iconUrl;
	private String postcode;
	private String py;
	private String remark;
	private String telephone;

	/** 1 正常, 2 离职, 3 挂起 */
	public String getStateName() {
		return state == null ? null : state == 1 ? "正常" : state == 2 ? "离职" : state == 3 ? "挂起" : state.toString();
	}
}
