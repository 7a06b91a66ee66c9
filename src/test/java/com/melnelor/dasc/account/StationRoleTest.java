/*
 * Checks station roles: roles attached to an org and roles its members hold there. Each test
 * builds a fresh unit, realm, three roles and two members, so results never mix with other tests.
 * guids here keeps order, so assertions also check sequence.
 */
package com.melnelor.dasc.account;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.account.api.StationDmn;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;

/** Fixture: a unit in a realm of its own with station roles 甲岗, 乙岗, 丙岗 and members a and b. */
public class StationRoleTest extends AccountTestSupport {
	@Autowired
	StationDmn stationDmn;
	String realm, org, r1, r2, r3;
	User a, b;

	@Before
	public void fixture() {
		// A new realm name per test keeps candidate and role queries limited to this fixture.
		realm = "realm-station-" + ++seq;
		org = addOrg("岗位单位", 1, null, realm).getGuid();
		// Roles get rising sortNos from seq, so r1, r2, r3 is their natural order.
		r1 = addRole("甲岗", 2, realm);
		r2 = addRole("乙岗", 2, realm);
		r3 = addRole("丙岗", 2, realm);
		a = addUser("岗甲");
		b = addUser("岗乙");
		svc.addUsersToOrg(org, asList(a.getGuid(), b.getGuid()));
	}

	static List<String> guids(Collection<?> beans) {
		return BeanHelper.copyPropertyToList(beans, String.class, "guid");
	}

	boolean isMember(User user, String role) {
		return guids(svc.getUserDetail(user.getGuid()).getRoles()).contains(role);
	}

	@Test
	public void addStationRolesToOrgAndPrepareTheOthers() {
		// A blank org guid and an empty role list are both refused with a BusinessException.
		refused("机构的Guid为空", () -> svc.addStationRolesToOrg(" ", singletonList(r1)));
		refused("岗位角色的Guid为空", () -> svc.addStationRolesToOrg(org, emptyList()));
		assertEquals(2, svc.addStationRolesToOrg(org, asList(r1, r2)).size());
		assertEquals(asList(r1, r2), guids(svc.getRolesByOrg(org)));
		// Only realm roles not yet on the org are offered. The name filter 甲 finds none because r1
		// is already attached.
		assertEquals(singletonList(r3), guids(svc.prepareRolesCanAddToOrg(1, 10, null, org).getContent()));
		assertTrue(svc.prepareRolesCanAddToOrg(1, 10, "甲", org).getContent().isEmpty());
	}

	@Test
	public void sortOrgRoles() {
		svc.addStationRolesToOrg(org, asList(r1, r2, r3));
		// Down(r1) turns r1, r2, r3 into r2, r1, r3, and up(r3) then gives r2, r3, r1.
		svc.chanegOrgRoleSortNoDown(org, r1);
		assertEquals(asList(r2, r1, r3), guids(svc.getRolesByOrg(org)));
		svc.chanegOrgRoleSortNoUp(org, r3);
		assertEquals(asList(r2, r3, r1), guids(svc.getRolesByOrg(org)));
	}

	@Test
	public void deleteStationRolesFromOrgDropsTheirStations() {
		svc.addStationRole(org, a.getGuid(), asList(r1, r2));
		// Detaching r1 from the org also removes a's station in r1, leaving only r2.
		svc.deleteStationRolesFromOrg(org, singletonList(r1));
		assertEquals(singletonList(r2), guids(svc.getRolesByOrg(org)));
		assertEquals(singletonList(r2), guids(svc.getStationRolesByOrgUser(org, a.getGuid())));
	}

	@Test
	public void addStationRoleStoresEachOnce() {
		// The repeated r2 and the second r1 are each stored once. a holds two stations, listed r1,
		// r2; the org lists r2, r1; and the org has two station rows.
		svc.addStationRole(org, a.getGuid(), asList(r2, r1, r2));
		svc.addStationRole(org, a.getGuid(), singletonList(r1));
		assertEquals(asList(r1, r2), guids(svc.getStationRolesByOrgUser(org, a.getGuid())));
		assertEquals(asList(r2, r1), guids(svc.getRolesByOrg(org)));
		assertEquals(2, svc.getUserDetail(a.getGuid()).getRoles().size());
		assertEquals(2, stationDmn.findByOrgGuidInOrRoleGuidIn(singletonList(org), emptyList()).size());
		svc.addUserToStationRole(org, b.getGuid(), r3);
		assertEquals(singletonList(r3), guids(svc.getStationRolesByOrgUser(org, b.getGuid())));
	}

