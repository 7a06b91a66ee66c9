/*
 * Holds one RSA private key, parsed once at construction, and decrypts Base64 ciphertext with it
 * into UTF-8 text.
 */
package com.melnelor.dasc.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 用私钥（dasc.rsa.privateKey，Base64 编码的 PKCS#8）解密调用方以对应公钥加密的文本。
 */
@Component
public class RSAHelper {
	private final PrivateKey privateKey;

	RSAHelper(@Value("${dasc.rsa.privateKey}") String privateKey) throws GeneralSecurityException {
		// Bad Base64 or a bad key spec fails here, so the context fails to start rather than
		// failing at first decryption.
		this.privateKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
	}

	public String decryptToStringByPrivateKey(String encrypted) throws Exception {
		// A new Cipher per call means concurrent calls share no cipher state. PKCS#1 padding
		// limits each plaintext to the key size in bytes minus 11.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}
}
