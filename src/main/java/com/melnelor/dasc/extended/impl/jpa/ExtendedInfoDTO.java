/*
 * Read copy of an extended field, without its boolean value.
 */
package com.melnelor.dasc.extended.impl.jpa;

import lombok.Data;

@Data
public class ExtendedInfoDTO {
	private String guid;
	private String fieldName;
	private String strValue;
	private String clobValue;
}
