/*
 * Lists the values saved for a config definition.
 */
package com.melnelor.dasc.config.impl;

import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.config.api.ConfigValue;
import com.melnelor.dasc.config.api.ConfigValueDmn;
import com.melnelor.dasc.config.impl.jpa.ConfigValueEntity;
import com.melnelor.dasc.config.impl.jpa.ConfigValueRepo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ConfigValueDmnImpl extends BaseDmnImpl<ConfigValueEntity, ConfigValueEntity, ConfigValueRepo>
		implements ConfigValueDmn {

	@Override
	public List<ConfigValue> getByDefinitionGuid(String definitionGuid) {
		// Ascending id order is what lets UserConfigSvcImpl treat the last element as the latest
		// value. The ArrayList copy widens the element type to ConfigValue.
		return new ArrayList<ConfigValue>(repo.findByDefinitionGuidOrderById(definitionGuid));
	}
}
