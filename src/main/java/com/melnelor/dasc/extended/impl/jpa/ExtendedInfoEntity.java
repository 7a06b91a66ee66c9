/*
 * JPA entity for one named field of a subject, held as short text, as large text in a @Lob column,
 * or as a boolean.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.dasc.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Lob;

import lombok.Data;

/**
 * 对象（subjectIdentity）的扩展字段。
 */
@Data
@Entity
public class ExtendedInfoEntity extends BaseEntity {
	private String subjectIdentity;
	private String fieldName;
	private String strValue;
	@Lob
	private String clobValue;
	private Boolean booleanValue;
}
