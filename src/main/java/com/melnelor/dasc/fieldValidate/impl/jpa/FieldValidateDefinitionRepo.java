/*
 * Repository interface for FieldValidateDefinitionEntity rows that adds a lookup of all rules for
 * one entity name.
 */
package com.melnelor.dasc.fieldValidate.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.List;

public interface FieldValidateDefinitionRepo extends BaseRepo<FieldValidateDefinitionEntity> {
	List<FieldValidateDefinitionEntity> findByEntityName(String entityName);
}
