/*
 * Turns a page number counted from 1 into a Spring Data Pageable, so page 1 becomes page 0.
 */
package com.melnelor.dasc.util;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public class PageUtil {

	/** pageIndex 从1开始 */
	public static Pageable getPageable(Integer pageIndex, Integer pageSize) {
		return PageRequest.of(pageIndex - 1, pageSize);
	}
}
