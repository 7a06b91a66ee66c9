/*
 * Implements the account service. It covers the user lifecycle (create, modify, suspend, leave,
 * recover) and login and signing password changes with complexity, reuse and expiry rules. It also
 * covers organisation membership, station roles, secret keys, auth-code exemptions and
 * org/role/user tree building. Persistence and queries are delegated to the injected domain
 * objects, while this class adds defaults, validation, password encoding and cross-object
 * bookkeeping. Passwords are stored either as a prefixed MD5 digest or through
 * EncryptHelper.encrypt, chosen on every call by pwdStyleUtil, and every comparison re-encodes the
 * candidate the same way. User writes are mirrored to userCollaborationSvc as JSON, and the
 * CurrentAction overloads wrap the plain operations and write audit text into the action's result.
 */
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.helper.EncryptHelper;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.SortModifier;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRole;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.PwdHistory;
import com.melnelor.dasc.account.api.PwdHistoryDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.RoleDmn;
import com.melnelor.dasc.account.api.RoleMemberDmn;
import com.melnelor.dasc.account.api.StationDmn;
import com.melnelor.dasc.account.api.UserCollaborationSvc;
import com.melnelor.dasc.account.api.UserConfigSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.StationEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dasc.cache.helper.SpringProxyObjectGetter;
import com.melnelor.dasc.config.api.ConfigDefinitionDTO;
import com.melnelor.dasc.config.api.ConfigDefinitionDmn;
import com.melnelor.dasc.config.api.ConfigValue;
import com.melnelor.dasc.config.api.ConfigValueDmn;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoEntity;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dasc.util.DictionaryUtil;
import com.melnelor.dasc.util.PageUtil;
import com.melnelor.dasc.util.PwdStyleUtil;
import com.melnelor.dasc.util.RSAHelper;
import com.melnelor.dasc.util.SortUtil;
import com.melnelor.dasc.util.TreeNodeDTOHelper;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.BaseUserDTO;
import com.melnelor.dcc.security.api.account.BaseUserWithAgentAndNotification;
import com.melnelor.dcc.security.api.account.BaseUserWithAgentAndNotificationDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.Station;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserDetailDTO;
import com.melnelor.dcc.security.api.account.UserLeftEvent;
import com.melnelor.dcc.security.api.account.UserSecretKey;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.api.authorization.RoleMember;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; InitializingBean supplies the post-injection hook that builds the org sort
 * modifier, and SpringProxyObjectGetter supplies getThisProxy so internal calls can pass through
 * the Spring proxy and keep their cache annotations.
 */
@Service
public class AccountSvcImpl implements AccountSvc, InitializingBean, SpringProxyObjectGetter {
	Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Domain objects and helpers injected by Spring; the methods below delegate every lookup and
	 * save to them.
	 */
	@Resource
	UserDmn userDmn;
	@Resource
	RoleDmn roleDmn;
	@Resource
	RoleMemberDmn roleMemberDmn;
	@Resource
	OrgRoleDmn orgRoleDmn;
	@Autowired
	OrgUserDmn orgUserDmn;
	@Autowired
    OrgDmn orgDmn;
	@Autowired
	StationDmn stationDmn;
	@Autowired
	ExtendedInfoDmn extendedInfoDmn;
	@Autowired
	UserConfigSvc userConfigSvc;

	@Autowired
	PwdHistoryDmn pwdHistoryDmn;
	@Autowired
	FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
	@Autowired
	UserCollaborationSvc userCollaborationSvc;
	@Autowired
	RealmOrgDmn realmOrgDmn;
	@Autowired
	ApplicationEventPublisher applicationEventPublisher;
	@Autowired
    UserRepo userRepo;
	@Autowired
	ConfigValueDmn configValueDmn;
	@Autowired
	ConfigDefinitionDmn configDefinitionDmn;
    @Autowired
    PwdStyleUtil pwdStyleUtil;
	@Autowired
	RSAHelper rsaHelper;
	/**
	 * Prepended to the MD5 digest whenever the MD5 password style is on, so stored login and sign
	 * passwords and the history entries carry it, and every comparison must prepend it as well.
	 */
	public final static String USER_MD5_PREFIX = "\u007b\u004D\u0044\u0035\u007D"; // {MD5}

	public final static String USER_SHA_PREFIX = "\u007b\u0053\u0048\u0041\u007D"; // {SHA}
	/**
	 * Full mark of the config definition whose default value and remarks supply the hint shown
	 * when a password fails the complexity rule.
	 */
	public final static String PASSWORD_COMPLEXITY_RULE_MARK = "dasc.password.complexityRule";
	/**
	 * Dictionary type passed to BeanUtil.toChangeString when building the audit text for user
	 * creation and modification.
	 */
	public final static String DICTIONARY_TYPE_USER = "4";
	/**
	 * Dictionary type of user levels: its default entry fills a blank level in addUser, and its
	 * names turn level marks into readable text in the audit strings.
	 */
	public final static String DICTIONARY_TYPE_LEVEL = "1";

	/**
	 * Placed between the old and new bracketed values in change text, giving the pattern
	 * [old]MIDDLE_WORD[new].
	 */
	public final static String MIDDLE_WORD = "修改为";

	/**
	 * Sibling scope used by changeOrgSortUp and changeOrgSortDown; it stays null until
	 * afterPropertiesSet runs, so those moves depend on that hook having run.
	 */
	SortModifier commonOrgSortModifier;
    /**
     * Milliseconds per day, 1000*60*60*24 = 86,400,000; it converts the configured expiry period
     * in days to milliseconds and elapsed milliseconds back to whole days.
     */
    final int DAY_RATE_OF_MILLISECOND = 1000 * 60 * 60 * 24;

