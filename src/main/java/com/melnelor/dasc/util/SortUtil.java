/*
 * up and down both delegate to move with a step of -1 or 1. move works on a copy of the scope list
 * from the SortModifier and saves back only the entities whose sortNo changes.
 */
package com.melnelor.dasc.util;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.SortModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * 与排序范围中前一个或后一个对象交换位置，范围内的 sortNo 依次重排为 1, 2, ...
 */
public class SortUtil {

	public static <T> void up(String identity, SortModifier<T> modifier) {
		move(identity, modifier, -1);
	}

	public static <T> void down(String identity, SortModifier<T> modifier) {
		move(identity, modifier, 1);
	}

	private static <T> void move(String identity, SortModifier<T> modifier, int step) {
		List<T> scope = new ArrayList<T>(modifier.getEntityInScope(identity));
		int index = BeanHelper.copyPropertyToList(scope, String.class, "guid").indexOf(identity);
		// Moving the first entry up or the last one down returns at once and saves nothing.
		if (index + step < 0 || index + step >= scope.size()) {
			return;
		}
		Collections.swap(scope, index, index + step);
		for (int i = 0; i < scope.size(); i++) {
			BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(scope.get(i));
			// Example: scope A(1), B(2), C(3) with down(A) gives B, A, C. B and A are saved with 1
			// and 2, while C keeps 3 and is not saved. A null sortNo always counts as different.
			if (!Integer.valueOf(i + 1).equals(bean.getPropertyValue("sortNo"))) {
				bean.setPropertyValue("sortNo", i + 1);
				modifier.save(scope.get(i));
			}
		}
	}
}
