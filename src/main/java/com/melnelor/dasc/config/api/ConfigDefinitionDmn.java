/*
 * Domain contract for config definitions, adding a lookup of one definition by full mark.
 */
package com.melnelor.dasc.config.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.config.impl.jpa.ConfigDefinitionEntity;

public interface ConfigDefinitionDmn extends BaseDmn<ConfigDefinitionEntity> {
	ConfigDefinitionDTO getByFullMark(String fullMark);
}
