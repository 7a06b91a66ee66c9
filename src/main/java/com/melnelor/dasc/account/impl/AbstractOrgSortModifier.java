/*
 * Package-private base that fixes the save half of SortModifier for orgs by forwarding to OrgDmn;
 * subclasses only implement getEntityInScope.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.SortModifier;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dcc.security.api.account.Org;

/**
 * 机构排序：子类给出排序范围，sortNo 的变化经 OrgDmn 保存。
 */
abstract class AbstractOrgSortModifier implements SortModifier<Org> {
	private final OrgDmn orgDmn;

	AbstractOrgSortModifier(OrgDmn orgDmn) {
		this.orgDmn = orgDmn;
	}

	@Override
	public Org save(Org org) {
		return orgDmn.save(org);
	}
}
