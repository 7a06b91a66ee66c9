// Stand-in for the base framework's business exception (com.melnelor.bdf), which this product does not hold.
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

public class BusinessException extends RuntimeException {

	public BusinessException(String pattern, Object... args) {
		super(MessageFormat.format(pattern, args));
	}

	public BusinessException(Throwable cause, String pattern, Object... args) {
		super(MessageFormat.format(pattern, args), cause);
	}
}
