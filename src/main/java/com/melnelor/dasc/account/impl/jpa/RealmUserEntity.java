/*
 * JPA entity assigning a user to a realm; UserRepo.searchInRealms filters users through it.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;

import javax.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class RealmUserEntity extends BaseEntity {
	private String realmGuid;
	private String userGuid;
}
