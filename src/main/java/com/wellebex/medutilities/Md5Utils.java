package com.wellebex.medutilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s (32 characters). Used for cache file names and
	 * the device token, so the result must stay stable. A null s gives null.
	 */
	public static String getStringKey(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking with 0xf after the shift drops the sign extension of negative bytes.
				// forDigit gives lower-case letters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5. This fallback is neither hex nor 32 characters
			// long.
			return String.valueOf(s.hashCode());
		}
	}
}
