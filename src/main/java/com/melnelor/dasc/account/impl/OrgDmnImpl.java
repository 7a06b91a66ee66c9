/*
 * Keeps the org tree in one table, where each org's treeCode is its parent's treeCode plus three
 * digits. Ancestors and descendants are therefore found by prefix instead of by walking
 * parentGuid. Upward lookups build the ancestor codes from prefixes, and downward lookups fetch by
 * prefix and measure depth from code length. Realm lookups combine both with the realm-org links.
 * State changes update rows in place and never remove them.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.account.impl.jpa.RealmOrgEntity;
import com.melnelor.dasc.account.impl.jpa.RealmOrgRepo;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * 机构树：treeCode 每级3位，orgType 1 单位、2 部门，state 1 正常。
 */
@Service
public class OrgDmnImpl extends BaseDmnImpl<Org, OrgEntity, OrgRepo> implements OrgDmn {
	/**
	 * Realm-to-org links, read to find an org's realm or a realm's root orgs.
	 */
	@Autowired
	RealmOrgRepo realmOrgRepo;

	@Override
	public Org getOrg(Integer id) {
		return getById(id);
	}

	/** guid 为空时范围是整棵树，第1级即顶级机构 */
	@Override
	public List<Org> getChildren(String guid, int level, int orgType, boolean includeSelf) {
		// An empty prefix matches every treeCode; an unknown guid throws BusinessException.
		String treeCode = guid == null ? "" : loadByGuid(guid).getTreeCode();
		List<Org> children = new ArrayList<Org>();
		for (OrgEntity org : repo.findByTreeCodeStartingWithOrderBySortNoAscTreeCodeAsc(treeCode)) {
			// Counts the levels below the start org: start 001 and org 001002005 give (9 - 3) / 3
			// = 2, and the start org itself is depth 0.
			int depth = (org.getTreeCode().length() - treeCode.length()) / 3;
			// Depth 0 is kept only with includeSelf; level 0 or less means no depth limit, and
			// orgType 0 means any type.
			if ((depth > 0 || includeSelf) && (level <= 0 || depth <= level)
					&& (orgType == 0 || orgType == org.getOrgType())) {
				children.add(org);
			}
		}
		return children;
	}

	@Override
	public Org getOrgRootUnit(String guid) {
		// Ancestors come top-down, so the first unit found is the highest unit on the chain, the
		// org itself included; the result is null when no org on the chain is a unit.
		return firstUnit(getParentOrgList(guid, true));
	}

	@Override
	public Org getUintParentUnit(String guid) {
		return nearestUnit(guid, false);
	}

	@Override
	public Org getUnit(Org org) {
		return nearestUnit(org.getGuid(), true);
	}

	/**
	 * Reversing the top-down chain puts the nearest org first, so firstUnit returns the closest
	 * unit; getUintParentUnit leaves the org itself out, while getUnit counts it.
	 */
	private Org nearestUnit(String guid, boolean includeSelf) {
		List<Org> parents = getParentOrgList(guid, includeSelf);
		Collections.reverse(parents);
		return firstUnit(parents);
	}

	private Org firstUnit(List<Org> orgs) {
		for (Org org : orgs) {
			// orgType 1 marks a unit; every other type is passed over.
			if (org.getOrgType() == 1) {
				return org;
			}
		}
		return null;
	}

	/** 机构自身或最近的上级所关联的域 */
	@Override
	public String getRealmGuidByOrgGuid(String orgGuid) {
		// Guids of the org and all its ancestors, top-down.
		List<String> guids = BeanHelper.copyPropertyToList(getParentOrgList(orgGuid, true), String.class, "guid");
		Map<String, String> realms = new HashMap<String, String>();
		for (RealmOrgEntity link : realmOrgRepo.findByOrgGuidIn(guids)) {
			// If one org has several links, the last one read wins.
			realms.put(link.getOrgGuid(), link.getRealmGuid());
		}
		String realmGuid = null;
		for (String guid : guids) {
			// Walking top-down and overwriting keeps the deepest linked org's realm. With
			// A(001)→R1, B(001002)→R2 and the org at 001002005 unlinked, the result is R2; it is
			// null if no org on the chain is linked.
			realmGuid = realms.getOrDefault(guid, realmGuid);
		}
		return realmGuid;
	}

	@Override
	public List<Org> getOrgsOfRealm(String realmGuid, String parentGuid, int level, int orgType,
			boolean includeSelf) {
		// With no parentGuid, every org linked to the realm becomes a root.
		List<String> roots = parentGuid != null ? Collections.singletonList(parentGuid)
				: BeanHelper.copyPropertyToList(realmOrgRepo.findByRealmGuid(realmGuid), String.class, "orgGuid");
		// Nested roots return overlapping subtrees; the set keeps first-seen order and drops any
		// org equal to one already added.
		Set<Org> orgs = new LinkedHashSet<Org>();
		for (String root : roots) {
			orgs.addAll(getChildren(root, level, orgType, includeSelf));
		}
		return new ArrayList<Org>(orgs);
	}

	@Override
	public List<Org> getOrgChildrenOfRealms(String orgGuid, int level, int orgType, boolean includeSelf) {
		return getChildren(orgGuid, level, orgType, includeSelf);
	}

	@Override
	public void hangupOrg(String guid) {
		setState(guid, 2);
	}

