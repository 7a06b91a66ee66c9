/*
 * Rows added through these helpers stay in the database between tests. Helpers therefore make
 * names distinct with a counter instead of relying on an empty database.
 */
package com.melnelor.dasc.account;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.DascApplication;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** The fixture that the account tests share: the context DascApplication starts, and helpers that add rows. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DascApplication.class)
public abstract class AccountTestSupport {
	/**
	 * seq is static, so it keeps counting across all test classes in one JVM. It makes login names
	 * unique (user("a") gives a1, then a2) and gives roles rising sortNos.
	 */
	static int seq;
	@Autowired
	protected AccountSvc svc;
	@Autowired
	protected RoleDmn roleDmn;

	protected UserDTO user(String name) {
		UserDTO user = new UserDTO();
		user.setLoginName(name + ++seq);
		user.setUserName(name);
		user.setLoginPwd("abc12345");
		return user;
	}

	protected User addUser(String name) {
		return svc.addUser(user(name));
	}

	protected OrgDTO addOrg(String name, int orgType, String parentGuid, String realmGuid) {
		OrgDTO org = new OrgDTO();
		org.setShortName(name);
		org.setFullName(name + "全称");
		org.setOrgType(orgType);
		return svc.addOrg(org, parentGuid, realmGuid);
	}

	protected String addRole(String name, int roleType, String realmGuid) {
		RoleEntity role = new RoleEntity();
		role.setRoleName(name);
		role.setRoleType(roleType);
		role.setRealmGuid(realmGuid);
		role.setSortNo(++seq);
		return roleDmn.save(role).getGuid();
	}

	/**
	 * Passes only if call throws a BusinessException whose message contains the given text. The
	 * AssertionError from fail is not caught here, and any other exception propagates and errors
	 * the test.
	 */
	protected static void refused(String message, Runnable call) {
		try {
			call.run();
			fail("not refused: " + message);
		} catch (BusinessException e) {
			assertThat(e.getMessage(), containsString(message));
		}
	}
}
