/*
 * Exercises AccountSvc's organisation operations against one shared tree. The first @Before builds
 * the tree into static fields, and later tests reuse the same rows. Tests that change state create
 * their own orgs and users instead of touching the tree. Membership checks compare sets of guids,
 * so order is ignored.
 */
package com.melnelor.dasc.account;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Fixture: 总局 (unit, the main bureau, in realm-tree) over 分局 (unit) over 分局办公室 (department), and 总局办公室. */
public class OrgTest extends AccountTestSupport {
	static final String REALM = "realm-tree";
	/**
	 * These fields are static so the tree survives JUnit creating a new instance for each test.
	 * top == null means the tree has not been built yet.
	 */
	static OrgDTO top, sub, subDept, topDept;
	static User u1, u2, u3;
	@Autowired
	OrgDmn orgDmn;
	/**
	 * Receives the audit text of the last call given this action; tests read it through getResult.
	 */
	CurrentAction action = new CurrentAction();

	@Before
	public void tree() {
		if (top == null) {
			OrgDTO bureau = new OrgDTO();
			bureau.setShortName("总局");
			bureau.setFullName("总局全称");
			bureau.setOrgType(1);
			bureau.setSortNo(-1);
			// Only the bureau is given REALM directly; its descendants are added with a null
			// realm.
			top = svc.addOrg(bureau, null, REALM);
			sub = addOrg("分局", 1, top.getGuid(), null);
			subDept = addOrg("分局办公室", 2, sub.getGuid(), null);
			topDept = addOrg("总局办公室", 2, top.getGuid(), null);
			// u1 sits in topDept, u2 in subDept two levels below the bureau, and u3 directly in
			// sub. The lookups in the tests below rely on this placement.
			u1 = member("甲", topDept);
			u2 = member("乙", subDept);
			u3 = member("丙", sub);
		}
	}

	User member(String name, Org org) {
		User user = addUser(name);
		svc.addUserToOrg(user.getGuid(), org.getGuid());
		return user;
	}

	static Collection<Object> guids(Collection<?> beans) {
		// The guids go into a HashSet so assertions ignore both order and duplicates.
		return new HashSet<Object>(BeanHelper.copyPropertyToList(beans, Object.class, "guid"));
	}

	/**
	 * The varargs form lets a test list expected beans directly, while a single collection
	 * argument still selects the Collection overload.
	 */
	static Collection<Object> guids(Object... beans) {
		return guids(asList(beans));
	}

	@Test
	public void addOrgUnderParentAndRealm() {
		// The bureau's tree code is three characters long. topDept, added as the bureau's second
		// child after sub, gets the parent code plus 002.
		assertEquals(3, top.getTreeCode().length());
		assertEquals(top.getTreeCode() + "002", topDept.getTreeCode());
		assertEquals(subDept.getParentGuid(), sub.getGuid());
		assertThat(svc.orgUserModifyPrepare(REALM), containsString(subDept.getGuid()));
	}

	@Test
	public void hangupRecoverDelete() {
		// A standalone org with no parent or realm, so changing its state leaves the shared tree
		// alone.
		List<String> guid = singletonList(addOrg("撤销", 2, null, null).getGuid());
		action.setResourceName("挂起");
		svc.orgHangup(guid, action);
		assertEquals("挂起[撤销全称]:标识[" + guid.get(0) + "]", action.getResult());
		// Expected states are 2 after hangup, 1 after recover and 3 after delete. The delete audit
		// also names the state before, 正常.
		assertEquals(2, orgDmn.getByGuid(guid.get(0)).getState().intValue());
		svc.orgRecover(guid, action);
		assertEquals(1, orgDmn.getByGuid(guid.get(0)).getState().intValue());
		svc.orgDelete(guid, action);
		assertThat(action.getResult(), containsString("[撤销]:标识[" + guid.get(0) + "],机构撤销前状态[正常]"));
		assertEquals(3, orgDmn.getByGuid(guid.get(0)).getState().intValue());
	}

