/*
 * Encrypts a string to AES bytes under a text key and decrypts such bytes back to a string,
 * building a new Cipher from the key's UTF-8 bytes on every call, so calls and threads share no
 * cipher state.
 */
package com.xs.zybce.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the connections' frames; a 16-character key gives AES-128.
 * The Base64 step around it is the connection's.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key's UTF-8 bytes are the AES key as they are, so their length must be 16, 24 or 32,
		// or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}

	public byte[] encrypt(String key, String text) throws Exception {
		return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
	}

	public String decrypt(String key, byte[] data) throws Exception {
		return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}
}
