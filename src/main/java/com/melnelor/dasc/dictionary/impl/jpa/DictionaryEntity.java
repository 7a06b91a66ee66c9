/*
 * JPA entity for a dictionary entry: a mark, its display name, a default flag and a sortNo.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import com.melnelor.dasc.BaseEntity;

import javax.persistence.Entity;

import lombok.Data;

/**
 * 数据字典条目，按 type 分组：1 人员级别，4 人员字段的显示名称（mark 为字段名）。
 */
@Data
@Entity
public class DictionaryEntity extends BaseEntity {
	private String type;
	private String mark;
	private String name;
	private Boolean isDefault;
	private Integer sortNo;
}
