/*
 * Pairs a scope lookup with a save so callers can renumber siblings.
 */
package com.melnelor.dasc;

import java.util.List;

/**
 * 排序范围：identity 所在的、按 sortNo 排好的同级对象，及其 sortNo 变化后的保存。
 */
public interface SortModifier<T> {
	List<T> getEntityInScope(String identity);

	T save(T entity);
}
