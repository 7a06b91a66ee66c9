/*
 * Gives static access to dictionary entries. When Spring constructs the component, it stores the
 * repository in a static field that both static methods read.
 */
package com.melnelor.dasc.util;

import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryRepo;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 按类型读取数据字典；仓库在程序启动时注入。
 */
@Component
public class DictionaryUtil {
	/**
	 * This field is null until Spring creates the component, so calling either static method
	 * earlier throws NullPointerException.
	 */
	private static DictionaryRepo dictionaryRepo;

	DictionaryUtil(DictionaryRepo dictionaryRepo) {
		DictionaryUtil.dictionaryRepo = dictionaryRepo;
	}

	public static DictionaryEntity getDefaultDictionaryByType(String type) {
		return dictionaryRepo.findFirstByTypeAndIsDefaultTrue(type);
	}

	public static List<DictionaryEntity> getDictionaryByType(String type) {
		return dictionaryRepo.findByTypeOrderBySortNo(type);
	}
}
