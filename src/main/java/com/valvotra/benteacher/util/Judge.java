package com.valvotra.benteacher.util;

/**
 * 输入校验
 */
public class Judge {

	/**
	 * A mainland mobile number: 11 digits, "1" then 3 to 9, e.g. "13800138000".
	 */
	public static boolean isMobile(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}
}
