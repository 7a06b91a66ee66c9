/*
 * JPA entity saved through FieldValidateDefinitionRepo; Lombok @Data generates its accessors,
 * equals and hashCode.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import com.melnelor.dasc.BaseEntity;

import javax.persistence.Entity;

import lombok.Data;

/**
 * 字段校验定义：实体 entityName 的字段 fieldName 有值时须符合 regex，否则以 remark 提示。
 */
@Data
@Entity
public class FieldValidateDefinitionEntity extends BaseEntity {
	private String entityName;
	private String fieldName;
	private String regex;
	private String remark;
}
