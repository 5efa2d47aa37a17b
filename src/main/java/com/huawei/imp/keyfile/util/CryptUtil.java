package com.huawei.imp.keyfile.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 说明：密钥文件的AES加密，所有窗口共用一个实例*/
public class CryptUtil {
	//128位AES密钥
	private static final byte[] KEY = "imp.keyfile.aes!".getBytes(StandardCharsets.UTF_8);

	/**
	 * Created eagerly; it has no instance fields, so one shared instance needs no locking.
	 */
	private static final CryptUtil INSTANCE = new CryptUtil();

	private CryptUtil() {
	}

	public static CryptUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the AES encryption of the content's UTF-8 bytes; the callers catch no checked
	 * exception, so a failure of javax.crypto is thrown unchecked.
	 */
	public byte[] encrypt_aes(String content) {
		try {
			// A new Cipher each call, so concurrent calls share no cipher state.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
