// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: cache file names.
package com.lidroid.xutils.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileNameGenerator {

	/** The MD5 of the key (UTF-8) as 32 lower-case hex digits. */
	public String generate(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