	@Override
	public void orgRecover(String guid) {
		setState(guid, 1);
	}

	@Override
	public void deleteOrg(String guid, CurrentAction currentAction) {
		setState(guid, 3);
	}

	/**
	 * Only the state field changes; the row and its tree position stay.
	 */
	private void setState(String guid, int state) {
		// The cast holds because the repository stores OrgEntity; an unknown guid throws
		// BusinessException.
		OrgEntity org = (OrgEntity) loadByGuid(guid);
		org.setState(state);
		repo.save(org);
	}

	@Override
	public List<Org> findByBigGuids(Collection<String> guids) {
		List<Org> orgs = new ArrayList<Org>();
		// At most 1000 guids go into one query: 2500 guids give three queries of 1000, 1000 and
		// 500, and the results are joined in that order.
		for (List<String> part : ListUtils.partition(new ArrayList<String>(guids), 1000)) {
			orgs.addAll(findByGuids(part));
		}
		return orgs;
	}

	@Override
	public List<Org> getOrgByGuids(Collection<String> guids, Collection<Integer> orgTypes) {
		return new ArrayList<Org>(repo.findByGuidInAndOrgTypeIn(guids, orgTypes));
	}

	@Override
	public Org getMainBureau() {
		// Gives the first org with no parent, ordered by sortNo and then treeCode.
		return repo.findFirstByParentGuidIsNullOrderBySortNoAscTreeCodeAsc();
	}

	@Override
	public List<Org> getParentOrgList(String guid, boolean includeSelf) {
		// An unknown guid throws BusinessException.
		String treeCode = loadByGuid(guid).getTreeCode();
		List<String> treeCodes = new ArrayList<String>();
		// Builds the prefixes at every length step of 3. For 001002005 the loop yields 001 and
		// 001002, plus 001002005 with includeSelf. A top-level org without includeSelf yields
		// nothing.
		for (int end = 3; end < treeCode.length() || includeSelf && end == treeCode.length(); end += 3) {
			treeCodes.add(treeCode.substring(0, end));
		}
		// Sorting by treeCode puts shorter prefixes first, so the list runs from the top ancestor
		// down.
		return new ArrayList<Org>(repo.findByTreeCodeInOrderByTreeCode(treeCodes));
	}

	/** 放在上级（parentGuid）之下，treeCode 取同级最大者的下一个 */
	@Override
	public Org addOrg(Org org) {
		OrgEntity entity = BeanHelper.copyProperties(org, OrgEntity.class);
		// A top-level org has an empty parent code; an unknown parentGuid throws
		// BusinessException.
		String parentCode = org.getParentGuid() == null ? "" : loadByGuid(org.getParentGuid()).getTreeCode();
		OrgEntity last = repo.findFirstByParentGuidOrderByTreeCodeDesc(org.getParentGuid());
		// Takes the next sibling number from the last code's suffix: parent 001 and last sibling
		// 001004 give 004 + 1 = 5. With no siblings the number is 1, and a suffix that is not
		// digits makes parseInt throw.
		int next = last == null ? 1 : Integer.parseInt(last.getTreeCode().substring(parentCode.length())) + 1;
		// %03d pads to three digits, so 5 becomes 001005; each level holds three digits for
		// numbers up to 999.
		entity.setTreeCode(parentCode + String.format("%03d", next));
		if (entity.getState() == null) {
			entity.setState(1);
		}
		if (entity.getSortNo() == null) {
			// A new org with no sortNo takes its sibling number.
			entity.setSortNo(next);
		}
		return repo.save(entity);
	}

	@Override
	public Org getParentByGuid(String guid) {
		// Throws for an unknown guid, otherwise returns whatever getByGuid finds for the parent
		// guid.
		return getByGuid(loadByGuid(guid).getParentGuid());
	}

	/** 按 treeCode 自上而下，不重复 */
	@Override
	public List<Org> listParent(Collection<String> guids, boolean includeSelf) {
		// Orders and removes duplicates by treeCode, so an ancestor shared by several guids
		// appears once and parents come before children.
		Set<Org> parents = new TreeSet<Org>(Comparator.comparing(Org::getTreeCode));
		for (String guid : guids) {
			parents.addAll(getParentOrgList(guid, includeSelf));
		}
		return new ArrayList<Org>(parents);
	}

	@Override
	public List<Org> listChildren(Collection<String> guids) {
		Set<Org> children = new LinkedHashSet<Org>();
		for (String guid : guids) {
			// Each guid contributes itself and every descendant, at any depth and of any type.
			children.addAll(getChildren(guid, 0, 0, true));
		}
		return new ArrayList<Org>(children);
	}

	@Override
	public List<Org> getAllOrg() {
		// Sorting by treeCode places each org after its parent.
		return new ArrayList<Org>(repo.findAll(Sort.by("treeCode")));
	}

	@Override
	public List<Org> listRelatedChildrenRecursion(Collection<Integer> unitIds) {
		return listChildrenByIds(unitIds);
	}

	@Override
	public List<Org> listChildrenByIds(Collection<Integer> ids) {
		// Ids that are not found are dropped by findAllById; the rest become guids for
		// listChildren.
		return listChildren(BeanHelper.copyPropertyToList(findByIds(ids), String.class, "guid"));
	}
}
