/*
 * Reads typed account settings. Each getter looks up a definition by its full mark and takes the
 * most recently saved value for it, or the definition's default when none is saved. It then parses
 * that string into the type the caller needs.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.UserConfigSvc;
import com.melnelor.dasc.config.api.ConfigDefinitionDTO;
import com.melnelor.dasc.config.api.ConfigDefinitionDmn;
import com.melnelor.dasc.config.api.ConfigValue;
import com.melnelor.dasc.config.api.ConfigValueDmn;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserConfigSvcImpl implements UserConfigSvc {
	@Autowired
	ConfigDefinitionDmn configDefinitionDmn;
	@Autowired
	ConfigValueDmn configValueDmn;

	/** 最后设定的值，没有时为定义的默认值 */
	String getValue(String fullMark) {
		ConfigDefinitionDTO definition = configDefinitionDmn.getByFullMark(fullMark);
		String value = definition.getDefaultValue();
		// Values come in ascending id order, so each pass overwrites the previous one and the
		// highest id wins: default "90" with values "60" (id 3) and "30" (id 8) yields "30".
		for (ConfigValue configValue : configValueDmn.getByDefinitionGuid(definition.getGuid())) {
			value = configValue.getValue();
		}
		return value;
	}

	@Override
	public int getPasswordNotRepeatTime() {
		// Integer.parseInt throws NumberFormatException when the stored text is null or not an
		// integer.
		return Integer.parseInt(getValue("dasc.password.notRepeatTime"));
	}

	@Override
	public boolean getPasswordComplexityCheck() {
		// Boolean.parseBoolean yields true only for "true" in any case; null or any other text
		// gives false.
		return Boolean.parseBoolean(getValue("dasc.password.complexityCheck"));
	}

	@Override
	public String getPasswordComplexityRule() {
		return getValue(AccountSvcImpl.PASSWORD_COMPLEXITY_RULE_MARK);
	}

	@Override
	public Integer getPasswordExpiredPeriod() {
		return Integer.valueOf(getValue("dasc.password.expiredPeriod"));
	}

	@Override
	public boolean getMobilephoneMustUnique() {
		return Boolean.parseBoolean(getValue("dasc.user.mobilephoneMustUnique"));
	}

	@Override
	public boolean getIfDimissionDeleteRelation() {
		return Boolean.parseBoolean(getValue("dasc.user.dimissionDeleteRelation"));
	}
}
