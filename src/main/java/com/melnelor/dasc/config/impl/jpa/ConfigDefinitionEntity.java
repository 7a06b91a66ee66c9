/*
 * JPA entity naming a config item by its full mark and giving its default value.
 */
package com.melnelor.dasc.config.impl.jpa;

import com.melnelor.dasc.BaseEntity;

import javax.persistence.Entity;

import lombok.Data;

@Data
@Entity
public class ConfigDefinitionEntity extends BaseEntity {
	/** 如 dasc.password.complexityRule */
	private String fullMark;
	private String defaultValue;
	private String remark;
}
