/*
 * Validates strings against fixed regular expressions; each check returns false for null and for
 * the empty string.
 */
package com.elmera.ewater.utils;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class VerifyUtils {

	/** 大陆11位手机号 */
	public static boolean checkMobile(String str) {
		// A 1, then a digit from 3 to 9, then nine more digits: eleven digits in all.
		return matches("^1[3-9]\\d{9}$", str);
	}

	/** 全为汉字 */
	public static boolean checkHZ(String str) {
		return matches("^[\\u4e00-\\u9fa5]+$", str);
	}

	/** 全为英文字母 */
	public static boolean checkEN(String str) {
		return matches("^[a-zA-Z]+$", str);
	}

	/** 全为数字 */
	public static boolean checkNum(String str) {
		return matches("^[0-9]+$", str);
	}

	private static boolean matches(String regex, String str) {
		// Pattern.matches compiles the regex on every call and must match the whole string.
		return str != null && Pattern.matches(regex, str);
	}
}
