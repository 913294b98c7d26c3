/*
 * Helpers that convert full-width characters, split strings, and read calendar fields from date
 * strings. Every date helper parses through getCalendar, which keeps the current time when parsing
 * fails, so a bad date yields today's fields.
 */
package com.elmera.ewater.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {

	private static final String TAG = "StringUtil";
	// 全角转半角的方法
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Character 12288 becomes 32. The loop needs no null check on input, but a null input
			// throws at toCharArray.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Characters from 65281 to 65374 move down by 65248; for example, 65281 becomes 33.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 分割⬇
	 * 
	 * @param str
	 *            字符串
	 * @param mark
	 *            分割 标志
	 * @param position
	 *            字符串分割后的第几位
	 * @return
	 */
	public static String splitAndGetIndexAt(String str, String mark,
			int position) {
		Log.d(TAG, "splitAndGetIndexAt params in str = " + str + ",mark = "
				+ mark + ",position = " + position);
		if (!TextUtils.isEmpty(str)) {
			// mark is treated as a regular expression, and trailing empty pieces are dropped. For
			// example, "a,b,c" split on "," at position 1 gives "b", and position 3 gives "".
			String[] strs = str.split(mark);
			Log.i(TAG, "splitAndGetIndexAt  after aplit  strs = " + strs.toString());
			if (strs.length > position) {
				return strs[position];
			}
		}
		return "";

	}

	/**
	 * 分割后逐段换行
	 * 
	 * @param str
	 *            字符串
	 * @param mark
	 *            分割 标志
	 * @return
	 */
	public static String splitAndLineBreak(String str, String mark) {
		Log.d(TAG, "splitAndLineBreak params in str = " + str + ",mark = " + mark);
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(str)) {
			// All spaces are removed, not only those at the ends, so "a; b;c" split on ";" becomes
			// "a\nb\nc".
			String trim = str.trim().replace(" ","" );
			Log.d(TAG, "after trim, str = " + trim);
			String[] strs = trim.split(mark);
			Log.i(TAG, "splitAndGetIndexAt  after aplit  strs = " + strs.toString());
			for (int i = 0; i < strs.length; i++) {
				sb.append(strs[i]);

				if ( i != (strs.length-1)){
					sb.append("\n");
				}

			}
		}
		return sb.toString();
	}

	/**
	 * 获得给定日期是星期几（0~6）
	 *
	 * @param theDate 给定日期
	 * @param format
	 * @return 0：星期天，1：星期一， 2：星期二，3：星期三，4：星期四，5：星期五，6：星期六
	 */
	public static int getWeekDay(String theDate, String format) {

		Calendar c = getCalendar(theDate, format);
		Log.i(TAG,"weekDay = "+c.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives Sunday = 0 through
		// Saturday = 6.
		return c.get(Calendar.DAY_OF_WEEK)-1;
	}

	public static int getMonthOfYear(String theDate, String format) {

		Calendar c = getCalendar(theDate, format);
		Log.i(TAG,"month = "+c.get(Calendar.MONTH));
		// MONTH is zero-based, so January gives 0.
		return c.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(String theDate, String format) {

		Calendar c = getCalendar(theDate, format);
		Log.i(TAG,"dayOfMonth = "+c.get(Calendar.DAY_OF_MONTH));
		return c.get(Calendar.DAY_OF_MONTH);
	}


	public static int getDayOfYear(String theDate, String format) {
		// An empty date returns 0, which never occurs as a real day of the year (1 to 366).
		if ( !TextUtils.isEmpty(theDate) ) {
			Calendar c = getCalendar(theDate, format);
			Log.i(TAG, "dayOfYear = " + c.get(Calendar.DAY_OF_YEAR));
			return c.get(Calendar.DAY_OF_YEAR);
		}
		Log.e(TAG,"getDayOfYear  theDate 传入参数为空..");
		return 0;
	}
	public static   int getDayOfYear( ){
		Calendar   c   =   Calendar.getInstance();
		c.setTime(DateUtil.getDateObj());
		return   c.get(Calendar.DAY_OF_YEAR);
	}

	public static Calendar getCalendar(String theDate, String format) {
		DateFormat sdf = new SimpleDateFormat(format);
		Date theDateTmp = null;
		try {
			theDateTmp = sdf.parse(theDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If the parse failed, theDateTmp stays null and the calendar keeps the current time.
		Calendar c = Calendar.getInstance();
		if (theDateTmp != null) {
			c.setTime(theDateTmp);
		}
		return c;
	}


}
