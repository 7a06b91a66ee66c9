/*
 * Read view of a stored config value and its remark.
 */
package com.melnelor.dasc.config.api;

public interface ConfigValue {
	String getValue();

	String getRemark();
}
