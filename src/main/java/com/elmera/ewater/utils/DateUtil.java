/*
 * Formats a Date or epoch milliseconds as text with a SimpleDateFormat pattern, in the device's
 * default time zone.
 */
package com.elmera.ewater.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/** 当前时间 */
	public static Date getDateObj() {
		return new Date();
	}

	public static String getFormatDateTime(Date date, String pattern) {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe and so
		// cannot be shared in a static field.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 毫秒时间按pattern格式化 */
	public static String getFormatLongTime(long time, String pattern) {
		return getFormatDateTime(new Date(time), pattern);
	}

	/** 毫秒时间格式化为yyyy-MM-dd */
	public static String getCurrentDate(long time) {
		return getFormatLongTime(time, "yyyy-MM-dd");
	}
}
