/*
 * Each call hands over one person as a JSON object and returns nothing.
 */
package com.melnelor.dasc.account.api;

import com.alibaba.fastjson.JSONObject;

/**
 * 把人员的变化交给协同的外部系统。
 */
public interface UserCollaborationSvc {
	void add(JSONObject user);

	void modify(JSONObject user);

	void delete(JSONObject user);
}
