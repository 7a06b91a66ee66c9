/*
 * Mapped superclass that gives every entity a generated Integer id and a guid; Lombok @Data adds
 * accessors, equals and hashCode.
 */
package com.melnelor.dasc;

import java.util.UUID;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import lombok.Data;

/**
 * 实体的公共部分：自增ID与全局标识guid（新增时若为空则生成）。
 */
@Data
@MappedSuperclass
public abstract class BaseEntity {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	private String guid;

	/**
	 * JPA calls this just before the insert and never on updates, so a guid is never changed here
	 * once stored.
	 */
	@PrePersist
	void assignGuid() {
		if (guid == null || guid.isEmpty()) {
			guid = UUID.randomUUID().toString();
		}
	}
}
