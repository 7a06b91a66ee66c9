/*
 * JPA entity linking a role to a member guid, with memberType stored alongside;
 * RoleRepo.findOfMembers joins roles through it.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import javax.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class RoleMemberEntity extends BaseEntity implements RoleMember {
	private String roleGuid;
	private String memberGuid;
	private Integer memberType;
}