	@Test
	public void deleteStationRolesKeepsMembershipHeldElsewhere() {
		// a holds r1 through two orgs. Removing it in one org keeps the role membership; removing
		// it in both ends it.
		String other = addOrg("另一单位", 1, null, realm).getGuid();
		svc.addStationRole(org, a.getGuid(), singletonList(r1));
		svc.addStationRole(other, a.getGuid(), singletonList(r1));
		svc.deleteStationRoles(org, a.getGuid(), singletonList(r1));
		assertTrue(isMember(a, r1));
		svc.deleteStationRoles(other, a.getGuid(), singletonList(r1));
		assertFalse(isMember(a, r1));
		svc.addStationRole(org, b.getGuid(), singletonList(r3));
		// This two-argument form takes the role first and then a list of users.
		svc.deleteStationRoles(r3, singletonList(b.getGuid()));
		assertTrue(svc.getStationRolesByOrgUser(org, b.getGuid()).isEmpty());
	}

	@Test
	public void prepareStationRoleAndMembers() {
		svc.addStationRole(org, a.getGuid(), singletonList(r1));
		PageRequest page = PageRequest.of(0, 10);
		// a already holds r1, so r2 and r3 are offered, and the filter 丙 narrows that to r3. For
		// b, the filter 岗 matches all three role names.
		assertEquals(asList(r2, r3), guids(svc.prepareStationRole(page, realm, org, a.getGuid(), null).getContent()));
		assertEquals(singletonList(r3), guids(svc.prepareStationRole(page, realm, org, a.getGuid(), "丙").getContent()));
		assertEquals(3, svc.prepareStationRole(page, realm, org, b.getGuid(), "岗").getTotalElements());
		// Only b is offered as a new member of r1, since a already holds it. A filter that matches
		// nobody yields an empty page.
		assertEquals(singletonList(b.getGuid()), BeanHelper.copyPropertyToList(
				svc.prepareStationUserMember(page, realm, r1, null).getContent(), String.class, "userGuid"));
		assertTrue(svc.prepareStationUserMember(page, realm, r2, "nobody").getContent().isEmpty());
	}

	@Test
	public void orgsByRoles() {
		String dept = addOrg("岗位部门", 2, org, null).getGuid();
		svc.addStationRolesToOrg(org, singletonList(r1));
		svc.addStationRolesToOrg(dept, singletonList(r1));
		svc.addUserToOrg(b.getGuid(), dept);
		// Both orgs carry r1. Type 2 keeps only dept, types 1 and 2 with no user give both, and
		// for a, a member of org only, just org.
		assertEquals(singletonList(dept), guids(svc.getOrgByRoles(singletonList(r1), singletonList(2))));
		assertEquals(2, svc.getOrgByRolesAndUserGuid(singletonList(r1), null, asList(1, 2)).size());
		assertEquals(singletonList(org), guids(svc.getOrgByRolesAndUserId(singletonList(r1), a.getId(), asList(1, 2))));
		assertTrue(svc.getOrgByRoles(emptyList(), singletonList(1)).isEmpty());
	}

	@Test
	public void rolesOfOrgs() {
		svc.addStationRole(org, a.getGuid(), asList(r1, r2));
		svc.addStationRolesToOrg(org, singletonList(r3));
		// r3 is attached to the org with no holder and is not among the returned roles. Empty or
		// null input gives an empty list.
		assertEquals(new HashSet<>(asList(r1, r2)), new HashSet<>(guids(svc.getRoleOfOrg(singletonList(org)))));
		assertEquals(2, svc.getRoleOfOrgByOrgId(singletonList(svc.getOrgsByUserGuid(a.getGuid()).get(0).getId())).size());
		assertTrue(svc.getRoleOfOrg(emptyList()).isEmpty());
		assertTrue(svc.getRoleOfOrgByOrgId(null).isEmpty());
	}
}
