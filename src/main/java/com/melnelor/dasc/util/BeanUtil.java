/*
 * Reflective helpers over JavaBean properties built on Spring's BeanWrapper: lookup by property
 * value, order-keeping de-duplication, filtering, and audit strings. Both toChangeString forms get
 * their field list from DictionaryUtil, in the dictionary's sort order. Each entry's mark is the
 * property path and its name is the label. They therefore depend on Spring having set up
 * DictionaryUtil.
 */
package com.melnelor.dasc.util;

import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class BeanUtil {

	/** 属性 property 等于 value 的第一个对象 */
	public static <T> T find(Collection<T> beans, String property, Object value) {
		for (T bean : beans) {
			// Objects.equals lets a null value match a bean whose property is null. The first
			// match in iteration order wins, and an empty collection gives null.
			if (Objects.equals(PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(property), value)) {
				return bean;
			}
		}
		return null;
	}

	/** 原地去重，保留先后次序 */
	public static <T> void removeDuplicate(List<T> list) {
		// LinkedHashSet keeps the first of each group of equal elements by equals/hashCode, so [a,
		// b, a] becomes [a, b]. The list passed in must support clear and addAll.
		Collection<T> distinct = new LinkedHashSet<T>(list);
		list.clear();
		list.addAll(distinct);
	}

	public static <T> List<T> filterList(List<T> list, Predicate<T> predicate) {
		return list.stream().filter(predicate).collect(Collectors.toList());
	}

	/** 字典 dictType 中有名称的字段：名称[值]，以逗号相连 */
	public static String toChangeString(Object bean, String dictType) {
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		List<String> parts = new ArrayList<String>();
		for (DictionaryEntity label : DictionaryUtil.getDictionaryByType(dictType)) {
			// A null property prints as empty brackets, e.g. 手机号[]. A mark that names no readable
			// property makes getPropertyValue throw.
			parts.add(label.getName() + "[" + valueOf(wrapper, label.getMark()) + "]");
		}
		return String.join(",", parts);
	}

	/** 字典 dictType 中有名称且值有变化的字段：名称[原值]修改为[新值]，以逗号相连 */
	public static String toChangeString(Object before, Object after, String dictType) {
		BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(before);
		BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(after);
		List<String> parts = new ArrayList<String>();
		for (DictionaryEntity label : DictionaryUtil.getDictionaryByType(dictType)) {
			String old = valueOf(from, label.getMark());
			String now = valueOf(to, label.getMark());
			// Values are compared as strings, so null and an empty string count as unchanged. If
			// no field differs, the result is an empty string.
			if (!old.equals(now)) {
				parts.add(label.getName() + "[" + old + "]修改为[" + now + "]");
			}
		}
		return String.join(",", parts);
	}

	private static String valueOf(BeanWrapper wrapper, String property) {
		return Objects.toString(wrapper.getPropertyValue(property), "");
	}
}
