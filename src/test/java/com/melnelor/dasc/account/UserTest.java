/*
 * Covers the user life cycle in AccountSvc: adding with its rules and audit text, edits, state
 * changes, passwords and expiry, secret keys and auth-code exemption. Configuration values set by
 * a test are saved as rows and deleted after each test. The password style is reset to MD5
 * afterwards, because the context and its beans are shared across tests.
 */
package com.melnelor.dasc.account;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.dasc.account.api.PwdHistoryDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.AccountSvcImpl;
import com.melnelor.dasc.account.impl.jpa.PwdHistoryEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.config.api.ConfigDefinitionDmn;
import com.melnelor.dasc.config.api.ConfigValueDmn;
import com.melnelor.dasc.config.impl.jpa.ConfigValueEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.util.PwdStyleUtil;
import com.melnelor.dcc.security.api.account.BaseUserWithAgentAndNotificationDTO;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserDetailDTO;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.test.util.ReflectionTestUtils;

public class UserTest extends AccountTestSupport {
	@Autowired
	ConfigDefinitionDmn configDefinitionDmn;
	@Autowired
	ConfigValueDmn configValueDmn;
	@Autowired
	PwdHistoryDmn pwdHistoryDmn;
	@Autowired
	RoleMemberDmn roleMemberDmn;
	@Autowired
	PwdStyleUtil pwdStyleUtil;
	@Autowired
	UserDmn userDmn;
	@Autowired
	ConfigurableApplicationContext context;
	@Value("${dasc.rsa.privateKey}")
	String privateKey;
	/**
	 * Every value written by config is kept here so resetConfig can delete it.
	 */
	List<ConfigValueEntity> configs = new ArrayList<>();
	CurrentAction action = new CurrentAction();

	void config(String fullMark, String value) {
		ConfigValueEntity config = new ConfigValueEntity();
		// The definition is looked up by its full mark, so that mark must already exist as a
		// definition.
		config.setDefinitionGuid(configDefinitionDmn.getByFullMark(fullMark).getGuid());
		config.setValue(value);
		configs.add(configValueDmn.save(config));
	}

	@After
	public void resetConfig() {
		configValueDmn.delete(configs);
		// pwdStyleUtil is a shared bean, so a style set by one test would otherwise carry into the
		// next.
		ReflectionTestUtils.setField(pwdStyleUtil, "style", "MD5");
	}

