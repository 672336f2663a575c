/*
 * Computes an MD5 digest and formats bytes as two-digit hex, lowercase or uppercase, with an
 * optional separator after each byte.
 */
package com.bridetra.alone.ssp.ad;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	private Md5Util() {

	}

	/**
	 * Returns 32 hex characters, or an empty string if the MD5 algorithm is unavailable.
	 */
	public static String md5Hex(byte[] data, boolean toupper) {
		String hstr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(data);
			hstr = toHex(md.digest(), "", toupper);
		} catch (NoSuchAlgorithmException e) {
		}
		return hstr;
	}
	
	/**
	 * @param bytes  要转换的字节数组
	 * @param symbol  用户的分隔符号
	 * @param toupper 转换是否用大写
	 */
	public static String toHex(byte bytes[], String symbol, boolean toupper) {
		StringBuilder hash = new StringBuilder();
		for (byte b: bytes) { 
		// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff". A value like
		// 10 gives "a", which is padded to "0a". The separator is appended after every byte,
		// including the last.
		String hex = Integer.toHexString(b & 0xFF); 
			if  (toupper) {
				hex = hex.toUpperCase();
			}
			if (hex.length() == 1) { 
				hash.append('0'); 
			}
			hash.append(hex).append(symbol);
		}
		return hash.toString(); 
	}
}
