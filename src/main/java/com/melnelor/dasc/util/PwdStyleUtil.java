/*
 * Reports whether passwords are stored as MD5. The setting defaults to MD5 and is compared
 * ignoring case, so md5 also qualifies.
 */
package com.melnelor.dasc.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 密码的保存方式（dasc.password.style）：MD5 摘要，或对称加密。
 */
@Component
public class PwdStyleUtil {
	@Value("${dasc.password.style:MD5}")
	String style;

	public boolean isPwdStyleMD5() {
		return "MD5".equalsIgnoreCase(style);
	}
}
