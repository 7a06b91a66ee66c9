/*
 * JPA entity for an org node in a tree linked by parentGuid; treeCode supports prefix queries,
 * e.g. top "001" and its child "001002".
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.BaseEntity;
import com.melnelor.dcc.security.api.account.Org;

import javax.persistence.Entity;

import lombok.Data;

@Data
@Entity
public class OrgEntity extends BaseEntity implements Org {
	private String parentGuid;
	private String shortName;
	private String fullName;
	/** 1 正常, 2 挂起, 3 撤销 */
	private Integer state;
	/** 1 单位, 2 部门 */
	private Integer orgType;
	/** 每级3位，顶级为3位 */
	private String treeCode;
	private Integer sortNo;
}
