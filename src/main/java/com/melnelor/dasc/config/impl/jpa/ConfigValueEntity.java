/*
 * JPA entity storing one value for the definition whose guid is definitionGuid.
 */
package com.melnelor.dasc.config.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dasc.config.api.ConfigValue;

import javax.persistence.Entity;

import lombok.Data;

/**
 * 配置项的取值，覆盖其定义的默认值。
 */
@Data
@Entity
public class ConfigValueEntity extends BaseEntity implements ConfigValue {
	private String definitionGuid;
	private String value;
	private String remark;
}
