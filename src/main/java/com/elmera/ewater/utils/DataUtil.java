/*
 * Turns loosely typed values, such as those read from JSON, into numbers, with 0 for null or
 * unparsable text, and rounds doubles to three decimals.
 */
package com.elmera.ewater.utils;

import java.math.BigDecimal;

/**
 * Json取出的数值转换
 */
public class DataUtil {

	/** Number或数字字符串转double，null或无法转换时为0 */
	public static double getDoubleFormObj(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		try {
			// Anything that is not a Number is parsed from its toString text, so the string "3.5"
			// gives 3.5 and "abc" gives 0.
			return obj == null ? 0 : Double.parseDouble(obj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Number或数字字符串转int，null或无法转换时为0 */
	public static int getIntFormObj(Object obj) {
		// The cast truncates toward zero through the double, so "7.9" gives 7 and "-7.9" gives -7.
		return (int) getDoubleFormObj(obj);
	}

	/** 四舍五入保留三位小数 */
	public static double getDoublePointThree(double d) {
		// Going through Double.toString keeps the short decimal form, so 2.0005 rounds half up to
		// 2.001 and not down from its binary value.
		return new BigDecimal(Double.toString(d)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
