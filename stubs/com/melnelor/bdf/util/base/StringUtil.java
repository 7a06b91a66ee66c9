// Stand-in for the base framework's string utility (com.melnelor.bdf): hands on to commons-lang3.
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public static boolean isBlank(CharSequence text) {
		return StringUtils.isBlank(text);
	}

	public static boolean isNotBlank(CharSequence text) {
		return StringUtils.isNotBlank(text);
	}

	public static boolean isEmpty(CharSequence text) {
		return StringUtils.isEmpty(text);
	}

	public static boolean isNotEmpty(CharSequence text) {
		return StringUtils.isNotEmpty(text);
	}

	public static boolean equals(CharSequence a, CharSequence b) {
		return StringUtils.equals(a, b);
	}
}
