/*
 * JPA entity linking an org to a role, with sortNo ordering the role within that org.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dasc.account.api.OrgRole;

import javax.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class OrgRoleEntity extends BaseEntity implements OrgRole {
	private String orgGuid;
	private String roleGuid;
	private Integer sortNo;
}
