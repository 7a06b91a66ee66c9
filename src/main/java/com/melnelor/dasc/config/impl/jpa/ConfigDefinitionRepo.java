/*
 * Single-definition lookup by full mark, returning null when no row matches.
 */
package com.melnelor.dasc.config.impl.jpa;

import com.melnelor.dasc.BaseRepo;

public interface ConfigDefinitionRepo extends BaseRepo<ConfigDefinitionEntity> {
	ConfigDefinitionEntity findByFullMark(String fullMark);
}
