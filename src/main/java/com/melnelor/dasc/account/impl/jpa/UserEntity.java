/*
 * JPA entity for a user account, holding login and signing passwords, the login failure counter,
 * lock flag, state code and contact fields. UserRepo searches it by login name, email, job number
 * and mobile phone.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.Date;

import javax.persistence.Entity;

import lombok.Data;

@Data
@Entity
public class UserEntity extends BaseEntity implements User {
	private String loginName;
	private String userName;
	private String loginPwd;
	private String signPwd;
	private Integer loginFailCount;
	private Integer userType;
	private Integer sortNo;
	/** 1 正常, 2 离职, 3 挂起 */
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
}
