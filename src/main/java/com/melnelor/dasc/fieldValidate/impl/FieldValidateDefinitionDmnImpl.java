/*
 * Checks a bean against the regex definitions stored for an entity name and throws on the first
 * property that fails.
 */
package com.melnelor.dasc.fieldValidate.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionEntity;
import com.melnelor.dasc.fieldValidate.impl.jpa.FieldValidateDefinitionRepo;

import java.util.Collection;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FieldValidateDefinitionDmnImpl implements FieldValidateDefinitionDmn {
	@Autowired
	FieldValidateDefinitionRepo repo;

	@Override
	public void validate(Object bean, String entityName, Collection<String> fieldNames,
			Collection<String> excludedFields) {
		// A BeanWrapper reads properties by name, so each definition's field name must be a
		// readable property of the bean, or getPropertyValue throws.
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (FieldValidateDefinitionEntity definition : repo.findByEntityName(entityName)) {
			String field = definition.getFieldName();
			// A non-null but empty fieldNames selects no field at all.
			if ((fieldNames == null || fieldNames.contains(field)) && !excludedFields.contains(field)) {
				Object value = wrapper.getPropertyValue(field);
				// matches requires the whole text to fit the regex, and null values are skipped.
				// For example, regex \d{6} against postcode "12345" throws a message of
				// "[postcode]" followed by the remark.
				if (value != null && !value.toString().matches(definition.getRegex())) {
					throw new BusinessException("[{0}]{1}", field, definition.getRemark());
				}
			}
		}
	}
}
