/*
 * Returns the values of one definition, oldest id first.
 */
package com.melnelor.dasc.config.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.List;

public interface ConfigValueRepo extends BaseRepo<ConfigValueEntity> {
	List<ConfigValueEntity> findByDefinitionGuidOrderById(String definitionGuid);
}
