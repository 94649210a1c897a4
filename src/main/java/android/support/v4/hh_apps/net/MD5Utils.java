package android.support.v4.hh_apps.net;

import java.security.MessageDigest;

public class MD5Utils {
	/**
	 * The lower-case hex MD5 of the string's UTF-8 bytes, used as a cache file name.
	 */
	public static String toMD5(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
