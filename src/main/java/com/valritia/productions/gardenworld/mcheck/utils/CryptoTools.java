/*
 * Encrypts a string with DES under a fixed key built into the class, in ECB mode with PKCS5
 * padding, and returns the cipher bytes as single-line Base64.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具：密码、授权码以 DES 加密后 Base64 编码传输
 */
public class CryptoTools {

	/** DES 密钥，8 字节 */
	private static final byte[] DES_KEY = { 'g', 'w', 'M', 'c', 'h', 'k', '@', '8' };

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	/**
	 * DES/ECB/PKCS5Padding 加密 UTF-8 字节，结果 Base64（不换行）
	 */
	public static String encode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
		// PKCS5 padding always adds at least one byte and rounds up to whole 8-byte blocks: 5
		// input bytes become 8 cipher bytes and 8 become 16, which give 12 and 24 Base64
		// characters.
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
