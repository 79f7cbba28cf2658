package com.obvizo.v2.utils;

import com.obvizo.v2.GBApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and the token decryption used at start-up.
 */
public final class CryptoHelper {
	private static final String TAG = CryptoHelper.class.getSimpleName();

	private static final String TOKEN_CIPHER = "AES/ECB/PKCS5Padding";

	private CryptoHelper() {
	}

	/**
	 * @return the lower-case hexadecimal MD5 of the UTF-8 bytes of text (32 characters), null
	 * for a null text. DiskCache names its files this way.
	 */
	public static String toMD5(String text) {
		if (text == null) {
			return null;
		}
		// UTF-8 is fixed so the hash, and with it the DiskCache file names, does not depend on the
		// device's default charset.
		return toHex(md5Bytes(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Same as toMD5; used to sign API calls.
	 */
	public static String md5(String text) {
		return toMD5(text);
	}

	/**
	 * Decrypts the token sent by /apiv3/getToken: AES/ECB/PKCS5Padding whose key is the 16 raw
	 * bytes of the MD5 of the API secret (GBApplication.getApiSecretKey()).
	 *
	 * @return the clear text ("login|password"), or an empty string when the data is missing or
	 * cannot be decrypted, so the caller treats it as a malformed token and may retry.
	 */
	public static String decrypt(byte[] data) {
		String result = "";
		if (data == null || data.length == 0) {
			GBLog.w(TAG, "Nothing to decrypt");
		}
		else {
			try {
				String secret = GBApplication.getApiSecretKey();
				// The MD5 digest is 16 bytes, which makes it an AES-128 key.
				byte[] key = md5Bytes((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8));
				Cipher cipher = Cipher.getInstance(TOKEN_CIPHER);
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
				// doFinal checks the PKCS5 padding. A wrong key or damaged data normally throws
				// here and ends in the empty result.
				result = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
			}
			catch (Exception e) {
				GBLog.e(TAG, "Decryption failed", e);
				result = "";
			}
		}
		return result;
	}

	private static byte[] md5Bytes(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		}
		catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime provides MD5
			throw new IllegalStateException("MD5 unavailable", e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two lower-case digits, high half first; & 0xF drops the sign of
			// negative bytes. Example: byte -1 gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
