/*
 * Boots the full DascApplication context and adds one user through AccountSvc, then reads it back
 * to check what addUser stored.
 */
package com.melnelor.dasc;

import static org.junit.Assert.assertEquals;

import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.impl.AccountSvcImpl;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DascApplication.class)
public class DascApplicationTest {
	@Autowired
	AccountSvc accountSvc;

	@Test
	public void addUserKeepsHashedPasswordAndDefaultLevel() {
		UserDTO user = new UserDTO();
		// The surrounding spaces are expected to be trimmed, so the stored login name is starter.
		user.setLoginName(" starter ");
		user.setUserName("启动");
		user.setLoginPwd("secret123");
		User saved = accountSvc.addUser(user);
		User stored = accountSvc.getUserDetail(saved.getGuid());
		assertEquals("starter", stored.getLoginName());
		// Under the default MD5 style, the returned password is USER_MD5_PREFIX followed by
		// EncryptHelper.md5 of the plain text. A new user's level is expected to default to 1.
		assertEquals(AccountSvcImpl.USER_MD5_PREFIX + EncryptHelper.md5("secret123"), saved.getLoginPwd());
		assertEquals("1", stored.getLevel());
	}
}
