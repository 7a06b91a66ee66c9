/*
 * Contract for checking a bean's properties against the regex definitions stored for an entity.
 */
package com.melnelor.dasc.fieldValidate.api;

import java.util.Collection;

public interface FieldValidateDefinitionDmn {
	/** fieldNames 为空时校验实体定义的全部字段，excludedFields 除外 */
	void validate(Object bean, String entityName, Collection<String> fieldNames, Collection<String> excludedFields);
}
