/*
 * Lists a type's entries by sortNo, or fetches its first entry flagged as default.
 */
package com.melnelor.dasc.dictionary.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.List;

public interface DictionaryRepo extends BaseRepo<DictionaryEntity> {
	List<DictionaryEntity> findByTypeOrderBySortNo(String type);

	DictionaryEntity findFirstByTypeAndIsDefaultTrue(String type);
}
