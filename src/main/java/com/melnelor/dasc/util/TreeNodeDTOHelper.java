/*
 * Maps organisations and users into TreeNodeDTO nodes for tree views, marking each node's
 * treeNodeType as org or user.
 */
package com.melnelor.dasc.util;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.User;

public class TreeNodeDTOHelper {

	public static TreeNodeDTO transformToTreeNode(Org org) {
		TreeNodeDTO node = new TreeNodeDTO();
		node.setId(org.getId());
		node.setGuid(org.getGuid());
		node.setName(org.getShortName());
		node.setParentGuid(org.getParentGuid());
		node.setTreeNodeType("org");
		node.setObjectType(org.getOrgType());
		return node;
	}

	public static TreeNodeDTO transformToTreeNode(User user, Org parent) {
		TreeNodeDTO node = new TreeNodeDTO();
		node.setId(user.getId());
		node.setGuid(user.getGuid());
		node.setName(user.getUserName());
		// The user's login name is carried in extStr, since the node has no separate field for it.
		node.setExtStr(user.getLoginName());
		node.setTreeNodeType("user");
		// With a null parent, the user node is left without a parent id or parent guid.
		if (parent != null) {
			node.setParentId(parent.getId());
			node.setParentGuid(parent.getGuid());
		}
		return node;
	}
}