	/**
	 * Acts as the client side for RSAHelper. The public key is rebuilt from the configured private
	 * key's modulus and public exponent, and the ciphertext is Base64-encoded as
	 * decryptToStringByPrivateKey expects.
	 */
	String encrypt(String text) throws Exception {
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The stored form of a password under the MD5 style: the prefix followed by EncryptHelper.md5
	 * of the plain text.
	 */
	static String md5(String pwd) {
		return AccountSvcImpl.USER_MD5_PREFIX + EncryptHelper.md5(pwd);
	}

	/**
	 * The confirm field always repeats the new password; tests override it when they need a
	 * mismatch.
	 */
	PwdChangeDTO pwdChange(User user, String old, String pwd) {
		PwdChangeDTO change = new PwdChangeDTO();
		change.setUserGuid(user.getGuid());
		change.setOldLoginPwd(old);
		change.setNewLoginPwd(pwd);
		change.setConfirmLoginPwd(pwd);
		return change;
	}

	@Test
	public void addUserWritesAuditText() {
		UserDTO user = user("李四");
		user.setEmail("lisi@example.com");
		String guid = svc.addUser(user, action).getGuid();
		// Unset fields appear as empty brackets. The expected defaults are sortNo 9999, 是否在编 是 and
		// 级别 一般.
		assertEquals("[李四]:标识[" + guid + "],登录名[" + user.getLoginName() + "],姓名[李四],手机号[],邮箱[lisi@example.com],"
				+ "工号[],电话[],排序号[9999],是否在编[是],级别[一般]", action.getResult());
	}

	@Test
	public void decryptAndAddUser() throws Exception {
		UserDTO user = user("王五");
		// Both passwords arrive encrypted and are expected back in MD5 form after decryption.
		user.setLoginPwd(encrypt("wangwu123"));
		user.setSignPwd(encrypt("sign123"));
		User added = svc.decryptAndAddUser(user, action);
		assertEquals(md5("wangwu123"), added.getLoginPwd());
		assertEquals(md5("sign123"), added.getSignPwd());
	}

	@Test
	public void addUserRules() {
		UserDTO nameless = user(null);
		// The rules, in order: a missing userName is refused, and userType defaults to 2 while an
		// explicit 1 is kept. A login name that differs only in case is a duplicate, and once the
		// existing user is hung up the refusal names that state instead. An email equal to an
		// existing login name is refused, and with the complexity check on, a short password is
		// refused.
		refused("必填字段[userName]", () -> svc.addUser(nameless));
		User zhao = addUser("Zhao");
		assertEquals(2, zhao.getUserType().intValue());
		UserDTO typed = user("类");
		typed.setUserType(1);
		assertEquals(1, svc.addUser(typed).getUserType().intValue());
		UserDTO again = user("赵");
		again.setLoginName(zhao.getLoginName().toUpperCase());
		refused("登录名重复", () -> svc.addUser(again));
		svc.hangupUser(singletonList(zhao.getGuid()));
		refused("处于挂起、离职状态", () -> svc.addUser(again));
		UserDTO byEmail = user("钱");
		byEmail.setEmail(zhao.getLoginName());
		refused("邮箱与[Zhao]", () -> svc.addUser(byEmail));
		config("dasc.password.complexityCheck", "true");
		UserDTO simple = user("孙");
		simple.setLoginPwd("short");
		refused("复杂度规则要求【至少8位，含字母和数字】", () -> svc.addUser(simple));
	}

	@Test
	public void mobilephoneUniqueOnlyWhenConfigured() {
		UserDTO first = user("周");
		first.setMobilephone("13800000001");
		svc.addUser(first);
		UserDTO second = user("吴");
		second.setMobilephone("13800000001");
		User added = svc.addUser(second);
		// The same mobile number is accepted twice until mobilephoneMustUnique is on; then
		// validateUserIdentity refuses the second user.
		config("dasc.user.mobilephoneMustUnique", "true");
		refused("手机号与[周]", () -> svc.validateUserIdentity(added));
	}

	@Test
	public void addUserEncryptsWhenStyleIsNotMd5() {
		// Any style other than MD5 stores EncryptHelper.encrypt of the plain text instead.
		ReflectionTestUtils.setField(pwdStyleUtil, "style", "AES");
		assertEquals(EncryptHelper.encrypt("abc12345"), addUser("郑").getLoginPwd());
	}

	@Test
	public void modifyUserChangesOnlyItsFields() {
		User user = addUser("冯");
		UserDTO change = svc.getUserDetail(user.getGuid());
		change.setUserName("冯二");
		change.setUserType(1);
		assertTrue(svc.modifyUser(change, action));
		// Only the name change appears in the audit, although userType changed too. A changed
		// login name is not stored, and an unknown guid is refused.
		assertEquals("[冯]:标识[" + user.getGuid() + "],姓名[冯]修改为[冯二]", action.getResult());
		change.setLoginName("renamed" + user.getLoginName());
		svc.modifyUser(change);
		UserDetailDTO stored = svc.getUserDetail(user.getGuid());
		assertEquals(user.getLoginName(), stored.getLoginName());
		assertEquals("冯二", stored.getUserName());
		change.setGuid("missing");
		refused("没有找到该用户", () -> svc.modifyUser(change));
	}

	@Test
	public void saveUserAddsThenModifies() {
		// The first saveUser call adds the user, and the second updates the stored one.
		User saved = svc.saveUser(user("陈"));
		UserDTO change = svc.getUserDetail(saved.getGuid());
		change.setUserType(1);
		change.setEmail("chen@example.com");
		svc.saveUser(change);
		assertEquals("chen@example.com", svc.getUserDetail(saved.getGuid()).getEmail());
	}

	@Test
	public void userDetailHasNormalOrgsAndRolesApartFromOccupations() {
		User user = addUser("褚");
		OrgDTO org = addOrg("褚部", 1, null, null);
		OrgDTO hung = addOrg("挂起部", 1, null, null);
		svc.addUserToOrg(user.getGuid(), org.getGuid());
		svc.addUserToOrg(user.getGuid(), hung.getGuid());
		// Hanging up the second org is expected to hide it from the detail's orgs.
		svc.orgHangup(singletonList(hung.getGuid()), action);
		roleMemberDmn.add(addRole("岗位", 2, null), user.getGuid(), 1);
		roleMemberDmn.add(addRole("职务", 4, null), user.getGuid(), 1);
		UserDetailDTO detail = svc.getUserDetail(user.getGuid());
		// The detail carries no login password. Role type 2 shows under roles and type 4 under
		// occupations.
		assertNull(detail.getLoginPwd());
		assertEquals(singletonList(org.getGuid()), asList(detail.getOrgs().get(0).getGuid()));
		assertEquals(1, detail.getOrgs().size());
		assertEquals("岗位", detail.getRoles().get(0).getRoleName());
		assertEquals("职务", detail.getOccupations().get(0).getRoleName());
	}

	@Test
	public void hangupUser() {
		User a = addUser("卫"), b = addUser("蒋");
		svc.hangupUser(asList(a.getGuid(), b.getGuid()), action);
		// The audit lists every user in one sentence, and the user's state reads 3 after hangup.
		assertEquals("对用户[卫]:标识[" + a.getGuid() + "],[蒋]:标识[" + b.getGuid() + "]进行了挂起操作", action.getResult());
		svc.hangupUser(singletonList(a.getGuid()));
		assertEquals(3, svc.getUserDetail(a.getGuid()).getState().intValue());
	}

	@Test
	public void dismissPublishesUserLeftEventOnlyWhenConfigured() {
		List<Object> events = new ArrayList<>();
		// Captures the payload of every PayloadApplicationEvent published in the context.
		context.addApplicationListener(e -> {
			if (e instanceof PayloadApplicationEvent) {
				events.add(((PayloadApplicationEvent<?>) e).getPayload());
			}
		});
		User kept = addUser("沈"), left = addUser("韩");
		// Without dimissionDeleteRelation, no event is published and the state becomes 2. With it
		// on, a UserLeftEvent carrying the user is published.
		svc.dimissionUser(singletonList(kept.getGuid()));
		assertTrue(events.isEmpty());
		assertEquals(2, svc.getUserDetail(kept.getGuid()).getState().intValue());
		config("dasc.user.dimissionDeleteRelation", "true");
		svc.dimissionUser(singletonList(left.getGuid()));
		assertEquals(left.getGuid(), ((UserLeftEvent) events.get(0)).getUser().getGuid());
		svc.dimissionUser(singletonList(kept.getGuid()), action);
		assertEquals("对用户[沈]:标识[" + kept.getGuid() + "]进行了离职操作", action.getResult());
	}

	@Test
	public void recoverUser() {
		User user = addUser("杨");
		svc.hangupUser(singletonList(user.getGuid()));
		// Recover is expected to return a user to state 1 from both the hung and the dismissed
		// state. Its audit names the state before.
		svc.recoverUser(singletonList(user.getGuid()), action);
		assertEquals("对用户[杨]:标识[" + user.getGuid() + "]进行了恢复操作,恢复前的状态[挂起]", action.getResult());
		assertEquals(1, svc.getUserDetail(user.getGuid()).getState().intValue());
		svc.dimissionUser(singletonList(user.getGuid()));
		svc.recoverUser(singletonList(user.getGuid()));
		assertEquals(1, svc.getUserDetail(user.getGuid()).getState().intValue());
	}

	@Test
	public void changePwd() {
		UserDTO added = user("朱");
		added.setSignPwd("sign0");
		// A non-zero failure count lets the test check that changePwd resets it to 0.
		added.setLoginFailCount(3);
		User user = svc.addUser(added);
		PwdChangeDTO change = pwdChange(user, "abc12345", "new12345");
		change.setOldSignPwd("sign0");
		change.setNewSignPwd("sign1");
		change.setConfirmSignPwd("sign1");
		assertTrue(svc.changePwd(change, false, action));
		assertEquals("设置了用户[朱]:标识[" + user.getGuid() + "]的[登陆密码],[签字密码]", action.getResult());
		UserEntity stored = (UserEntity) userDmn.getByGuid(user.getGuid());
		assertEquals(md5("new12345"), stored.getLoginPwd());
		assertEquals(md5("sign1"), stored.getSignPwd());
		assertEquals(0, stored.getLoginFailCount().intValue());
		// The newest history entry read with arguments 5, guid, 2 holds the new sign password.
		assertEquals(md5("sign1"), pwdHistoryDmn.getPwdHistory(5, user.getGuid(), 2).get(0).getPwd());
	}

	@Test
	public void changePwdRules() {
		User user = addUser("秦");
		refused("原登陆密码不正确", () -> svc.changePwd(pwdChange(user, "wrong", "new12345"), false));
		PwdChangeDTO mismatch = pwdChange(user, "abc12345", "new12345");
		mismatch.setConfirmLoginPwd("other");
		refused("两次输入的值不相同", () -> svc.changePwd(mismatch, false));
		svc.changePwd(pwdChange(user, "abc12345", "first123"), false);
		svc.changePwd(pwdChange(user, "first123", "second123"), false);
		// After abc12345, first123 and second123, going back to first123 is refused as one of the
		// last 3.
		refused("密码不能与前3次重复", () -> svc.changePwd(pwdChange(user, "second123", "first123"), false));
		// With true, a null old password and a reused password are accepted, but the complexity
		// rule still applies.
		assertTrue(svc.changePwd(pwdChange(user, null, "first123"), true));
		config("dasc.password.complexityCheck", "true");
		refused("【至少8位，含字母和数字】", () -> svc.changePwd(pwdChange(user, null, "12345678"), true));
	}

	@Test
	public void decryptPwdAndChangePwdThroughProxy() throws Exception {
		User user = addUser("尤");
		PwdChangeDTO change = pwdChange(user, encrypt("abc12345"), encrypt("secret99"));
		assertEquals("secret99", svc.decryptPwd(pwdChange(user, null, encrypt("secret99"))).getNewLoginPwd());
		assertTrue(svc.decryptPwdAndChangePwd(change, false, action));
		assertThat(action.getResult(), containsString("[登陆密码]"));
		// This call succeeds only if the stored password is the decrypted secret99.
		svc.changePwd(pwdChange(user, "secret99", "secret98"), false);
	}

	@Test
	public void passwordExpiry() {
		User user = addUser("许");
		// A user with no history entry counts as expired and gets no notification.
		assertTrue(svc.isLoginPasswordExpiredByUserLoginName(user.getLoginName()));
		assertNull(svc.getUserPasswordExpiredNotification(user.getGuid()));
		changedDaysAgo(user, 100);
		assertTrue(svc.isLoginPasswordExpiredByUserGuid(user.getGuid()));
		// The expected limit is 90 days. A change 100 days ago reads as expired for 10 days, 90 as
		// expiring today, and 88 as expiring in 2 days and not yet expired. A change 10 days ago
		// gives no notification.
		assertThat(svc.getUserPasswordExpiredNotification(user.getGuid()), containsString("已经过期10天"));
		changedDaysAgo(user, 90);
		assertThat(svc.getUserPasswordExpiredNotification(user.getGuid()), containsString("将会在今天过期"));
		changedDaysAgo(user, 88);
		assertThat(svc.getUserPasswordExpiredNotification(user.getGuid()), containsString("将在2天后过期"));
		assertFalse(svc.isLoginPasswordExpiredByUserLoginName(user.getLoginName()));
		changedDaysAgo(user, 10);
		assertNull(svc.getUserPasswordExpiredNotification(user.getGuid()));
	}

	void changedDaysAgo(User user, int days) {
		// The long literal makes the product long arithmetic: 100 days is 8,640,000,000 ms, more
		// than an int can hold.
		pwdHistoryDmn.save(new PwdHistoryEntity(user.getGuid(), user.getLoginPwd(), 1,
				new Date(System.currentTimeMillis() - days * 86400000L)));
	}

	@Test
	public void currentUserWithNotificationAndAgent() {
		User user = addUser("何"), agent = addUser("吕");
		changedDaysAgo(user, 100);
		// The current login name is the user's and the original is the agent's. The result keeps
		// the agent's login name and the user's expiry notification.
		action.setCurrentUserLoginName(user.getLoginName());
		action.setOriginalUserLoginName(agent.getLoginName());
		BaseUserWithAgentAndNotificationDTO current = (BaseUserWithAgentAndNotificationDTO) svc
				.getCurrentUserWithNotification(action);
		assertEquals(user.getGuid(), current.getGuid());
		assertEquals(agent.getLoginName(), current.getAgentLoginname());
		assertThat(current.getNotification(), containsString("已经过期"));
	}

	@Test
	public void publicRoleAuthority() {
		User member = addUser("施"), other = addUser("张");
		roleMemberDmn.add(addRole("公共角色管理", 1, null), member.getGuid(), 1);
		roleMemberDmn.add(addRole("其他角色", 1, null), other.getGuid(), 1);
		// Membership in the role named 公共角色管理 grants the authority; another role does not.
		assertTrue(svc.checkUesrPublicRoleAuthority(member.getLoginName()));
		assertFalse(svc.checkUesrPublicRoleAuthority(other.getLoginName()));
	}

	@Test
	public void secretKeys() {
		String guid = addUser("孔").getGuid();
		ExtendedInfoDTO key = new ExtendedInfoDTO();
		key.setStrValue("签名");
		// A key without clobValue is refused. After modify, reads return KEY-2, while
		// loadExtendedInfo on the same guid returns no clobValue.
		refused("秘钥不能为空", () -> svc.addUserSecretKeys(guid, key));
		key.setClobValue("KEY-1");
		svc.addUserSecretKeys(guid, key);
		key.setGuid(svc.getUserSecretKeys(guid).get(0).getGuid());
		key.setClobValue("KEY-2");
		svc.modifyUserSecretKeys(guid, key);
		assertEquals("KEY-2", svc.getCurrentUsersecretKeys(guid).get(0).getClobValue());
		assertEquals("KEY-2", svc.getUserSecretKeysByUserGuid(guid).get(0).getKey());
		assertNull(svc.loadExtendedInfo(key.getGuid()).getClobValue());
		svc.deleteUserSecretKeys(singletonList(key.getGuid()));
		assertTrue(svc.getUserSecretKeys(guid).isEmpty());
	}

	@Test
	public void authCodeExemption() {
		// Both users share a name and a realm. After exempt is exempted, the name search in
		// realm-auth lists other, and enabling codes again ends the exemption.
		User exempt = addUser("曹"), other = addUser("曹");
		svc.addUserToRealm(exempt.getGuid(), "realm-auth", null);
		svc.addUserToRealm(other.getGuid(), "realm-auth", null);
		svc.disableAuthCode(singletonList(exempt.getGuid()));
		assertTrue(svc.ifNotSendLoginAuthcodeByLoginName(exempt.getLoginName()));
		assertTrue(svc.getUsersWhitOutSendingAuthCode().stream().anyMatch(u -> u.getGuid().equals(exempt.getGuid())));
		assertEquals(singletonList(other.getGuid()), asList(svc.prepareUsersWithOutSendingAuthCode(1, 10, "曹", "realm-auth")
				.getContent().get(0).getGuid()));
		svc.enableAuthCode(singletonList(exempt.getGuid()));
		assertFalse(svc.ifNotSendLoginAuthcodeByLoginName(exempt.getLoginName()));
	}

	@Test
	public void realmUsersCanBeAddedToItsOrgs() {
		OrgDTO org = addOrg("严", 1, null, "realm-yan");
		User inOrg = addUser("严"), outside = addUser("严");
		svc.addUserToRealm(outside.getGuid(), "realm-yan", null);
		// Before inOrg joins the realm, only outside is a candidate. addUserToRealm with an org
		// list also places inOrg in that org, and sorting by userName DESC still finds one
		// candidate.
		assertEquals(1, svc.pageUsersCanAddToOrg(1, 10, null, null, org.getGuid(), null).getTotalElements());
		svc.addUserToRealm(inOrg.getGuid(), "realm-yan", singletonList(org.getGuid()));
		assertEquals(org.getGuid(), svc.getOrgsByUserGuid(inOrg.getGuid()).get(0).getGuid());
		assertEquals(outside.getGuid(), svc.pageUsersCanAddToOrg(1, 10, null, null, org.getGuid(), "严")
				.getContent().get(0).getGuid());
		assertEquals(1, svc.pageUsersCanAddToOrg(1, 10, singleton("userName"), "DESC", org.getGuid(), null)
				.getTotalElements());
	}
}