	@Test
	public void sortAmongSiblings() {
		String parent = addOrg("排序", 1, null, null).getGuid();
		OrgDTO a = addOrg("甲部", 2, parent, null), b = addOrg("乙部", 2, parent, null);
		// Down on the first of two siblings swaps them, and up then restores the order. The audit
		// text names only the moved org.
		svc.changeOrgSortDown(a.getGuid(), action);
		assertEquals(asList(b.getGuid(), a.getGuid()), BeanHelper.copyPropertyToList(orgDmn.getChildren(parent, 1, 0, false), String.class, "guid"));
		svc.changeOrgSortUp(a.getGuid(), action);
		assertEquals(a.getGuid(), orgDmn.getChildren(parent, 1, 0, false).get(0).getGuid());
		assertEquals("[甲部]:标识[" + a.getGuid() + "]", action.getResult());
		OrgDTO x = addOrg("x", 1, null, null), y = addOrg("y", 1, null, null), z = addOrg("z", 1, null, null);
		// x, y and z are the newest top-level orgs. up(z) gives x, z, y, and down(x) then gives z,
		// x, y. The last top-level org's sortNo equals the count because the whole scope is
		// renumbered from 1 to n.
		svc.changeOrgSortUp(z.getGuid(), action);
		svc.changeOrgSortDown(x.getGuid(), action);
		List<Org> tops = orgDmn.getChildren(null, 1, 0, false);
		int n = tops.size();
		assertEquals(asList(z.getGuid(), x.getGuid(), y.getGuid()), BeanHelper.copyPropertyToList(tops.subList(n - 3, n), String.class, "guid"));
		assertEquals(n, ((OrgEntity) tops.get(n - 1)).getSortNo().intValue());
	}

	@Test
	public void members() {
		String org = addOrg("成员", 2, null, null).getGuid(), role = addRole("成员岗", 2, null);
		User a = addUser("成"), b = addUser("员"), c = addUser("表"), d = addUser("格");
		svc.addUserToOrg(a.getGuid(), org, true);
		OrgUserEntity ou = new OrgUserEntity();
		ou.setUserGuid(b.getGuid());
		ou.setOrgGuid(org);
		ou.setIsManager(false);
		OrgUser bMember = svc.addUserToOrg(ou);
		// Adding the same membership a second time is refused with a message naming the user and
		// the org's full name.
		refused("用户【员】已经存在于机构【成员全称】中", () -> svc.addUserToOrg((OrgUser) ou));
		OrgUser cMember = svc.addUserToOrg(c.getGuid(), org);
		assertEquals("表", svc.convertOrgUser2DTO(cMember).getUserName());
		assertEquals("员", svc.convertOrgUser2DTO(singletonList(bMember)).get(0).getUserName());
		svc.addUsersToOrg(org, singletonList(d.getGuid()), action);
		assertEquals("向机构[成员]:标识[" + org + "]中添加用户[格]:标识[" + d.getGuid() + "]", action.getResult());
		// a is removed from this org and b from every org, then a is added back. Removing c's
		// membership by its row guid also drops c's station role here, so a and d remain.
		svc.deleteUsersFromOrg(org, singletonList(a.getGuid()));
		svc.deleteUserFromOrgs(b.getGuid());
		svc.addUsersToOrg(org, singletonList(a.getGuid()));
		svc.addStationRole(org, c.getGuid(), singletonList(role));
		svc.deleteOrgUsers(singletonList(((OrgUserEntity) cMember).getGuid()), action);
		assertThat(action.getResult(), containsString("从机构[成员]:标识[" + org + "]中删除用户[表]"));
		assertTrue(svc.getStationRolesByOrgUser(org, c.getGuid()).isEmpty());
		assertEquals(guids(a, d), guids(svc.getUsersByOrgGuids(singletonList(org))));
	}

	@Test
	public void usersOfOrgs() {
		// On the shared tree, flag 1 finds nobody for the bureau and flag 0 finds all three nested
		// members. getUsersByOrg with true yields only u1, and a page of size 1 still reports 2 in
		// total.
		assertTrue(svc.getUserByOrg(top.getGuid(), 1).isEmpty());
		assertEquals(guids(u1, u2, u3), guids(svc.getUserByOrg(top.getGuid(), 0)));
		assertEquals(guids(u2, u3), guids(svc.getUsersByOrgId(2, sub.getId())));
		assertEquals(guids(u1, u2, u3), new HashSet<Object>(svc.getUserGuidsByOrgIds(singletonList(top.getId()), 0, false)));
		assertEquals(guids(u1), guids(svc.getUsersByOrg(singletonList(top.getId()), 0, true)));
		assertEquals(guids(u1, u2), guids(svc.getUsersByOrgGuids(asList(topDept.getGuid(), subDept.getGuid()))));
		assertEquals(2, svc.pageUsersByOrgGuids(1, 1, asList(topDept.getGuid(), subDept.getGuid())).getTotalElements());
		assertEquals(guids(u2, u3), guids(svc.getUsersByUnitIdsRecursion(singletonList(sub.getId()))));
		assertEquals(guids(u2, u3), guids(svc.listOrgUser(singletonList(sub.getId()))));
	}

