/*
 * Domain contract returning every value saved for one config definition guid.
 */
package com.melnelor.dasc.config.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.config.impl.jpa.ConfigValueEntity;

import java.util.List;

public interface ConfigValueDmn extends BaseDmn<ConfigValueEntity> {
	List<ConfigValue> getByDefinitionGuid(String definitionGuid);
}
