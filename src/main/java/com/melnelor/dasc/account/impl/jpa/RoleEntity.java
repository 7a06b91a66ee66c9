/*
 * JPA entity for a role belonging to a realm, with a type code and a sortNo for ordering.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dcc.security.api.authorization.Role;

import javax.persistence.Entity;

import lombok.Data;

@Data
@Entity
public class RoleEntity extends BaseEntity implements Role {
	private String roleName;
	/** 2 岗位角色, 4 职务 */
	private Integer roleType;
	private String realmGuid;
	private Integer sortNo;
}
