// Stand-in for the base framework's encryption helper (com.melnelor.bdf): MD5 digests and a deterministic AES cipher.
package com.melnelor.bdf.base.common.helper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.util.DigestUtils;

public class EncryptHelper {

	private static final SecretKeySpec KEY = new SecretKeySpec(
			DigestUtils.md5Digest("dasc-stub-key".getBytes(StandardCharsets.UTF_8)), "AES");

	public static String md5(String text) {
		return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
