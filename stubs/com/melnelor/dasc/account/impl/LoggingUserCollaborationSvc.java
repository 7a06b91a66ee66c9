// Stand-in for the outside systems that collaborate on users: it logs each change it would hand on to them.
package com.melnelor.dasc.account.impl;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dasc.account.api.UserCollaborationSvc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LoggingUserCollaborationSvc implements UserCollaborationSvc {
	Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public void add(JSONObject user) {
		logger.info("collaboration add {}", user.get("loginName"));
	}

	@Override
	public void modify(JSONObject user) {
		logger.info("collaboration modify {}", user.get("loginName"));
	}

	@Override
	public void delete(JSONObject user) {
		logger.info("collaboration delete {}", user.get("loginName"));
	}
}
