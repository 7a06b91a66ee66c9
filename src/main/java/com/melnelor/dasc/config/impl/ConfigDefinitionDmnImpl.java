/*
 * Resolves a config definition by its full mark and hands back a DTO instead of the entity.
 */
package com.melnelor.dasc.config.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.config.api.ConfigDefinitionDTO;
import com.melnelor.dasc.config.api.ConfigDefinitionDmn;
import com.melnelor.dasc.config.impl.jpa.ConfigDefinitionEntity;
import com.melnelor.dasc.config.impl.jpa.ConfigDefinitionRepo;

import org.springframework.stereotype.Service;

@Service
public class ConfigDefinitionDmnImpl
		extends BaseDmnImpl<ConfigDefinitionEntity, ConfigDefinitionEntity, ConfigDefinitionRepo>
		implements ConfigDefinitionDmn {

	@Override
	public ConfigDefinitionDTO getByFullMark(String fullMark) {
		// The entity's matching properties are copied into a new DTO, so callers never hold the
		// JPA entity; the DTO has no fullMark field.
		return BeanHelper.copyProperties(repo.findByFullMark(fullMark), ConfigDefinitionDTO.class);
	}
}
