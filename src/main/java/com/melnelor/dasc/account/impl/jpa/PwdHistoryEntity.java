/*
 * JPA entity recording one password a user held, which kind it was, and when it was changed.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dasc.account.api.PwdHistory;

import java.util.Date;

import javax.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class PwdHistoryEntity extends BaseEntity implements PwdHistory {
	private String userGuid;
	private String pwd;
	/** 1 登录密码, 2 签字密码 */
	private Integer pwdType;
	private Date changeTime;
}
