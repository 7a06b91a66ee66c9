/*
 * JPA entity for one station, the triple of org, user and role guids; StationDmnImpl keeps each
 * triple unique when adding.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dcc.security.api.account.Station;

import javax.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class StationEntity extends BaseEntity implements Station {
	private String orgGuid;
	private String userGuid;
	private String roleGuid;
}
