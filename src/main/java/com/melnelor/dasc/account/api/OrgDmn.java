/*
 * Declares the org tree service. It covers reading orgs with their ancestors, descendants and
 * nearest units, and mapping orgs to realms. It also covers changing an org's state, adding an org
 * under a parent, and batch lookups by guid or by id.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;

public interface OrgDmn extends BaseDmn<Org> {
	Org getOrg(Integer id);

	/** level 为下级的层数（0为全部），orgType 为0时不限类型 */
	List<Org> getChildren(String guid, int level, int orgType, boolean includeSelf);

	Org getOrgRootUnit(String guid);

	/**
	 * Gives the closest unit above the org; the org itself is not counted.
	 */
	Org getUintParentUnit(String guid);

	String getRealmGuidByOrgGuid(String orgGuid);

	/** parentGuid 为空时取域所关联的机构 */
	List<Org> getOrgsOfRealm(String realmGuid, String parentGuid, int level, int orgType, boolean includeSelf);

	List<Org> getOrgChildrenOfRealms(String orgGuid, int level, int orgType, boolean includeSelf);

	/**
	 * Only the state changes; the org record stays.
	 */
	void hangupOrg(String guid);

	void orgRecover(String guid);

	void deleteOrg(String guid, CurrentAction currentAction);

	List<Org> findByBigGuids(Collection<String> guids);

	List<Org> getOrgByGuids(Collection<String> guids, Collection<Integer> orgTypes);

	Org getMainBureau();

	/** 自上而下 */
	List<Org> getParentOrgList(String guid, boolean includeSelf);

	Org addOrg(Org org);

	Org getParentByGuid(String guid);

	List<Org> listParent(Collection<String> guids, boolean includeSelf);

	Org getUnit(Org org);

	/** 机构本身及其全部下级 */
	List<Org> listChildren(Collection<String> guids);

	List<Org> getAllOrg();

	List<Org> listRelatedChildrenRecursion(Collection<Integer> unitIds);

	/**
	 * Turns the given org ids into those orgs together with all their descendants.
	 */
	List<Org> listChildrenByIds(Collection<Integer> ids);
}
