/*
 * Handles the org-user links behind OrgUserDmn. Queries on links go to OrgUserRepo, while user
 * lists and pages for a set of orgs come from UserRepo. Station candidates are found in two steps.
 * First every org in the realm is collected through OrgDmn. Then those org guids, the role guid
 * and a LIKE pattern go to one repository query.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.OrgUserRepo;
import com.melnelor.dasc.account.impl.jpa.UserRepo;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("unchecked")
public class OrgUserDmnImpl extends BaseDmnImpl<OrgUserEntity, OrgUserEntity, OrgUserRepo> implements OrgUserDmn {
	@Autowired
	UserRepo userRepo;
	@Autowired
	OrgDmn orgDmn;

	@Override
	public <T extends OrgUser> List<T> getByUserGuid(String userGuid) {
		return (List<T>) repo.findByUserGuid(userGuid);
	}

	@Override
	public <T extends OrgUser> List<T> getByOrgGuidIn(Collection<String> orgGuids) {
		return (List<T>) repo.findByOrgGuidIn(orgGuids);
	}

	@Override
	public long count(String orgGuid, String userGuid) {
		return repo.countByOrgGuidAndUserGuid(orgGuid, userGuid);
	}

	@Override
	public List<String> getUserGuidsByOrgGuid(String orgGuid) {
		// Reuses the multi-org query with a one-element set and keeps only each link's userGuid.
		return BeanHelper.copyPropertyToList(repo.findByOrgGuidIn(Collections.singleton(orgGuid)), String.class,
				"userGuid");
	}

	@Override
	public void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid) {
		repo.deleteByOrgGuidAndUserGuid(orgGuid, userGuid);
	}

	@Override
	public List<User> getUsersByOrgGuidIn(Collection<String> orgGuids) {
		// Same query as the sorted variant, but with no ordering.
		return new ArrayList<User>(userRepo.findInOrgs(orgGuids, Sort.unsorted()));
	}

	@Override
	public List<User> getUsersByOrgGuidInWithSort(Collection<String> orgGuids) {
		// Ordered by sortNo, with userName breaking ties.
		return new ArrayList<User>(userRepo.findInOrgs(orgGuids, Sort.by("sortNo", "userName")));
	}

	@Override
	public Page<User> pageUsersByOrgGuidIn(Pageable pageable, Collection<String> orgGuids) {
		// The mapping is only a cast, so the page holds the same objects typed as User.
		return userRepo.findInOrgs(orgGuids, pageable).map(User.class::cast);
	}

	/** 域内机构中尚未担任该岗位角色的成员，按姓名或登录名搜索 */
	@Override
	public Page<OrgUser> prepareStationUserMemberByPage(Pageable pageable, String realmGuid, String roleGuid,
			String searchContent) {
		// Takes every org of the realm, at every depth and of every type, roots included.
		List<String> orgGuids = BeanHelper.copyPropertyToList(orgDmn.getOrgsOfRealm(realmGuid, null, 0, 0, true),
				String.class, "guid");
		// searchContent is wrapped as a contains pattern: "li" becomes %li%, and null becomes %%,
		// which matches everything.
		return repo.findStationCandidates(orgGuids, roleGuid, "%" + StringUtils.defaultString(searchContent) + "%",
				pageable).map(OrgUser.class::cast);
	}

	@Override
	public List<Object[]> getOrgUserExts(Collection<String> orgGuids) {
		return repo.findExts(orgGuids);
	}
}