	@Test
	public void orgsOfUser() {
		assertEquals(guids(subDept), guids(svc.getOrgsByUserGuid(u2.getGuid())));
		assertEquals(guids(subDept), guids(svc.getOrgsByUserId(u2.getId())));
		// The relationship variant puts the slash-joined path from the bureau down into shortName.
		assertEquals("总局/分局/分局办公室", svc.getOrgsByUserGuidContainOrgRelationship(u2.getGuid()).get(0).getShortName());
		assertTrue(svc.getOrgByUser(u2.getGuid(), singletonList(1)).isEmpty());
		assertEquals(guids(subDept), guids(svc.getOrgByUser(u2.getId(), singletonList(2))));
	}

	@Test
	public void unitsOfUser() {
		String login = u2.getLoginName();
		// For u2 (in subDept, under sub, under top), getUserUnit gives sub for mode 0, subDept for
		// 1, and top plus sub for 2. getUserOrg adds mode 3 for subDept, 4 for sub and null for
		// top.
		assertEquals(guids(sub), guids(svc.getUserUnit(0, login)));
		assertEquals(guids(subDept), guids(svc.getUserUnit(1, login)));
		assertEquals(guids(top, sub), guids(svc.getUserUnit(2, login)));
		assertEquals(guids(sub), guids(svc.getUserOrg(0, login)));
		assertEquals(guids(subDept), guids(svc.getUserOrg(1, login)));
		assertEquals(guids(top, sub), guids(svc.getUserOrg(2, login)));
		assertEquals(guids(subDept), guids(svc.getUserOrg(3, login)));
		assertEquals(guids(sub), guids(svc.getUserOrg(4, login)));
		assertEquals(guids(top), guids(svc.getUserOrg(null, login)));
		assertEquals("分局办公室全称", svc.getUserUnitNames(1, login));
		assertEquals("分局全称,分局办公室全称", svc.getUserUnitsName(1, login));
		assertEquals(guids(sub), guids(svc.getUserFirstUnitInUnit(u2.getId(), sub.getId())));
		assertEquals(guids(top), guids(svc.getUserFirstUnitInUnit(u2.getId(), null)));
		assertEquals(guids(subDept), guids(svc.getUserDirectUnitInUnit(u2.getId(), sub.getId())));
		assertEquals(guids(top, sub), guids(svc.getUserUnits(u2.getId())));
		assertEquals(top.getGuid(), svc.getUserUnit(u2.getId()).getGuid());
		assertEquals(guids(top), guids(svc.getOrgList(0, login)));
		assertEquals(guids(sub), guids(svc.getUserUnitInUnit(2, null, login)));
		assertTrue(svc.getUserUnitInUnit(3, null, login).isEmpty());
		// An unknown login name is refused with a BusinessException that names it.
		refused("没有找到用户登陆名为：nobody", () -> svc.getOrgList(1, "nobody"));
		assertEquals(guids(sub), guids(svc.getRegionalDepartmentOfUser(login)));
	}

	@Test
	public void trees() {
		String role = addRole("树岗", 2, REALM);
		svc.addStationRole(subDept.getGuid(), u2.getGuid(), singletonList(role));
		// Mode 0 with REALM gives the four orgs. Mode 1 from sub's id adds the users under sub,
		// and the starting node has no parentGuid.
		assertEquals(guids(top, sub, subDept, topDept), guids(svc.getExtOrgTree(REALM, null, 0)));
		List<TreeNodeDTO> withUsers = svc.getExtOrgTree(null, singletonList(sub.getId()), 1);
		assertEquals(guids(sub, subDept, u2, u3), guids(withUsers));
		assertNull(withUsers.get(0).getParentGuid());
		// Mode 2 lists the station role held in subDept alongside the orgs. In mode 3, the third
		// node is u2, with its login name in extStr.
		assertEquals(guids(sub, subDept, roleDmn.getRole(role)), guids(svc.getExtOrgTree(REALM, singletonList(sub.getGuid()), 2)));
		TreeNodeDTO userUnderRole = svc.getExtOrgTree(null, singletonList(subDept.getGuid()), 3).get(2);
		assertEquals(u2.getLoginName(), userUnderRole.getExtStr());
		// The lazy tree of sub holds only its direct children, subDept and u3, and not u2.
		assertEquals(guids(subDept, u3), guids(svc.getLazyTreeByOrgId(sub.getId())));
	}
}
