package com.valvotra.benteacher.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码，交给android.util.Base64
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(String str) throws UnsupportedEncodingException {
		return android.util.Base64.decode(str.getBytes("UTF-8"), android.util.Base64.DEFAULT);
	}
}