	/**
	 * Warning window in days, 5 unless the property is set: a password with fewer days than this
	 * left before expiry gets a notification.
	 */
	@Value("${dasc.password.expiredNotationPeroid:5}")
	int notationPeroid;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Built here rather than at field initialisation because orgDmn is injected only after
		// construction. The anonymous scope maps an org guid to the manageable direct children of
		// that org's parent, that is the org and its siblings, so up and down moves swap only
		// among siblings.
		commonOrgSortModifier = new AbstractOrgSortModifier(orgDmn) {
			@Override
            public List<Org> getEntityInScope(String identity) {
                Org current = orgDmn.loadByGuid(identity);
                return getManageableDirectChildren(current.getParentGuid());
            }
		};
	}

	/**
	 * Changes the login password, the sign password or both for pwdChange.getUserGuid(); a blank
	 * new value leaves that password as it is. Type 1 stands for the login password and type 2 for
	 * the sign password, in checkPwdStrategy and in the history record.
	 */
	@Override
	public boolean changePwd(PwdChangeDTO pwdChange, boolean executorAdmin) {
		User user = userDmn.loadByGuid(pwdChange.getUserGuid());

		if (StringUtils.isNotBlank(pwdChange.getNewLoginPwd())) {
			if (!executorAdmin) {
                if(pwdStyleUtil.isPwdStyleMD5()){
                    // Non-admin callers must prove the old password: it is encoded the same way as
                    // the stored one (prefix plus digest in MD5 style) and compared as a string.
                    if (!StringUtils.equals(USER_MD5_PREFIX + EncryptHelper.md5(pwdChange.getOldLoginPwd()), user.getLoginPwd())) {
                        throw new BusinessException("原登陆密码不正确无法修改密码");
                    }
                }else{
				    if (!StringUtils.equals(EncryptHelper.encrypt(pwdChange.getOldLoginPwd()), user.getLoginPwd())) {
					throw new BusinessException("原登陆密码不正确无法修改密码");
                    }
                }
			}
			// The new value and its confirmation are compared as plaintext, before any encoding.
			if (!StringUtils.equals(pwdChange.getNewLoginPwd(), pwdChange.getConfirmLoginPwd())) {
				throw new BusinessException("登陆密码两次输入的值不相同");
			}
			// Throws before anything is changed if the new password breaks the complexity rule or,
			// for non-admins, repeats a recent one; it needs the plaintext, so it must run before
			// encoding.
			checkPwdStrategy(pwdChange.getNewLoginPwd(), pwdChange.getUserGuid(), 1, executorAdmin);
            if(pwdStyleUtil.isPwdStyleMD5()){
                String pwdOfMd5 = USER_MD5_PREFIX + EncryptHelper.md5(pwdChange.getNewLoginPwd());

			    user.setLoginPwd(pwdOfMd5);
			    // The encoded value, not the plaintext, goes into the history, because
			    // checkPwdStrategy later compares encoded forms.
			    pwdHistoryDmn.pwdUpdated(user.getGuid(), pwdOfMd5, 1);
            }else{
                String pwdOfAes = EncryptHelper.encrypt(pwdChange.getNewLoginPwd());
                user.setLoginPwd(pwdOfAes);
			    pwdHistoryDmn.pwdUpdated(user.getGuid(), pwdOfAes, 1);
            }
			// A login password change clears the failed-login counter; a sign-password change
			// alone does not touch it.
			user.setLoginFailCount(0);
		}

		if (StringUtils.isNotBlank(pwdChange.getNewSignPwd())) {
			if (!executorAdmin) {
                if(pwdStyleUtil.isPwdStyleMD5()){
                    if (!StringUtils.equals(USER_MD5_PREFIX + EncryptHelper.md5(pwdChange.getOldSignPwd())
                            , user.getSignPwd())) {
                        throw new BusinessException("原签字密码不正确");
                    }
                }else{
                    if (!StringUtils.equals(EncryptHelper.encrypt(pwdChange.getOldSignPwd())
                            , user.getSignPwd())) {
                        throw new BusinessException("原签字密码不正确");
                    }
                }
			}
			if (!StringUtils.equals(pwdChange.getNewSignPwd(), pwdChange.getConfirmSignPwd())) {
				throw new BusinessException("签字密码两次输入的值不相同");
			}
			checkPwdStrategy(pwdChange.getNewSignPwd(), pwdChange.getUserGuid(), 2, executorAdmin);
            if(pwdStyleUtil.isPwdStyleMD5()){
                String pwdOfMd5 = USER_MD5_PREFIX + EncryptHelper.md5(pwdChange.getNewSignPwd());
			    user.setSignPwd(pwdOfMd5);
			    pwdHistoryDmn.pwdUpdated(user.getGuid(), pwdOfMd5, 2);
            }else{
                String pwdOfAes = EncryptHelper.encrypt(pwdChange.getNewSignPwd());
                user.setSignPwd(pwdOfAes);
			    pwdHistoryDmn.pwdUpdated(user.getGuid(), pwdOfAes, 2);
            }

		}
		// Runs even when both new passwords were blank; the user is then written back unchanged
		// and still pushed to the collaboration service.
		userDmn.save(user);
		// Collaborators receive the whole saved user, converted by fastjson into a JSONObject.
		userCollaborationSvc.modify((JSONObject)JSON.toJSON(user));
		return true;
	}

	/**
	 * Complexity is enforced for every caller, admins included; the no-reuse rule applies only
	 * when executorAdmin is false.
	 */
	@Override
	public void checkPwdStrategy(String pwd, String userGuid, int pwdType
			, boolean executorAdmin) {
		checkPasswordComplexity(pwd);
		if (!executorAdmin) {
			// A reuse count of 0 or less disables the history check. With 3, the three most recent
			// history entries of this password type are fetched, and the new password must match
			// none of them.
			int repeatTime = userConfigSvc.getPasswordNotRepeatTime();
			if (repeatTime > 0) {
				List<PwdHistory> pwdHistory = pwdHistoryDmn.
						getPwdHistory(repeatTime, userGuid, pwdType);
				if (CollectionUtils.isNotEmpty(pwdHistory)) {
					for (PwdHistory passwd : pwdHistory) {
                        // Each history entry is compared with the candidate encoded in the current
                        // style, so the check works on encoded strings only.
                        if(pwdStyleUtil.isPwdStyleMD5()){
						    if (StringUtils.equals(passwd.getPwd(),
						        USER_MD5_PREFIX + EncryptHelper.md5(pwd))) {
						        throw new BusinessException("密码不能与前{0}次重复", repeatTime);
                            }
                        }else{
                            if (StringUtils.equals(passwd.getPwd(), EncryptHelper.encrypt(pwd))) {
                                throw new BusinessException("密码不能与前{0}次重复", repeatTime);
                            }
                        }
					}
				}
			}
		}
	}

	@Override
	public void checkPasswordComplexity(String pwdPlainText) {
		// Runs only when the complexity check is switched on and a rule is configured;
		// String.matches requires the whole password to match the regular expression, not just a
		// part of it.
		if(userConfigSvc.getPasswordComplexityCheck()) {
			String rule =userConfigSvc.getPasswordComplexityRule();
			if(StringUtil.isNotBlank(rule)) {
				//判断是否符合复杂度规则
				if(!pwdPlainText.matches(rule)) {
					// Picks the hint for the error: start with the definition's default value, let
					// each non-empty config value remark replace it (so the last one wins), and
					// finally let a non-empty definition remark override everything.
					ConfigDefinitionDTO config = configDefinitionDmn.getByFullMark(PASSWORD_COMPLEXITY_RULE_MARK);
					String remark=config.getDefaultValue();
		        	List<ConfigValue> configValues = configValueDmn.getByDefinitionGuid(config.getGuid());
		        	if (CollectionUtils.isNotEmpty(configValues)) {
		        		for(ConfigValue cv:configValues){
		        			if(StringUtils.isNotEmpty(cv.getRemark())){
		        				remark = cv.getRemark();
		        			}
		        		}
		        	}
		        	if (StringUtils.isNotEmpty(config.getRemark())) {
						remark = config.getRemark();
					}
					// The hint is appended in 【】 brackets only when one was found; otherwise the
					// bare message is thrown.
					throw new BusinessException("密码不满足复杂度规则要求"+(remark==null ? "" : "【"+remark+"】"));
				}
			}
		}
	}

	@Override
	public boolean isLoginPasswordExpiredByUserLoginName(String loginName) {
		// Both entry points load the user and leave the decision to isLoginPasswordExpired.
		User user = userDmn.loadUserByLoginName(loginName);
		return isLoginPasswordExpired(user);
	}

	@Override
	public boolean isLoginPasswordExpiredByUserGuid(String guid) {
		User user = userDmn.loadByGuid(guid);
		return isLoginPasswordExpired(user);
	}
	/**
	 * Expired when the time since the latest password change exceeds the configured period.
	 * Example: a 90-day period becomes 90 * 86,400,000 = 7,776,000,000 ms, which is more than an
	 * int can hold, so it is kept in a long. A change 91 days ago gives a larger elapsed time, so
	 * the method returns true.
	 */
	boolean isLoginPasswordExpired(User user) {
		long term = userConfigSvc.getPasswordExpiredPeriod().intValue();
		term  *= DAY_RATE_OF_MILLISECOND;
		// 登陆密码，配置时长为0表示不考虑过期
		if (term == 0) {
			return false;
		}
		PwdHistory history = pwdHistoryDmn.getLatestChange(user.getGuid());
		// 没有修改历史，说明是从数据库数据导入等方式，此情况下也认为密码过期，故要提示用户修改密码
		if (history == null) {
			return true;
		}
		long changeDate = history.getChangeTime().getTime();
		long nowTime = System.currentTimeMillis();
		long changePeroid = nowTime - changeDate;
		// The comparison is strict, so exactly at the period boundary the password still counts as
		// valid.
		return changePeroid > term;
	}

	@Override
	public String  getUserPasswordExpiredNotification(String userGuid) {
		long term = userConfigSvc.getPasswordExpiredPeriod().intValue();
		String notification = null;
		// Unlike isLoginPasswordExpired, a missing history yields no notice here instead of an
		// expired result.
		PwdHistory history = pwdHistoryDmn.getLatestChange(userGuid);
		if (history != null) {
			long changeDate = history.getChangeTime().getTime();
			long days=(System.currentTimeMillis()-changeDate)/DAY_RATE_OF_MILLISECOND;
			int left =(int)( term  - days);
			if (left < 0) {
				notification = String.format("您的密码已经过期%s天，请及时修改并使用符合安全要求的密码！", Math.abs(left));
			} else if(left < notationPeroid){
			    if(left == 0){
				    notification = "你的密码将会在今天过期，请及时修改并使用符合安全要求的密码！";
                } else {
                    notification = String.format("您的密码将在%s天后过期，请及时修改并使用符合安全要求的密码！", left);
                }
			}
		}
		return notification;
	}

	@Override
	public BaseUserWithAgentAndNotification getCurrentUserWithNotification(CurrentAction currentAction) {
		BaseUserWithAgentAndNotificationDTO dto = new BaseUserWithAgentAndNotificationDTO();
		User user = userDmn.getUserByLoginName(currentAction.getCurrentUserLoginName());
		dto.setGuid(user.getGuid());
		dto.setLoginname(user.getLoginName());
		dto.setName(user.getUserName());
		dto.setNotification(getUserPasswordExpiredNotification(user.getGuid()));
		dto.setReadOnly(currentAction.getReadOnly());
		if(StringUtils.isNotEmpty(currentAction.getOriginalUserLoginName())){
			User agent = userDmn.getUserByLoginName(currentAction.getOriginalUserLoginName());
			dto.setAgentGuid(agent.getGuid());
			dto.setAgentLoginname(agent.getLoginName());
			dto.setAgentName(agent.getUserName());
		}
		return dto;
	}

	@Override
	public UserDetailDTO getUserDetail(String userGuid) {
		// Copies all user properties and then blanks both password fields, so stored password
		// values do not leave through this view.
		UserDetailDTO userDetail = BeanHelper.copyProperties(userDmn.loadByGuid(userGuid), UserDetailDTO.class);
		userDetail.setLoginPwd(null);
		userDetail.setSignPwd(null);
		List<Org> orgs = getOrgsByUserGuid(userGuid);
		userDetail.setOrgs(BeanHelper.copyProperties(orgs,OrgDTO.class));
		userDetail.setRoles(new ArrayList<>());
		userDetail.setOccupations(new ArrayList<>());
		// Role types 4, 1, 2 and 3 are fetched in one call; type 4 goes into occupations and every
		// other type into roles.
		List<Role> roles= roleMemberDmn
				.getRoleOfMember(Arrays.asList(userDetail.getGuid()),Arrays.asList(4, 1, 2, 3));
		if(CollectionUtil.isNotEmpty(roles)){
			for(Role role : roles){
				if(role.getRoleType() != 4){
					userDetail.getRoles().add(BeanHelper.copyProperties(role, RoleDTO.class));
				}else{
					userDetail.getOccupations().add(BeanHelper.copyProperties(role, RoleDTO.class));
				}
			}
		}
		return userDetail;
	}

	@Override
	public User addUser(User user) {
		if (user == null) {
			return null;
		}
		if (user.getUserType() == null) {
			user.setUserType(2);
		}
		if (user.getSortNo() == null || user.getSortNo().intValue() == 0) {
			user.setSortNo(9999);
		}
		if(user.getState()==null){
			user.setState(1);
		}
		if (user.getIsLocked() == null) {
			user.setIsLocked(Boolean.FALSE);
		}
		if (user.getIsInStaff() == null) {
			user.setIsInStaff(Boolean.TRUE);
		}

		if(StringUtil.isBlank(user.getLevel())){
			DictionaryEntity dic = DictionaryUtil.getDefaultDictionaryByType(DICTIONARY_TYPE_LEVEL);
			user.setLevel(dic.getMark());
		}

		String requiredFields[] = new String[] { "loginName", "userName" };
		// The required-field check comes before the trim below, so a null loginName fails with the
		// configured message rather than a NullPointerException.
		BeanHelper.checkNullable(user, requiredFields, "添加用户失败：必填字段[{0}]为空");
		// 去除登陆名的空格
		user.setLoginName(user.getLoginName().trim());
		// Password fields are excluded from generic field validation because they are still
		// plaintext at this point; the login password is checked by checkPasswordComplexity
		// further down.
		fieldValidateDefinitionDmn.validate(user, userDmn.getEntityName(), null, Arrays.asList("loginPwd", "signPwd"));

		// The lookup ignores case, so Admin clashes with an existing admin. A clash with a user in
		// state 2 or 3 gets a message pointing to user recovery instead of the plain duplicate
		// message.
		User u = userDmn.getUserByLoginNameIgnoreCase(user.getLoginName());
		if (u != null) {
			if (u.getState().intValue() == 3 || u.getState().intValue() == 2) {
				throw new BusinessException("登录名=[{0}]的用户处于挂起、离职状态，请执行用户恢复功能。", user.getLoginName());
			} else {
				throw new BusinessException("登录名重复，请修改登录名", user.getLoginName());
			}
		}
		validateUserIdentity(user);
		// Must run before the encoding below, which replaces the plaintext on the same object.
		checkPasswordComplexity(user.getLoginPwd());
        if(pwdStyleUtil.isPwdStyleMD5()){
		    user.setLoginPwd( USER_MD5_PREFIX + EncryptHelper.md5(user.getLoginPwd()));
            // The login password is always encoded; a blank sign password is left as it is.
            if (StringUtils.isNotBlank(user.getSignPwd())) {
                user.setSignPwd(USER_MD5_PREFIX  + EncryptHelper.md5(user.getSignPwd()));
            }
        }else{
            user.setLoginPwd(EncryptHelper.encrypt(user.getLoginPwd()));
            if (StringUtils.isNotBlank(user.getSignPwd())) {
                user.setSignPwd(EncryptHelper.encrypt(user.getSignPwd()));
            }
        }
		user.setCreateDate(new Date());
		// The saved instance replaces the argument, so the returned user and the collaboration
		// payload carry whatever the save assigned.
		user = userDmn.save(user);
		userCollaborationSvc.add((JSONObject)JSON.toJSON(user));
		return user;
	}

	@Override
	public void validateUserIdentity(User user) {
		if (StringUtil.isNotBlank(user.getUserName())) {
			User u = userDmn.getOtherUserFuzzily(user.getLoginName(), user.getGuid(),true);
			if (u != null) {
				throw new BusinessException("登录名与[{0}]的登录名、手机号、邮箱或者工号重复",
						u.getUserName());
			}
		}
		if (StringUtil.isNotBlank(user.getMobilephone()) ) {
			if(userConfigSvc.getMobilephoneMustUnique()) {
				User u = userDmn.getOtherUserFuzzily(user.getMobilephone(), user.getGuid(),true);
				if (u != null) {
					throw new BusinessException("手机号与[{0}]的登录名、手机号、邮箱或者工号重复",
							u.getUserName());
				}
			}else {
				User u = userDmn.getOtherUserFuzzily(user.getMobilephone(), user.getGuid(),false);
				if (u != null) {
					throw new BusinessException("手机号与[{0}]的登录名、邮箱或者工号重复",
							u.getUserName());
				}
			}
		}
		if (StringUtil.isNotBlank(user.getEmail())) {
			User u = userDmn.getOtherUserFuzzily(user.getEmail(), user.getGuid(),true);
			if (u != null) {
				throw new BusinessException("邮箱与[{0}]的登录名、手机号、邮箱或者工号重复",
						u.getUserName());
			}
		}
		if (StringUtil.isNotBlank(user.getJobNumber())) {
			User u = userDmn.getOtherUserFuzzily(user.getJobNumber(), user.getGuid(),true);
			if (u != null) {
				throw new BusinessException("工号与[{0}]的登录名、手机号、邮箱或者工号重复",
						u.getUserName());
			}
		}
	}

	@Override
	public boolean modifyUser(User user) {
		String[] requiredFields = new String[] { "loginName", "userName","userType"};
		// The random placeholder is set only on the passed-in object; loginPwd is outside the copy
		// whitelist below, so the stored password is not replaced by it.
		if (StringUtil.isEmpty(user.getLoginPwd())) {
			// 初始化一个不会被任何用户知道的密码
			user.setLoginPwd(UUID.randomUUID().toString());
		}
		BeanHelper.checkNullable(user, requiredFields, "无法更新新的人员，因为没有为它尝试将必要字段[{0}]的值设置为空");
		fieldValidateDefinitionDmn.validate(user, userDmn.getEntityName(), null, Arrays.asList("loginPwd", "signPwd"));

		UserEntity userEntity = null;
		if (StringUtils.isNotEmpty(user.getGuid())) {
			userEntity = (UserEntity) userDmn.getByGuid(user.getGuid());
		} else {
			userEntity = (UserEntity) userDmn.getById(user.getId());
		}
		if (userEntity == null) {
			throw new BusinessException("无法更新{0}的用户信息，因为没有找到该用户", user.getUserName());
		}
		validateUserIdentity(user);
		String canUpdatedField[] = new String[] { "email", "iconUrl", "mobilephone", "postcode", "py",
				"remark","sortNo", "telephone", "userName" ,"isInStaff","jobNumber","level"};
		BeanHelper.copyProperties(user, userEntity, canUpdatedField);
		userDmn.save(userEntity);
		// Only users in state 1 are sent to collaborators as modified; a user in any other state
		// is sent as a delete.
		if(userEntity.getState().intValue() == 1){
			userCollaborationSvc.modify((JSONObject)JSON.toJSON(userEntity));
		}else{
			userCollaborationSvc.delete((JSONObject)JSON.toJSON(userEntity));
		}
		return true;
	}

	@Override
	public User saveUser(User user) {
		User userBack = null;
		if (user != null) {
			try {

				UserEntity userEntity =(UserEntity) userDmn.getByGuid(user.getGuid());

				if (userEntity == null) {
					userBack = addUser(user);
				} else {
					modifyUser(user);
					userBack =  user;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				throw new BusinessException(e, "保存用户失败：{0}", e.getMessage());
			}

		}
		return userBack;
	}

	@Override
	public User leaveUser(String userGuid) {
		UserEntity user = (UserEntity)userDmn.getByGuid(userGuid);
        userDmn.leave(user);

		if (userConfigSvc.getIfDimissionDeleteRelation()) {
            applicationEventPublisher.publishEvent(
                    new UserLeftEvent(new BaseUserDTO(user.getLoginName(), user.getUserName(), user.getGuid())));
		}

		return user;
	}

	@Override
	public Boolean checkUesrPublicRoleAuthority(String currentUserLoginName) {
		User user = userDmn.getUserByLoginName(currentUserLoginName);
		List<RoleMember> roleMembers = roleMemberDmn.getByMemberGuid(user.getGuid());
		if (CollectionUtils.isNotEmpty(roleMembers)) {
			for (RoleMember roleMember : roleMembers) {
				Role role = roleDmn.getRole(roleMember.getRoleGuid());
				if (role != null) {
					if ("公共角色管理".equals(role.getRoleName())){
						// 有权限，返回true
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public List<OrgDTO> getOrgsByUserGuidContainOrgRelationship(String userGuid) {
		List<OrgDTO> result = new ArrayList<OrgDTO>();
		List<OrgDTO> ods = BeanHelper.copyProperties(getOrgsByUserGuid(userGuid),OrgDTO.class);
		if(CollectionUtils.isNotEmpty(ods)){
			for(OrgDTO od : ods){
				od.setShortName(getOrgShortNameChain(od));
				result.add(od);
			}
		}else{
			result=null;
		}
		return result;
	}

	@Override
    public User addUser(User user,CurrentAction currentAction){
        User addedUser = this.addUser(user);
        UserDTO addedUserDTO = BeanHelper.copyProperties(addedUser, UserDTO.class);
        String result=BeanUtil.toChangeString(addedUserDTO, DICTIONARY_TYPE_USER);
        String isinstaffAndLevelToString = isinstaffAndLevelToString(addedUserDTO);
        currentAction.setResult("[" + user.getUserName() + "]"+":"+"标识["+addedUserDTO.getGuid()+"]"+","+result+isinstaffAndLevelToString);
        return addedUser;
    }


	@Override
	@CacheEvict(value="userCache",key="#user.loginName")
	public Boolean modifyUser(User user,CurrentAction currentAction){
		// The before snapshot must be taken before modifyUser saves; the after side is copied from
		// the incoming user, and the two are diffed into the audit text.
		UserDTO userBeforeModify =BeanHelper.copyProperties(userDmn.getByGuid(user.getGuid()), UserDTO.class);
		boolean modifyUserResult = this.modifyUser(user);
		UserDTO userAfterModify = BeanHelper.copyProperties(user,UserDTO.class);
		String toChangeString = BeanUtil.toChangeString(userBeforeModify ,userAfterModify ,DICTIONARY_TYPE_USER);
		String isinstaffAndLevelChangeToString = isinstaffAndLevelChangeToString(userBeforeModify,userAfterModify);
		currentAction.setResult("[" + userBeforeModify.getUserName() + "]"+":"+"标识["+user.getGuid()+"],"+toChangeString+isinstaffAndLevelChangeToString);
		return modifyUserResult;
	}

	@Override
	@CacheEvict(value="userCache",key="#root.target.getUserDetail(#p0.userGuid).loginName")
	public Boolean changePwd(PwdChangeDTO pwdChangeDTO, boolean executorAdmin, CurrentAction currentAction) {
		// Collects a label for each password that was set, each followed by a comma, then cuts at
		// the last comma; with both set the text lists the login label, a comma, and the sign
		// label.
		StringBuffer buffer = new StringBuffer();
		boolean result = this.changePwd(pwdChangeDTO,executorAdmin);
		UserEntity entity = (UserEntity)userDmn.getByGuid(pwdChangeDTO.getUserGuid());
		if(StringUtils.isNotEmpty(pwdChangeDTO.getNewLoginPwd())){
			buffer.append("["+"登陆密码"+"],");
		}
		if(StringUtils.isNotEmpty(pwdChangeDTO.getNewSignPwd())){
			buffer.append("["+"签字密码"+"],");
		}
		String bufferToString = buffer.toString();
		bufferToString= bufferToString.substring(0,bufferToString.lastIndexOf(","));
		currentAction.setResult("设置了用户[" + entity.getUserName() + "]"+":"+"标识["+entity.getGuid()+"]的"+bufferToString);
		return result;
	}

	@Override
	public PwdChangeDTO decryptPwd(PwdChangeDTO pwdChangeDTO) throws Exception {
		if(StringUtil.isNotEmpty(pwdChangeDTO.getNewSignPwd())){
			pwdChangeDTO.setNewSignPwd(rsaHelper.decryptToStringByPrivateKey(pwdChangeDTO.getNewSignPwd()));
		}
		if(StringUtil.isNotEmpty(pwdChangeDTO.getNewLoginPwd())){
			pwdChangeDTO.setNewLoginPwd(rsaHelper.decryptToStringByPrivateKey(pwdChangeDTO.getNewLoginPwd()));
		}
		if(StringUtil.isNotEmpty(pwdChangeDTO.getConfirmLoginPwd())){
			pwdChangeDTO.setConfirmLoginPwd(rsaHelper.decryptToStringByPrivateKey(pwdChangeDTO.getConfirmLoginPwd()));
		}
		if(StringUtil.isNotEmpty(pwdChangeDTO.getConfirmSignPwd())){
			pwdChangeDTO.setConfirmSignPwd(rsaHelper.decryptToStringByPrivateKey(pwdChangeDTO.getConfirmSignPwd()));
		}
		if(StringUtil.isNotEmpty(pwdChangeDTO.getOldLoginPwd())){
			pwdChangeDTO.setOldLoginPwd(rsaHelper.decryptToStringByPrivateKey(pwdChangeDTO.getOldLoginPwd()));
		}
		if(StringUtil.isNotEmpty(pwdChangeDTO.getOldSignPwd())){
			pwdChangeDTO.setOldSignPwd(rsaHelper.decryptToStringByPrivateKey(pwdChangeDTO.getOldSignPwd()));
		}
		return pwdChangeDTO;
	}

	@Override
	public UserDTO decryptPwd(UserDTO user) throws Exception{
		if(StringUtil.isNotEmpty(user.getLoginPwd())){
			user.setLoginPwd(rsaHelper.decryptToStringByPrivateKey(user.getLoginPwd()));
		}
		if(StringUtil.isNotEmpty(user.getSignPwd())){
			user.setSignPwd(rsaHelper.decryptToStringByPrivateKey(user.getSignPwd()));
		}
		return user;
	}

	@Override
	public Boolean decryptPwdAndChangePwd(PwdChangeDTO pwdChangeDTO, boolean executorAdmin, CurrentAction currentAction) throws Exception{
		// Goes through getThisProxy so the call enters the Spring proxy and the @CacheEvict on the
		// three-argument changePwd takes effect; a plain this.changePwd call would bypass the
		// proxy.
		return ((AccountSvcImpl) this.getThisProxy()).changePwd(this.decryptPwd(pwdChangeDTO),executorAdmin, currentAction);
	}

    @Override
    public User decryptAndAddUser(UserDTO user,CurrentAction currentAction) throws Exception{
        // Decrypts the transmitted passwords first, so addUser receives the plaintext it needs for
        // the complexity check and for encoding.
        return this.addUser(this.decryptPwd(user),currentAction);
    }

	@Override
	public void hangupUser(List<String> userGuids, CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer();
		for(String userGuid : userGuids){
			userDmn.hangup(userGuid);
			UserEntity entity = (UserEntity) userDmn.getByGuid(userGuid);
			buffer.append("["+entity.getUserName()+"]"+":"+"标识["+userGuid+"],");
		}
		String result = buffer.toString();
		result = result.substring(0,result.lastIndexOf(","));
		currentAction.setResult("对用户"+result+"进行了挂起操作");
	}

	@Override
	public void hangupUser(List<String> userGuids) {
		for(String userGuid : userGuids){
			userDmn.hangup(userGuid);
		}
	}

	@Override
	public void dimissionUser(List<String> userGuids, CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer();
		for(String userGuid : userGuids){
			UserDTO userDTO = BeanHelper.copyProperties(userDmn.leaveUser(userGuid), UserDTO.class);
			buffer.append("["+userDTO.getUserName()+"]"+":"+"标识["+userGuid+"];");
		}
		String result = buffer.toString();
		result = result.substring(0,result.lastIndexOf(";"));
		currentAction.setResult("对用户"+result+"进行了离职操作");
	}

	@Override
	public void dimissionUser(List<String> userGuids) {
		for(String userGuid : userGuids){
			this.leaveUser(userGuid);
		}
	}

	@Override
	public void recoverUser(List<String> userGuids, CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer();
		for(String userGuid : userGuids){
			UserDTO userDTO = BeanHelper.copyProperties(userDmn.getByGuid(userGuid), UserDTO.class);
			// Uses userDmn.userRecover; the overload without an action uses this class's
			// userRecover, which also notifies collaborators.
			userDmn.userRecover(userGuid);
			buffer.append("["+userDTO.getUserName()+"]"+":"+"标识["+userGuid+"]进行了恢复操作"+","+"恢复前的状态["+userDTO.getStateName()+"];");
		}
		String result = buffer.toString();
		result = result.substring(0,result.lastIndexOf(";"));
		currentAction.setResult("对用户"+ result);
	}

	@Override
	public void recoverUser(List<String> userGuids) {
		for(String userGuid : userGuids){
			this.userRecover(userGuid);
		}
	}

	@Override
	public void orgHangup(List<String> guids, CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer();
		for(String guid : guids){
			orgDmn.hangupOrg(guid);
			OrgDTO orgDTO = BeanHelper.copyProperties(orgDmn.getByGuid(guid),OrgDTO.class);
			buffer.append("["+orgDTO.getFullName()+"]"+":"+"标识["+orgDTO.getGuid()+"],");
		}
		String result = buffer.toString();
		result = result.substring(0,result.lastIndexOf(","));
		currentAction.setResult(currentAction.getResourceName()+result);
	}

	@Override
	public void orgRecover(List<String> guids, CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer();
		for(String guid : guids){
			OrgDTO orgDTO = BeanHelper.copyProperties(orgDmn.getByGuid(guid),OrgDTO.class);
			orgDmn.orgRecover(guid);
			buffer.append("["+orgDTO.getShortName()+"]"+":"+"标识["+orgDTO.getGuid()+"],");
		}
		String result = buffer.toString();
		result = result.substring(0,result.lastIndexOf(","));
		currentAction.setResult(currentAction.getResourceName()+result);
	}

	@Override
	public void orgDelete(List<String> guids, CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer();
		for(String guid : guids){
			// The snapshot is taken before deleteOrg, so the state name before revocation can be
			// reported.
			OrgDTO orgDTO = BeanHelper.copyProperties(orgDmn.getByGuid(guid),OrgDTO.class);
			orgDmn.deleteOrg(guid,currentAction);
			buffer.append("["+orgDTO.getShortName()+"]"+":"+"标识["+orgDTO.getGuid()+"],"+"机构撤销前状态["+orgDTO.getStateName()+"];");
		}
		String result = buffer.toString();
		result = result.substring(0,result.lastIndexOf(";"));
		currentAction.setResult(currentAction.getResourceName()+result);
	}

	/**
	 * Field name that marks a user's extended-info rows as secret keys; strValue holds the key
	 * name and clobValue holds the key itself.
	 */
	private static String FIELD_NAME_SECRET_KEY = "secretKey";

	@Override
	public List<ExtendedInfoEntity> getUserSecretKeys(String userGuid) {
		return extendedInfoDmn.getUserSecretKeysBySubjectIdentityAndFieldName(userGuid, FIELD_NAME_SECRET_KEY);
	}

	@Override
	public void addUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO) {
		if(StringUtils.isEmpty(extendedInfoDTO.getClobValue())){
			throw new BusinessException("秘钥不能为空！");
		}
		if(StringUtils.isEmpty(extendedInfoDTO.getStrValue())){
			throw new BusinessException("秘钥名称不能为空！");
		}
		ExtendedInfoEntity entity = new ExtendedInfoEntity();
		entity.setFieldName(FIELD_NAME_SECRET_KEY);
		entity.setSubjectIdentity(userGuid);
		entity.setStrValue(extendedInfoDTO.getStrValue());
		entity.setClobValue(extendedInfoDTO.getClobValue());
		if(StringUtil.isNotEmpty(extendedInfoDTO.getGuid())){
			entity.setGuid(extendedInfoDTO.getGuid());
		}
		extendedInfoDmn.save(entity);
	}

	@Override
	public void modifyUserSecretKeys(String userGuid, ExtendedInfoDTO extendedInfoDTO) {
		if(StringUtils.isEmpty(extendedInfoDTO.getClobValue())){
			throw new BusinessException("秘钥不能为空！");
		}
		if(StringUtils.isEmpty(extendedInfoDTO.getStrValue())){
			throw new BusinessException("秘钥名称不能为空！");
		}
		// Loads the row by the DTO's guid and replaces only name and key; field name and owner
		// stay as stored.
		ExtendedInfoEntity extendedInfoEntity  = (ExtendedInfoEntity)extendedInfoDmn.loadByGuid(extendedInfoDTO.getGuid());
		extendedInfoEntity.setStrValue(extendedInfoDTO.getStrValue());
		extendedInfoEntity.setClobValue(extendedInfoDTO.getClobValue());
		extendedInfoDmn.save(extendedInfoEntity);
	}

	@Override
	public void deleteUserSecretKeys(Collection<String> secretKeyGuids) {
		// A null or empty collection does nothing; otherwise each key is deleted one at a time.
		if(CollectionUtil.isNotEmpty(secretKeyGuids)) {
			for (String secretKeyGuid : secretKeyGuids) {
				extendedInfoDmn.deleteByGuid(secretKeyGuid);
			}
		}
	}

	@Override
	public ExtendedInfoDTO loadExtendedInfo(String secretKeyGuid) {
		// The key content is cleared before returning, so this view carries only the name and
		// metadata.
		ExtendedInfoDTO extendedInfoDTO = BeanHelper.copyProperties(extendedInfoDmn.loadByGuid(secretKeyGuid), ExtendedInfoDTO.class);
		extendedInfoDTO.setClobValue(null);
		return extendedInfoDTO;
	}

	@Override
	public List<ExtendedInfoDTO> getCurrentUsersecretKeys(String userGuid) {
		// Returns every extended-info row of the subject, not only secret keys.
		return extendedInfoDmn.getBySubjectIdentity(userGuid);
	}

	@Override
	public List<UserSecretKey> getUserSecretKeysByUserGuid(String userGuid) {
		// Pairs field name with clob value for every extended-info row of the user, whatever its
		// field name; the result is an empty list, never null, when there are none.
		List<ExtendedInfoDTO> extendedInfoDTOS = extendedInfoDmn.getBySubjectIdentity(userGuid);
		List<UserSecretKey> result = new ArrayList<UserSecretKey>();
		if(CollectionUtil.isNotEmpty(extendedInfoDTOS)){
			for(ExtendedInfoDTO etd: extendedInfoDTOS){
				result.add(new UserSecretKey(etd.getFieldName(),etd.getClobValue()));
			}
		}
		return result;
	}

    /**
     * Builds audit text only for the values that differ. Level marks are resolved to names through
     * dictionary type 1, and a mark with no entry stays null and prints as null. Example: in-staff
     * true to false with the level unchanged gives ,是否在编[是]修改为[否].
     */
    private String isinstaffAndLevelChangeToString(UserDTO userBeforeModify, UserDTO userAfterModify) {
        StringBuffer buffer = new StringBuffer();

	    String isinstaffBefore = userBeforeModify.getIsInStaff() ? "是" : "否";
	    String isinstaffAfter = userAfterModify.getIsInStaff() ? "是" : "否";
	    String levelBefore = null;
        String levelAfter = null;
        List<DictionaryEntity> dictionaryByType = DictionaryUtil.getDictionaryByType(DICTIONARY_TYPE_LEVEL);
	    for(DictionaryEntity de : dictionaryByType){
            if(StringUtils.equals(userBeforeModify.getLevel(),de.getMark())){
                levelBefore = de.getName();
            }
            if(StringUtils.equals(userAfterModify.getLevel(),de.getMark())){
                levelAfter = de.getName();
            }
        }

        if(!StringUtils.equals(isinstaffBefore,isinstaffAfter)){
            buffer.append(",是否在编[" + isinstaffBefore +  "]" + MIDDLE_WORD + "[" + isinstaffAfter +"]");
        }
        if(!StringUtils.equals(levelBefore,levelAfter)){
            buffer.append(",级别[" + levelBefore + "]"+ MIDDLE_WORD + "[" + levelAfter + "]" );
        }
        return buffer.toString();
    }

    /**
     * A new user always reports both values, in the form ,是否在编[是],级别[level name].
     */
    private String isinstaffAndLevelToString(UserDTO addedUser) {
        String isinstaff = addedUser.getIsInStaff() ? "是" : "否";
        String level = null;
        List<DictionaryEntity> dictionaryByType = DictionaryUtil.getDictionaryByType(DICTIONARY_TYPE_LEVEL);
        for(DictionaryEntity de : dictionaryByType){
            if(StringUtils.equals(addedUser.getLevel(),de.getMark())){
                level = de.getName();
            }
        }
        return ",是否在编[" + isinstaff + "]," + "级别[" + level +"]";
    }


	@Override
	public void userRecover(String userGuid) {
		User user = userDmn.loadByGuid(userGuid);
        user.setState(1);
        this.userDmn.save(user);
        userCollaborationSvc.add((JSONObject)JSON.toJSON(user));
	}

	/**
	 * Removes every station role the user holds in this org one role at a time, so the role
	 * memberships are cleaned up as well.
	 */
	private void removeStationRolesByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
		List<String> roleGuids = stationDmn.getRoleGuidsByOrgUser(orgGuid, userGuid);
		deleteStationRoles(orgGuid, userGuid, roleGuids);
	}

	@Override
	public void deleteStationRoles(String orgGuid, String userGuid, List<String> roleGuids) {
		if (CollectionUtil.isNotEmpty(roleGuids)) {
			for (String roleGuid : roleGuids) {
				removeRoleFromOrgUser(orgGuid, userGuid, roleGuid);
			}
		}
	}

	private void removeRoleFromOrgUser(String orgGuid, String userGuid, String roleGuid) {

		// A role membership can be backed by stations in several orgs, so the membership is
		// removed only once the last station linking this user to the role is gone.
		stationDmn.removeRoleFromOrgUser(orgGuid, userGuid, roleGuid);

		// 如果该用户已无其他岗位关联该角色，则将其从角色成员中清除
		boolean exist = stationDmn.existByRoleGuidAndUserGuid(roleGuid, userGuid);
		if (!exist) {
			roleMemberDmn.deleteMembersFromRole(roleGuid, Arrays.asList(userGuid));
		}

	}

	@Override
	public OrgUser addUserToOrg(String userGuid, String orgGuid) {
		return this.addUserToOrg(userGuid, orgGuid, false);
	}

	@Override
	public OrgUser addUserToOrg(OrgUser ou) {
		return this.addUserToOrg(ou.getUserGuid(), ou.getOrgGuid(), ou.getIsManager());
	}

	@Override
	public OrgUser addUserToOrg(String userGuid, String orgGuid, boolean isManager) {

		Org org = this.orgDmn.loadByGuid(orgGuid);
		return this.addUserToOrg(org, userGuid, isManager);

	}

	protected OrgUser addUserToOrg(Org org, String userGuid) {
		return this.addUserToOrg(org, userGuid, false);
	}

	@Override
	public OrgUser addUserToOrg(OrgUserEntity ou) {
		logger.debug("新增数据OrgUser=[{}]",JSON.toJSONString(ou));
		return this.addUserToOrg(ou.getUserGuid(), ou.getOrgGuid(), ou.getIsManager());
	}

	/**
	 * Core of all addUserToOrg overloads. It throws if the user already belongs to the org, so
	 * adding twice is an error, not a no-op. The user is loaded first so the message can name both
	 * sides. The link stores both ids and both guids and gets sort number 9999.
	 */
	protected OrgUser addUserToOrg(Org org, String userGuid, boolean isManager) {
		// 将用户加入机构中
		User user = userDmn.loadByGuid(userGuid);
		// 判断用户原本不属于该组织
		if (this.orgUserDmn.count(org.getGuid(), userGuid) > 0) {
			throw new BusinessException("用户【{0}】已经存在于机构【{1}】中，不能重复添加！", user.getUserName(), org.getFullName());
		}
		OrgUserEntity ou = new OrgUserEntity();
		ou.setOrgId(org.getId());
		ou.setOrgGuid(org.getGuid());
		ou.setUserId(user.getId());
		ou.setUserGuid(userGuid);
		ou.setIsManager(isManager);

		ou.setSortNo(9999);
		return this.orgUserDmn.save(ou);

	}

	@Override
	public void addUsersToOrg(String orgGuid, List<String> userGuids) {
		// Loads the org once for the whole batch; each user then passes the same duplicate check
		// as a single add.
		Org org = this.orgDmn.loadByGuid(orgGuid);
		for (String userGuid : userGuids) {
			this.addUserToOrg(org, userGuid);
		}
	}

	@Override
	public void addUsersToOrg(String orgGuid, List<String> userGuids, CurrentAction currentAction) {
		Org org = this.orgDmn.loadByGuid(orgGuid);
		StringBuffer buffer = new StringBuffer();
		for (String userGuid : userGuids) {
			this.addUserToOrg(org, userGuid);
			UserDTO userDTO = BeanHelper.copyProperties(userDmn.getByGuid(userGuid),UserDTO.class);
			buffer.append("["+userDTO.getUserName()+"]"+":"+"标识["+userGuid+"];");
		}
		String result = buffer.toString();
		// Entries are separated by semicolons, and the last one is cut off before the org name and
		// guid are prefixed.
		currentAction.setResult("向机构["+org.getShortName()+"]"+":"+"标识["+orgGuid+"]"+"中添加用户"+result.substring(0,result.lastIndexOf(";")));
	}

	/**
	 * Station roles are removed first, while the org-user link still exists, and then the link
	 * itself is deleted; always returns true.
	 */
	public boolean deleteOrgUser(String orgGuid, String userGuid) {
		removeStationRolesByOrgGuidAndUserGuid(orgGuid, userGuid);
		orgUserDmn.deleteByOrgGuidAndUserGuid(orgGuid, userGuid);
		return true;
	}

	@Override
	public void deleteUsersFromOrg(String orgGuid, List<String> userGuids) {
		for (String userGuid : userGuids) {
			deleteOrgUser(orgGuid, userGuid);
		}
	}

	@Override
	public void deleteUserFromOrgs(String userGuid) {
		// Removes the user from every org it belongs to, with the same station-role cleanup as
		// deleteOrgUser.
		List<OrgUser> ous = orgUserDmn.getByUserGuid(userGuid);
		for (OrgUser ou : ous) {
			deleteOrgUser(ou.getOrgGuid(), ou.getUserGuid());
		}
	}

	@Override
	public OrgUserDTO convertOrgUser2DTO(OrgUser orgUser) {
		OrgUserDTO dto = null;
		if (orgUser != null) {
			dto = BeanHelper.copyProperties(orgUser, OrgUserDTO.class);
			User user = userDmn.loadByGuid(dto.getUserGuid());
			dto.setUserName(user.getUserName());
			dto.setUserLoginName(user.getLoginName());
		}
		return dto;
	}

	@Override
	public List<OrgUserDTO> convertOrgUser2DTO(List<OrgUser> orgUsers) {
		List<OrgUserDTO> dtos = null;
		if (!CollectionUtils.isEmpty(orgUsers)) {
			dtos = new ArrayList<OrgUserDTO>();

			for (OrgUser orgUser : orgUsers) {
				dtos.add(convertOrgUser2DTO(orgUser));
			}
		}
		return dtos;
	}

	@Override
	public List<User> getUserByOrg(String orgGuid, int level) {
		List<String> orgGuids = new ArrayList<String>(Arrays.asList(orgGuid));


		if (level != 1) {
			List<Org> orgs = orgDmn.getChildren(orgGuid,
					level, 0, false);
			for (Org org : orgs) {
				orgGuids.add(org.getGuid());
			}
		}
		List<User> users = orgUserDmn.getUsersByOrgGuidInWithSort(orgGuids);
		BeanUtil.removeDuplicate(users);
		return users;
	}

	@Override
	public List<String> getUserGuidsByOrgIds(Collection<Integer> orgIds, int level, boolean excludeChildUnit) {
		List orgs = orgDmn.findByIds(orgIds);

		return getUserGuidsByOrg(
				BeanHelper.copyPropertyToList(orgs, String.class, "guid"), level, excludeChildUnit
		);
	}

	/**
	 * Collects user guids of the given orgs and, unless level is 1, of their children. With
	 * excludeChildUnit, each type-1 child adds its own children to a reject set, which is then
	 * subtracted from the children, so members of nested units are left out. The starting orgs are
	 * always kept. Guids are not deduplicated here, so a user in two of the orgs appears twice.
	 */
	public List<String> getUserGuidsByOrg(Collection<String> orgGuids, int level, boolean excludeChildUnit){

		List<Org> orgs = orgDmn.findByGuids(orgGuids);
		Set<Org> orgSet = new HashSet<Org>();
		Set<Org> childUnitChildren = new HashSet<Org>();
		if (level != 1) {
			for(Org org :orgs) {
				List<Org> children =  orgDmn.getChildren(org.getGuid(),
						level, 0, false);
				orgSet.addAll(children);
				if(excludeChildUnit && !CollectionUtils.isEmpty(children)) {
					// 扫描子机构,找出下级机构单位,并将单位的下级机构增加到拒绝名单中
					for(Org child:children) {
						if(child.getOrgType() == 1 && child.getGuid() != org.getGuid()) {
							childUnitChildren.addAll(orgDmn.getChildren(child.getGuid(), level, 0, true));
						}
					}
				}
			}
		}
		// 去掉自己的子机构单位的子机构
		orgSet.removeAll(childUnitChildren);
		orgs.addAll(orgSet);
		List<OrgUser> orgUsers = orgUserDmn
				.getByOrgGuidIn(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
		List<String> userGuids = new ArrayList<String>();
		for(OrgUser orgUser:orgUsers) {
			userGuids.add(orgUser.getUserGuid());
		}
		return userGuids;
	}

	@Override
	public List<User> getUsersByOrg(Collection<Integer> orgIds, int level, boolean excludeChildUnit) {
		List<String> userGuids = getUserGuidsByOrgIds(orgIds, level, excludeChildUnit);
		BeanUtil.removeDuplicate(userGuids);
		// The guids are deduplicated before loading, and the users come back sorted by sortNo and
		// then userName.
		return userDmn.findByGuids(userGuids, new Sort("sortNo", "userName"));
	}

	@Override
	public List<User> getUsersByOrgGuids(List<String> orgGuids) {
		// An empty list, or one whose first element is null, returns an empty list without
		// querying.
		if(CollectionUtils.isEmpty(orgGuids) || orgGuids.get(0) == null) {
			return new ArrayList<User>();
		}
		return orgUserDmn.getUsersByOrgGuidIn(orgGuids);
	}

	@Override
	public Page<User> pageUsersByOrgGuids(int pageIndex, int pageSize, List<String> orgGuids) {
		// pageIndex is 1-based: pageIndex 1 becomes page 0 of the PageRequest. An empty org list
		// returns an empty page with total 0.
		PageRequest page = new PageRequest(pageIndex -1, pageSize);
		if(CollectionUtils.isEmpty(orgGuids)) {
			return new PageImpl<User>(new ArrayList<User>(),page,0);
		}

		return orgUserDmn.pageUsersByOrgGuidIn(page, orgGuids);
	}

	@Override
	public List<Org> getOrgByUser(Integer userId,List<Integer> orgTypes) {

		User user = this.userDmn.loadById(userId);
		return getOrgByUser(user.getGuid(), orgTypes);
	}

	@Override
	public List<Org> getOrgByUser(String userGuid, List<Integer> orgTypes) {
		List<OrgUserEntity> orgUsers = orgUserDmn.getByUserGuid(userGuid);
		List<String> orgGuids = new ArrayList<String>();
		for (OrgUser ou : orgUsers) {
			orgGuids.add(ou.getOrgGuid());
		}

		return orgDmn.getOrgByGuids(orgGuids, orgTypes);
	}

	@Override
	public List<Role> getRolesByOrg(String orgGuid) {
		return orgRoleDmn.getRolesByOrg(orgGuid);
	}

	@Override
	public Page<Role> prepareRolesCanAddToOrg(Integer pageIndex, Integer pageSize, String searchContent,
			String orgGuid) {
		Pageable pageRequest = PageUtil.getPageable(pageIndex, pageSize);
		Page<Role> result = null;
		// The search variant is used only when searchContent is not blank.
		if (StringUtil.isBlank(searchContent)) {
			result = orgRoleDmn.getRolesCanAddToOrg(orgGuid, pageRequest);
		} else {
			result = orgRoleDmn.getRolesCanAddToOrg(orgGuid,searchContent,
				 pageRequest);
		}

		return result;
	}

	@Override
	public List<OrgRole> addStationRolesToOrg(String orgGuid, List<String> roleGuids) {
		// A blank org guid or an empty role list throws before anything is added; otherwise each
		// role is linked in order and the links are returned.
		if (StringUtil.isBlank(orgGuid)) {
			throw new BusinessException("机构的Guid为空，无法设置机构岗位角色关联");
		}
		if (CollectionUtil.isEmpty(roleGuids)) {
			throw new BusinessException("岗位角色的Guid为空，无法设置机构岗位角色关联");
		}
		List<OrgRole> orgRoles = new ArrayList<OrgRole>();
		for (String roleGuid : roleGuids) {
			orgRoles.add(orgRoleDmn.add(orgGuid, roleGuid));
		}
		return orgRoles;
	}

	@Override
	public void deleteStationRolesFromOrg(String orgGuid, List<String> roleGuids) {
		if (StringUtil.isBlank(orgGuid)) {
			throw new BusinessException("机构的Guid为空，无法设置机构岗位角色关联");
		}
		if (CollectionUtil.isEmpty(roleGuids)) {
			throw new BusinessException("岗位角色的Guid为空，无法设置机构岗位角色关联");
		}
		// Station rows for these roles in the org are removed together with the org-role links
		// themselves.
		stationDmn.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
		orgRoleDmn.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
	}

	@Override
	public void chanegOrgRoleSortNoUp(String orgGuid, String roleGuid) {
		// Resolves the org-role link and moves it one place, with orgRoleDmn as the sort scope;
		// the down variant below works the same way.
		OrgRoleEntity orgRole = orgRoleDmn.load(orgGuid, roleGuid);
		SortUtil.up(orgRole.getGuid(), orgRoleDmn);
	}

	@Override
	public void chanegOrgRoleSortNoDown(String orgGuid, String roleGuid) {
		OrgRoleEntity orgRole = orgRoleDmn.load(orgGuid, roleGuid);
		SortUtil.down(orgRole.getGuid(), orgRoleDmn);
	}

	@Override
	public List<OrgDTO> getRegionalDepartmentOfUser(String loginName) {
		User user = userDmn.loadUserByLoginName(loginName);
		Org mainBureau = orgDmn.getMainBureau();
		List<OrgDTO> result = new ArrayList<OrgDTO>();
		List<OrgUser> ous = orgUserDmn.getByUserGuid(user.getGuid());
		if (CollectionUtil.isNotEmpty(ous)) {
			for (OrgUser ou : ous) {
				List<Org> orgList = orgDmn.getParentOrgList(ou.getOrgGuid(),true);
				if (CollectionUtil.isNotEmpty(orgList)) {
					Iterator<Org> it = orgList.iterator();
					Org firstOrg = it.next();
					Org regional = firstOrg;
					if (StringUtil.equals(firstOrg.getGuid(), mainBureau.getGuid())) {
						if (it.hasNext()) {
							regional = it.next();
						}
					}
					result.add(BeanHelper.copyProperties(regional, OrgDTO.class));
				}
			}
		}

		return result;
	}

	@Override
	public OrgDTO addOrg(Org org,String parentGuid,String realmGuid) {
		if(StringUtil.isNotEmpty(parentGuid)){
			org.setParentGuid(parentGuid);
		}
		org = orgDmn.addOrg(org);
		if(StringUtil.isNotEmpty(realmGuid) && 1 == org.getOrgType()){
			realmOrgDmn.add(realmGuid,org.getGuid());
		}
		return BeanHelper.copyProperties(org,OrgDTO.class);
	}

	@Override
	public void changeOrgSortUp(String orgGuid, CurrentAction currentAction) {
		// The snapshot for the audit text is read before the move; the move swaps the org among
		// its siblings through commonOrgSortModifier.
		OrgDTO orgDTO = BeanHelper.copyProperties(orgDmn.getByGuid(orgGuid),OrgDTO.class);
		SortUtil.up(orgGuid,commonOrgSortModifier);
		currentAction.setResult("["+orgDTO.getShortName()+"]"+":"+"标识["+orgGuid+"]");
	}

	@Override
	public void changeOrgSortDown(String orgGuid, CurrentAction currentAction) {
		OrgDTO orgDTO = BeanHelper.copyProperties(orgDmn.getByGuid(orgGuid),OrgDTO.class);
		SortUtil.down(orgGuid,commonOrgSortModifier);
		currentAction.setResult("["+orgDTO.getShortName()+"]"+":"+"标识["+orgGuid+"]");
	}

	/**
	 * Direct children only (level 1) of the parent; used as the sibling scope for sorting.
	 */
	List<Org> getManageableDirectChildren(String parentGuid) {
		return orgDmn.getChildren(parentGuid, 1, 0, false);
	}

	@Override
	public List<Org> getOrgsByUserId(Integer userId) {
		User user = this.userDmn.loadById(userId);
		return getOrgsByUserGuid(user.getGuid());
	}

	@Override
	public List<Org> getOrgsByUserGuid(String userGuid) {
		List<OrgUserEntity> orgUsers = orgUserDmn.getByUserGuid(userGuid);
		List<String> orgGuids = new ArrayList<String>();
		for (OrgUser orgUser : orgUsers) {
			orgGuids.add(orgUser.getOrgGuid());
		}
		//查询用户所属的所有机构
		List<Org> orgs = orgDmn.findByBigGuids(orgGuids);
		//只保留状态为正常的机构
		for(int i=orgs.size()-1;i>-1;i--){
		    Org org = orgs.get(i);
            if(org.getState()!=1){
                orgs.remove(org);
            }
        }

		Set<Org> orgSet = new HashSet<Org>();
		for(Org org:orgs){
		    orgSet.add(org);
        }
		return new ArrayList<Org>(orgSet);
	}

	/**
	 * Walks up the parents, prepending each short name and a slash. Example: C under B under A
	 * gives A/B/C. Returns null for null input.
	 */
	private String getOrgShortNameChain(OrgDTO od) {
		String result=null;
		if(od!=null){
			StringBuffer sb = new StringBuffer(od.getShortName());
			Org o = od;
			do{
				o = orgDmn.getParentByGuid(o.getGuid());
				if(o != null){
					sb.insert(0, o.getShortName()+"/");
				}
			}while(o!=null);
			result = sb.toString();
		}
		return result;
	}

	@Override
	public List<Org> getUserUnit(Integer type, String loginName){
		List<Org> result = null;
		User user = userDmn.getUserByLoginName(loginName);
		List<Org> userOrgs = getOrgsByUserGuid(user.getGuid());
		if(1 == type) {
			result = userOrgs;
		}else {
			Set<Org> orgSet = new HashSet<Org>();
			Set<String> orgGuids = new HashSet<String>();
			for(Org org : userOrgs) {
				orgGuids.add(org.getGuid());
			}
			List<Org> allOrgs = orgDmn.listParent(orgGuids, true);
			for(Org org : allOrgs) {
				if(org.getTreeCode() != null) {
					if(0 == type) {
						if(org.getTreeCode().length() == 6) {
							orgSet.add(org);
						}
					}else {
						if(org.getOrgType() == 1) {
							orgSet.add(org);
						}
					}
				}
			}
			result = new ArrayList<Org>(orgSet);
		}

		return result;
	}

    @Override
    public List<Org> getUserOrg(Integer type, String loginName) {
        if(type == null) {
            type = 5;
        }
        List<Org> result = null;
        User user = userDmn.getUserByLoginName(loginName);
        List<Org> userOrgs = getOrgsByUserGuid(user.getGuid());
        List<Org> departments = BeanUtil.filterList(userOrgs, org->  2 == org.getOrgType());
        List<Org> unitList =  BeanUtil.filterList(userOrgs, org->  1 == org.getOrgType());
        Set<Org> orgSet = new HashSet<Org>();
        Set<String> orgGuids = new HashSet<String>();
        List<Org> allOrgs;
        switch (type) {
            case 0:
                for(Org org : userOrgs) {
                    orgGuids.add(org.getGuid());
                }
                allOrgs = orgDmn.listParent(orgGuids, true);
                for(Org org : allOrgs) {
                    if(org.getTreeCode() != null && org.getTreeCode().length() == 6) {
                        orgSet.add(org);
                    }
                }

                result = new ArrayList<Org>(orgSet);
                break;
            case 1:
                result = userOrgs;
                break;
            case 2:
                orgSet = new HashSet<Org>(unitList);
                for(Org org : userOrgs) {
                    orgGuids.add(org.getGuid());
                }
                allOrgs = orgDmn.listParent(orgGuids, true);
                for(Org org : allOrgs) {
                    if(org.getOrgType() == 1) {
                        orgSet.add(org);
                    }
                }
                result = new ArrayList<Org>(orgSet);
                break;
            case 3:
                result = departments;
                break;
            case 4:
                for(Org org : departments) {
                    orgGuids.add(org.getGuid());
                }
                allOrgs = orgDmn.listParent(orgGuids, true);
                for(Org org : allOrgs) {
                    if(org.getTreeCode() != null && org.getTreeCode().length() == 6) {
                        orgSet.add(org);
                    }
                }
                result = new ArrayList<Org>(orgSet);
                break;
            case 5:
                for(Org org : userOrgs) {
                    orgGuids.add(org.getGuid());
                }
                allOrgs = orgDmn.listParent(orgGuids, false);
                for(Org org : allOrgs) {
                    if(org.getTreeCode() != null && org.getTreeCode().length() == 3) {
                        orgSet.add(org);
                    }
                }
                result = new ArrayList<Org>(orgSet);
                break;
            default:
                break;
        }


        return result;
    }


	@Override
	public String getUserUnitNames(Integer type, String loginName) {
		List<Org> units = getUserUnit(type, loginName);
		String unitNames = "";
		int index = 0;
		for(Org org : units) {
			if(index == 0) {
				unitNames = org.getFullName();
			}else {
				unitNames = unitNames+","+org.getFullName();
			}
			index ++;
		}
		return unitNames;
	}

	@Override
	public String getUserUnitsName(Integer type, String loginName) {
		List<Org> units = getUserUnit(type, loginName);
		String unitNames = "";
		int index = 0;
		for(Org org : units) {
			if (index == 0) {
				unitNames = orgDmn.getUnit(org).getFullName();
				unitNames = unitNames + "," + org.getFullName();
			} else {
				unitNames = unitNames + ";" + orgDmn.getUnit(org).getFullName();
				unitNames = unitNames + "," + org.getFullName();
			}
			index ++;
		}
		return unitNames;
	}

	@Override
	public List<Org> getUserFirstUnitInUnit(Integer userId, Integer unitId) {
		String userGuid = userDmn.loadById(userId).getGuid();
		String unitGuid = null;
		if(unitId	 != null) {
			unitGuid = orgDmn.loadById(unitId).getGuid();
		}
		return getUserFirstUnitInUnit(userGuid, unitGuid);
	}

	/**
	 * With a unit guid, returns the ancestors equal to it, which is empty when the user is not
	 * under that unit; without one, returns just the first entry listParent gives.
	 */
	public List<Org> getUserFirstUnitInUnit(String userGuid, String unitGuid){
		List<OrgUserEntity> orgUsers = orgUserDmn.getByUserGuid(userGuid);
		List<String> orgGuids = new ArrayList<String>();
		for (OrgUser orgUser : orgUsers) {
			orgGuids.add(orgUser.getOrgGuid());
		}
		List<Org> parentOrgs = orgDmn.listParent(orgGuids, true);
		List<Org> units = new ArrayList<Org>();

		if(unitGuid != null) {
			for(Org org:parentOrgs) {
				if(StringUtils.equals(org.getGuid(), unitGuid)) {
					units.add(org);
				}
			}
		}else {
			units.add(parentOrgs.get(0));
		}

		return units;
	}

	@Override
	public List<Org> getUserDirectUnitInUnit(Integer userId, Integer unitId) {
		Org org = orgDmn.getOrg(unitId);
		User user = this.userDmn.getById(userId);
		return getUserDirectUnitInUnit(user.getGuid(), org.getGuid());
	}

	/**
	 * Returns those children of the unit, as listChildren gives them, that the user is a direct
	 * member of.
	 */
	public List<Org> getUserDirectUnitInUnit(String userGuid, String unitGuid) {
		List<Org> children = orgDmn.listChildren(Arrays.asList(unitGuid));
		List<Org> orgs = new ArrayList<Org>();
		Set<String> orgGuids = new HashSet<String>();
		List<OrgUserEntity> ous = orgUserDmn.getByUserGuid(userGuid);
		for(OrgUser ou : ous) {
			orgGuids.add(ou.getOrgGuid());
		}
		for(Org child : children) {
			if(orgGuids.contains(child.getGuid())) {
				orgs.add(child);
			}
		}

		return orgs;
	}

	@Override
	public List<Org> listUserUnit(String userGuid) {
		List<Org> units = new ArrayList<Org>();
		List<OrgUser> orgUsers = orgUserDmn.getByUserGuid(userGuid);
		List<String> orgGuids = new ArrayList<String>();
		for(OrgUser ou : orgUsers) {
			orgGuids.add(ou.getOrgGuid());
		}
		List<Org> orgs = orgDmn.listParent(orgGuids, true);
		for(Org org : orgs) {
			if(org.getOrgType() == 1) {
				units.add(org);
			}
		}
		return units;
	}

	@Override
	public Org getUserUnit(Integer userId) {
		return getUserUnit(userDmn.loadById(userId).getGuid());
	}

	@Override
	public Org getUserUnit(String userGuid) {
		// First unit from listUserUnit, or null when there is none.
		List<Org> orgs = listUserUnit(userGuid);
		return CollectionUtils.isEmpty(orgs) ? null : orgs.get(0);
	}

	@Override
	public List<TreeNodeDTO> getExtOrgTree(String realmGuid, Collection orgIdOrOrgGuids, int resultMode){

		List<String> orgGuids= null;
		if(orgIdOrOrgGuids != null){
			if(CollectionUtils.isEmpty(orgIdOrOrgGuids)){
				orgGuids = new ArrayList<String>();
			}else{
				if(orgIdOrOrgGuids.iterator().next() instanceof Integer){
					orgGuids = BeanHelper.copyPropertyToList(orgDmn.findByIds(orgIdOrOrgGuids), String.class, "guid");
				}else{
					orgGuids = new ArrayList<String>(orgIdOrOrgGuids);
				}
			}
		}
		List<TreeNodeDTO> userAndRoleWithOrg = new ArrayList();

		List orgs = null;
		// Without a realm, the scope is all orgs or the subtrees of the given orgs; with a realm,
		// it is all orgs of the realm or, for each given org, its children within realms.
		if(StringUtils.isEmpty(realmGuid)){
			if(CollectionUtils.isEmpty(orgGuids)) {
				orgs = new ArrayList<Org>(orgDmn.getAllOrg());
			}else {
				orgs = orgDmn.listChildren(orgGuids);
			}
		}else{
			if(CollectionUtils.isEmpty(orgGuids)) {
				orgs = orgDmn.getOrgsOfRealm(realmGuid, null, 0, 0, true);
			}else {
				orgs = new ArrayList<Org>();
				for(String orgGuid : orgGuids) {
					orgs.addAll(orgDmn.getOrgChildrenOfRealms(orgGuid, 0, 0, true));
				}
			}
		}
		orgs = BeanHelper.copyProperties(orgs, OrgDTO.class);
		for(Object object : orgs){
			Org org = (Org)object;
			// Requested roots lose their parent guid, so they appear as roots of the returned
			// tree.
			if(!CollectionUtils.isEmpty(orgGuids) &&  orgGuids.contains(org.getGuid())){
					org.setParentGuid(null);
			}
			TreeNodeDTO treeNode = TreeNodeDTOHelper.transformToTreeNode(org);
			userAndRoleWithOrg.add(treeNode);
		}


		List<Object[]> userList = null;
		List<Object[]> roleList = null;
		// Example: resultMode 3 queries both and hangs users under role nodes, resultMode 1 lists
		// users directly under orgs, and resultMode 2 gives roles only.
		boolean queryUser =(resultMode & 0x01) == 0x01;
		boolean queryRole =(resultMode & 0x02) == 0x02;
		boolean userBelongToRole = queryRole;
		List<String> queryOrgGuids = BeanHelper.copyPropertyToList(orgs, String.class,"guid");
		BeanUtil.removeDuplicate(queryOrgGuids);
		if(!CollectionUtils.isEmpty(queryOrgGuids)){
			List<TreeNodeDTO> roleDtos = new ArrayList<>();
			if(queryRole){
				roleList = orgRoleDmn.getOrgRoleExts(queryOrgGuids);
				if(CollectionUtil.isNotEmpty(roleList)){
					for(Object[] roleDto : roleList ){
						TreeNodeDTO treeNode = new TreeNodeDTO();
						// Role row columns are 0 id, 1 guid, 2 name, 3 object type, 4 parent org
						// id, 5 parent org guid, 6 sortNo (-1 when null), and 7 and 8 a second
						// guid and id kept in extStr and extInt.
						treeNode.setId(Integer.valueOf(roleDto[0].toString()));
						treeNode.setGuid(roleDto[1].toString());
						treeNode.setName(roleDto[2].toString());
						treeNode.setTreeNodeType("role");
						treeNode.setObjectType(Integer.valueOf(roleDto[3].toString()));
						treeNode.setParentId(Integer.valueOf(roleDto[4].toString()));
						treeNode.setParentGuid(roleDto[5].toString());
						treeNode.getExtMap().put("sortNo",roleDto[6] == null ? -1 : roleDto[6]);
						treeNode.setExtStr(roleDto[7].toString());
						treeNode.setExtInt(Integer.valueOf(roleDto[8].toString()));
						roleDtos.add(treeNode);
					}
					userAndRoleWithOrg.addAll(roleDtos);
				}

			}
			if(queryUser){
				if(userBelongToRole){
					// When users hang under roles, each role node swaps identities: the extStr and
					// extInt values become its guid and id, and the role's own guid and id move to
					// extStr and extInt. The nodes are already in the result list, so the swap
					// shows in the returned nodes too.
					List<String> roleGuids = new ArrayList<String>();
					for(TreeNodeDTO roleDto : roleDtos){
						String roleGuid = roleDto.getGuid();
						Integer  roleId = roleDto.getId();
						roleGuids.add(roleGuid);
						roleDto.setGuid(roleDto.getExtStr());
						roleDto.setId(roleDto.getExtInt());
						roleDto.setExtStr(roleGuid);
						roleDto.setExtInt(roleId);

					}
					if(CollectionUtil.isNotEmpty(roleGuids)){
						List<StationEntity> stations = stationDmn.findByOrgGuidInOrRoleGuidIn(queryOrgGuids,roleGuids);
						if(CollectionUtil.isNotEmpty(stations)){
							List<ExtStation> extStations = new ArrayList<>();
							List<TreeNodeDTO> roleUsers = new ArrayList<>();
							// Each station is attached to the first role node with the same org
							// guid and role guid; stations that match no node are dropped.
							for(Station station : stations){
								for(TreeNodeDTO roleDto : roleDtos){
									if(StringUtil.equals(roleDto.getParentGuid(), station.getOrgGuid())
											&& StringUtil.equals(roleDto.getExtStr(),station.getRoleGuid())){
										ExtStation extStation = new ExtStation();
										extStation.roleDto = roleDto;
										extStation.userGuid = station.getUserGuid();
										extStations.add(extStation);
										break;
									}
								}
							}
							if(CollectionUtil.isNotEmpty(extStations)){
								// Users are loaded in one query and matched back by guid, and a
								// station whose user is not found adds no node. Each user node
								// takes the role node's id as its parent id and the role node's
								// guid as its guid.
								List<User> users =  userDmn.findByGuids(BeanHelper.copyPropertyToList(extStations, String.class, "userGuid"));
								for(ExtStation extStation : extStations){
									User user = BeanUtil.find(users, "guid",extStation.userGuid);
									if(user != null){
										TreeNodeDTO treeNode = TreeNodeDTOHelper.transformToTreeNode(user,null);
										treeNode.setParentId(extStation.roleDto.getId());
										treeNode.setGuid(extStation.roleDto.getGuid());
										userAndRoleWithOrg.add(treeNode);
									}

								}
							}
						}
					}
				}else{
					// Org-user row columns are 0 id, 1 guid, 2 name, 3 extStr, 4 parent org id (0
					// when null), 5 parent org guid and 6 sortNo (-1 when null).
					userList = orgUserDmn.getOrgUserExts(queryOrgGuids);
					if(CollectionUtil.isNotEmpty(userList)){
						List<TreeNodeDTO> userDtos = new ArrayList<>();
						for(Object[] userDto : userList){
							TreeNodeDTO treeNode = new TreeNodeDTO();
							treeNode.setId(Integer.valueOf(userDto[0].toString()));
							treeNode.setGuid(userDto[1].toString());
							treeNode.setName(userDto[2].toString());
							treeNode.setExtStr(userDto[3].toString());
							treeNode.setParentId(userDto[4] == null ? 0 :  Integer.valueOf(userDto[4].toString()));
							treeNode.setParentGuid(userDto[5].toString());
							treeNode.getExtMap().put("sortNo",userDto[6] == null ? -1 : userDto[6]);
							treeNode.setTreeNodeType("user");
							userDtos.add(treeNode);
						}
						userAndRoleWithOrg.addAll(userDtos);
					}
				}

			}

		}
		return userAndRoleWithOrg;
	}

	/**
	 * Pairs a role node with the guid of a user stationed under it, collected first so that all
	 * users can be loaded in one query.
	 */
	class ExtStation{
		TreeNodeDTO roleDto;
		String userGuid;
	}

	@Override
	public List<Org> getOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes) {
		List<Org> orgs = null;
		if(!CollectionUtils.isEmpty(roleGuids)) {
			orgs = orgRoleDmn.getOrgByRoleGuidAndOrgTypes(roleGuids,orgTypes);
		}
		orgs = CollectionUtils.isEmpty(orgs)?new ArrayList<Org>():orgs;
		return orgs;
	}

	@Override
	public List<Org> getOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes) {
		String userGuid = null;
		if (userId != null) {
			User user = this.userDmn.getById(userId);
			if (user != null) {
				userGuid = user.getGuid();
			}
		}
		return getOrgByRolesAndUserGuid(roleGuids, userGuid, orgTypes);
	}

	@Override
	public List<Org> getOrgByRolesAndUserGuid(List<String> roleGuids, String userGuid, List<Integer> orgTypes) {
		List<Org> orgFromRoles = getOrgByRoles(roleGuids, orgTypes);
		if (userGuid == null) {
			return orgFromRoles;
		} else {

			List<Org> orgs = new ArrayList<Org>();
			List<Org> orgFromUser = getOrgByUser(userGuid, orgTypes);
			List<String> orgGuidFromUser = BeanHelper.copyPropertyToList(orgFromUser, String.class, "guid");
			for (Org org : orgFromRoles) {
				if (orgGuidFromUser.contains(org.getGuid())) {
					orgs.add(org);
				}
			}
			return orgs;
		}
	}

	@Deprecated
	@Override
    public List<Org> getOrgList(Integer type,String loginName) {
	    User user = userDmn.getUserByLoginName(loginName);
	    if (user == null) {
	        throw new BusinessException("没有找到用户登陆名为：{0}的用户。", loginName);
        }
        List<Org> orgs = this.getOrgsByUserGuid(user.getGuid());
        int queryType = type==null?0:type;
        Set<Org> orgResp = new HashSet<Org>();
        switch(queryType){
        case 0:
            for (Org org : orgs) {
                orgResp.add(orgDmn.getOrgRootUnit(org.getGuid()));
            }
            break;
        case 1:
            orgResp = new HashSet<Org>(orgs);
            break;
        case 2:
            for (Org org : orgs) {
                orgResp.add(orgDmn.getUintParentUnit(org.getGuid()));
            }
            break;
        // type 3、4 尚未实现
        case 3:
        case 4:
            break;
        default:
            break;
        }
        return new ArrayList<Org>(orgResp);
    }

	@Override
	public List<Org> getUserUnitInUnit(Integer type, Integer unitId, String loginName) {
		// unitId 未使用
		return getOrgList(type, loginName);
	}

	/**
	 * 分页获取可供添加进机构的用户
	 */
	@Override
	public Page<UserDTO> pageUsersCanAddToOrg(Integer pageIndex, Integer pageSize, Set<String> sortProperties,
			String direction, String orgGuid, String searchContent) {
		// Candidates are users of the org's realm who are not yet in the org; paging, sorting and
		// search are left to userDmn.pageUsersOfRealms.
		String realmGuid = orgDmn.getRealmGuidByOrgGuid(orgGuid);
		List<String> existedUserGuids = orgUserDmn.getUserGuidsByOrgGuid(orgGuid);
		return userDmn.pageUsersOfRealms(pageIndex, pageSize, sortProperties, direction, realmGuid, searchContent,
				existedUserGuids);
	}

    @Override
    public String orgUserModifyPrepare(String realmGuid){
        List<Org> orgs = orgDmn.getOrgsOfRealm(realmGuid, null, 0, 0, true);
		return "{\"orgs\":"+JSON.toJSONString(orgs, SerializerFeature.DisableCircularReferenceDetect)+"}";
    }

	@Override
	public void deleteOrgUsers(Collection<String> guids,CurrentAction currentAction) {
		StringBuffer buffer = new StringBuffer("");
		if(CollectionUtils.isNotEmpty(guids)){
		    List<OrgUserEntity> ous = this.orgUserDmn.findByGuids(guids);
		    if(CollectionUtils.isNotEmpty(ous)){
                for (OrgUserEntity ou : ous) {
                    this.removeStationRolesByOrgGuidAndUserGuid(ou.getOrgGuid(), ou.getUserGuid());
                    UserDTO userDTO = BeanHelper.copyProperties(userDmn.getByGuid(ou.getUserGuid()), UserDTO.class);
                    buffer.append("[" + userDTO.getUserName() + "]" + ":" + "标识[" + ou.getGuid() + "];");
                }
            }
            String orgName=null;
		    String orgGuid =null;
		    for(OrgUserEntity ou : ous){
                OrgDTO orgDTO = BeanHelper.copyProperties(orgDmn.getByGuid(ou.getOrgGuid()), OrgDTO.class);
                orgName = orgDTO.getShortName();
                orgGuid = orgDTO.getGuid();
                break;
            }
            String result = buffer.toString();
            result = result.substring(0,Math.max(0,result.lastIndexOf(";")));
			orgUserDmn.delete(ous);
			currentAction.setResult("从机构["+orgName+"]"+":"+"标识["+orgGuid+"]"+"中删除用户"+result);
		}
	}

	@Override
	public void deleteStationRoles(String roleGuid, List<String> userGuids){
		// Deletes the role's station rows for these users directly; unlike deleteStationRoles(org,
		// user, roles) it does not touch role memberships.
		this.stationDmn.deleteByRoleGuidAndUserGuidIn(roleGuid, userGuids);
	}

	@Override
	public void addUserToRealm(String userGuid, String realmGuid, List<String> orgGuids){
		userDmn.addUserToRealm(userGuid, realmGuid);
		if(CollectionUtils.isNotEmpty(orgGuids)){
			for(String orgGuid:orgGuids){
				this.addUserToOrg(userGuid, orgGuid);
			}
		}
	}

	@Override
	public void addUserToStationRole(String orgGuid, String userGuid, String roleGuid){
		// Adds only the station row, without the role membership and org-role link that
		// addStationRole also creates.
		stationDmn.addRoleToOrgUser(orgGuid, userGuid, roleGuid);
	}

	@Override
	public Page<OrgUser> prepareStationUserMember(Pageable pageable, String realmGuid, String roleGuid, String searchContent){
		return orgUserDmn.prepareStationUserMemberByPage(pageable, realmGuid, roleGuid, searchContent);
	}

	@Override
	public List<Role> getStationRolesByOrgUser(String orgGuid, String userGuid) {
		List<String> roleGuids = stationDmn.getRoleGuidsByOrgUser(orgGuid, userGuid);
		BeanUtil.removeDuplicate(roleGuids);
		return roleDmn.findByGuids(roleGuids, new Sort("sortNo"));
	}

	@Override
	public void addStationRole(String orgGuid, String userGuid, List<String> roleGuids){
		if(!CollectionUtils.isEmpty(roleGuids)){
			for(String roleGuid:roleGuids){
				this.addRoleToOrgUser(orgGuid, userGuid, roleGuid);
			}
		}
	}

	/**
	 * Creates the role membership (with 1 as the third argument), the org-role link and the
	 * station row, in that order.
	 */
	private void addRoleToOrgUser(String orgGuid, String userGuid, String roleGuid) {
		roleMemberDmn.add(roleGuid, userGuid, 1);
		orgRoleDmn.add(orgGuid, roleGuid);
		stationDmn.addRoleToOrgUser(orgGuid, userGuid, roleGuid);
	}

	@Override
	public Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid, String searchContent){

					Page<Role> roles = null;

					this.userDmn.loadByGuid(userGuid);
					// Offers roles of type 2 from the realm and leaves out the roles the user
					// already holds at this org, with or without a search term.
					List<String> existedRoleGuids = stationDmn.getRoleGuidsByOrgUser(orgGuid, userGuid);

				if(CollectionUtils.isEmpty(existedRoleGuids)){
					if(StringUtils.isEmpty(searchContent)) {
						roles = roleDmn.getTypesAndRealmGuid(pageable, realmGuid, 2);
					}else {
						roles = roleDmn.getTypesAndRealmGuid(pageable, realmGuid, 2,searchContent);
					}
				}else {
					if(StringUtils.isEmpty(searchContent)) {
						roles = roleDmn.getTypesAndRealmGuidAndGuidNotIn(pageable, realmGuid, 2,existedRoleGuids);
					}else {
						roles = roleDmn.getTypesAndRealmGuidAndGuidNotIn(pageable, realmGuid, 2,existedRoleGuids,searchContent);
					}
				}
				return roles;
	}

	@Override
	public List<SimpleUserDTO> getUsersWhitOutSendingAuthCode(){
		List<SimpleUserDTO> resp = new ArrayList<SimpleUserDTO>();
		// Users exempt from auth codes are marked by extended-info rows with field name
		// notSendAuthcode and boolean value true.
		List<ExtendedInfoEntity> extendedInfoEntities = extendedInfoDmn.getByFieldNameAndBooleanValue("notSendAuthcode", true);
		if(CollectionUtil.isNotEmpty(extendedInfoEntities)){
			List<User> users = userDmn.findByGuids(BeanHelper.copyPropertyToList(extendedInfoEntities, String.class, "subjectIdentity"));
			if(CollectionUtil.isNotEmpty(users)){
				resp.addAll(BeanHelper.copyProperties(users, SimpleUserDTO.class));
			}
		}
		return resp;
	}

	@Override
	public Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(
			Integer pageIndex, Integer pageSize, String condition, String realmGuid) {
		// Pages the realm's users and leaves out those already marked, so only users who can still
		// be exempted are offered; 1 is passed through to searchUser.
		List<String> excludeUserGuids = new ArrayList<String>();
		List<ExtendedInfoEntity> extendedInfoEntities = extendedInfoDmn.getByFieldNameAndBooleanValue("notSendAuthcode", true);
		if(CollectionUtil.isNotEmpty(extendedInfoEntities)){
			excludeUserGuids.addAll(BeanHelper.copyPropertyToList(extendedInfoEntities, String.class, "subjectIdentity"));
		}
		Page<User> users = userDmn.searchUser(pageIndex, pageSize, 1,		condition,Arrays.asList(realmGuid),excludeUserGuids);
		return BeanHelper.convertPage(users, SimpleUserDTO.class);
	}

	@Override
	public void disableAuthCode(List<String> userGuids){
		if(CollectionUtil.isNotEmpty(userGuids)){
			List<ExtendedInfoEntity> newExcludedUserFromAuthCode = new ArrayList<ExtendedInfoEntity>();
			for(String userGuid:userGuids){
				ExtendedInfoEntity extendedInfoEntity = new ExtendedInfoEntity();
				extendedInfoEntity.setBooleanValue(true);
				extendedInfoEntity.setFieldName("notSendAuthcode");
				extendedInfoEntity.setSubjectIdentity(userGuid);
				newExcludedUserFromAuthCode.add(extendedInfoEntity);
			}
			extendedInfoDmn.save(newExcludedUserFromAuthCode);
		}
	}

	@Override
	public void enableAuthCode(List<String> userGuids){
		if(CollectionUtil.isNotEmpty(userGuids)){
			// Deletes the marker rows of these users, which makes them receive auth codes again.
			extendedInfoDmn.deleteBySubjectIdentityInAndFieldName(userGuids, "notSendAuthcode");
		}
	}

	@Override
	public boolean ifNotSendLoginAuthcodeByLoginName(String loginName) {
		// True when at least one marker row exists for the user.
		User user=userDmn.loadUserByLoginName(loginName);
		List<ExtendedInfoEntity> conf= extendedInfoDmn.getByFieldNameAndBooleanValueAndSubjectIdentity("notSendAuthcode",true,user.getGuid());
		return CollectionUtil.isNotEmpty(conf);
	}

	@Override
	public List<Role> getRoleOfOrgByOrgId(Collection<Integer> orgIds) {
		List<String> orgGuids = null;
		if(CollectionUtil.isNotEmpty(orgIds)) {
			List orgs = this.orgDmn.findByIds(orgIds);
			orgGuids = BeanHelper.copyPropertyToList(orgs, String.class, "guid");
		}
		return this.getRoleOfOrg(orgGuids);
	}

	@Override
	public List<Role> getRoleOfOrg(Collection<String> orgGuids) {
		List<Role> roles = null;
		if(!CollectionUtils.isEmpty(orgGuids)) {
			roles = stationDmn.getRoleByOrgGuids(orgGuids);
		}
		roles = CollectionUtils.isEmpty(roles)?new ArrayList<Role>():roles;
		return roles;
	}

	@Override
	public List<TreeNodeDTO> getLazyTreeByOrgId(int orgId) {
		List<TreeNodeDTO> vos = new ArrayList<TreeNodeDTO>();
		Org org = this.orgDmn.loadById(orgId);
		List<Org> orgChildren = this.orgDmn.getChildren(org.getGuid(), 1, 2, false);
		for (Org child : orgChildren) {
			vos.add(this.convertOrg2LazyTree(child, null, null));
		}

		List<User> users = this.getUserByOrg(org.getGuid(), 1);
		for (User user : users) {
			vos.add(this.convertUser2LazyTreeVO(user, org));
		}

		return vos;
	}

	/**
	 * A node is open only when both counts are given and neither is positive; getLazyTreeByOrgId
	 * passes nulls, so its org nodes are always closed and expandable.
	 */
	TreeNodeDTO convertOrg2LazyTree(Org org, Long childOrgCount, Long childUserCount) {
		TreeNodeDTO vo = TreeNodeDTOHelper.transformToTreeNode(org);
		vo.getExtMap().put("type", "org");

		if (childOrgCount != null && childUserCount != null) {
			if (childOrgCount <= 0 && childUserCount <= 0) {
				vo.getExtMap().put("state", "open");
			} else {
				vo.getExtMap().put("state", "closed");
			}
		} else {
			vo.getExtMap().put("state", "closed");
		}
		vo.getExtMap().put("IconCls", "icon-org");
		return vo;
	}

	/**
	 * 将人员转换为懒加载树节点
	 * @param parentOrg 人员所属的机构
	 */
	private TreeNodeDTO convertUser2LazyTreeVO(User user, Org parentOrg) {
		// User nodes are always leaves: marked open and given the user icon.
		TreeNodeDTO vo = TreeNodeDTOHelper.transformToTreeNode(user, parentOrg);
		vo.getExtMap().put("state", "open");
		vo.getExtMap().put("IconCls", "icon-user");
		return vo;
	}

	@Override
	public List<User> getUsersByOrgId(Integer type, Integer organizationId) {
		Org org = this.orgDmn.loadById(organizationId);
		List<User> users = this.getUserByOrg(org.getGuid(), type);
		users = users==null? new ArrayList<User>():users;
		return users;
	}

	@Override
	public List<User> getUsersByUnitIdsRecursion(List<Integer> unitIds) {
		List<Org> children = orgDmn.listRelatedChildrenRecursion(unitIds);
		List<String> guids = new ArrayList<String>();
		for(Org org : children) {
			guids.add(org.getGuid());
		}
		Iterable<OrgUser> orgUsers = orgUserDmn.getByOrgGuidIn(guids);
		guids.clear();
		for(OrgUser ou : orgUsers) {
			guids.add(ou.getUserGuid());
		}
		return userDmn.findByGuids(guids);
	}

	@Override
	public List<User> listOrgUser(Collection<Integer> organIds) {
		List<Org> orgs = orgDmn.listChildrenByIds(organIds);
		List<String> orgGuids = new ArrayList<String>();
		for(Org ou : orgs) {
			orgGuids.add(ou.getGuid());
		}
		List<OrgUser> orgUsers = null;
		if(orgGuids.size() > 0) {
			orgUsers = orgUserDmn.getByOrgGuidIn(orgGuids);
		}
		orgGuids.clear();
		if(!CollectionUtils.isEmpty(orgUsers)) {
			for(OrgUser ou : orgUsers) {
				orgGuids.add(ou.getUserGuid());
			}
		}

		return userDmn.findByGuids(orgGuids);
	}

	@Override
	public List<Org> getUserUnits(Integer userId) {
		User user = userDmn.loadById(userId);
		return listUserUnit(user.getGuid());
	}
}
