/*
 * JPA entity placing a user in an org, keeping both numeric ids and guids, a manager flag and a
 * sortNo.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dcc.security.api.account.OrgUser;

import javax.persistence.Entity;

import lombok.Data;

@Data
@Entity
public class OrgUserEntity extends BaseEntity implements OrgUser {
	private Integer orgId;
	private String orgGuid;
	private Integer userId;
	private String userGuid;
	private Boolean isManager;
	private Integer sortNo;
}
