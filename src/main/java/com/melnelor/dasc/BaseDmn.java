/*
 * Generic contract for one domain type's store: single lookups by guid or by id, batch finds, save
 * and deletes, plus an entity name used in messages.
 */
package com.melnelor.dasc;

import java.util.Collection;
import java.util.List;

/**
 * 各领域对象共有的存取：load* 找不到时抛出 BusinessException，get* 返回 null。
 */
public interface BaseDmn<T> {
	T loadByGuid(String guid);

	T getByGuid(String guid);

	T loadById(Integer id);

	T getById(Integer id);

	T save(T bean);

	List<T> findByGuids(Collection<String> guids);

	List<T> findByIds(Collection<Integer> ids);

	void delete(Collection<? extends T> beans);

	void deleteByGuid(String guid);

	String getEntityName();
}
