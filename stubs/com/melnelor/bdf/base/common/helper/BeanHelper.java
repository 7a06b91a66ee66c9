// Stand-in for the base framework's bean helper (com.melnelor.bdf): copies properties between beans.
package com.melnelor.bdf.base.common.helper;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.DirectFieldAccessor;
import org.springframework.beans.PropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.domain.Page;

public class BeanHelper {

	public static <T> T copyProperties(Object source, Class<T> type) {
		if (source == null) {
			return null;
		}
		T target = BeanUtils.instantiateClass(type);
		BeanUtils.copyProperties(source, target);
		return target;
	}

	public static <T> List<T> copyProperties(List<?> sources, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object source : sources) {
			result.add(copyProperties(source, type));
		}
		return result;
	}

	/** Copies only the named properties. */
	public static void copyProperties(Object source, Object target, String[] properties) {
		BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(source);
		BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
		for (String property : properties) {
			if (from.isReadableProperty(property) && to.isWritableProperty(property)) {
				to.setPropertyValue(property, from.getPropertyValue(property));
			}
		}
	}

	public static <T> List<T> copyPropertyToList(Collection<?> beans, Class<T> type, String property) {
		List<T> result = new ArrayList<T>();
		for (Object bean : beans) {
			PropertyAccessor accessor = PropertyAccessorFactory.forBeanPropertyAccess(bean);
			if (!accessor.isReadableProperty(property)) {
				accessor = new DirectFieldAccessor(bean);
			}
			result.add(type.cast(accessor.getPropertyValue(property)));
		}
		return result;
	}

	public static void checkNullable(Object bean, String[] properties, String pattern) {
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (String property : properties) {
			Object value = wrapper.getPropertyValue(property);
			if (value == null || StringUtils.isBlank(value.toString())) {
				throw new BusinessException(pattern, property);
			}
		}
	}

	public static <T> Page<T> convertPage(Page<?> page, Class<T> type) {
		return page.map(source -> copyProperties(source, type));
	}
}
