/*
 * Carries a config definition's guid, default value and remark to callers.
 */
package com.melnelor.dasc.config.api;

import lombok.Data;

@Data
public class ConfigDefinitionDTO {
	private String guid;
	private String defaultValue;
	private String remark;
}
