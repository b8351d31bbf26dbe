/*
 * Turns strings into DES/ECB/PKCS5 cipher text and back: text, then UTF-8, then cipher, then
 * Base64, and the reverse.
 */
package com.lib.drcomws.dial.Tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with an 8-byte key; the cipher text is Base64, so the settings files stay text.
 */
public class DES_Tool {
	/**
	 * Padding rounds up to 8 bytes, so a 10-byte text gives 16 cipher bytes and 24 Base64
	 * characters. ECB has no IV, so the same text and key always give the same output.
	 */
	public static String encode(String key, String text) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Base64.DEFAULT also accepts wrapped input. A wrong key usually fails the padding check in
	 * doFinal and throws.
	 */
	public static String decodeValue(String key, String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A new Cipher on each call, so calls share no cipher state.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key and throws if there are fewer.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
