/*
 * Formats a distance in metres. For example, 999 gives 999m and 1250 gives 1.3km.
 */
package com.elmera.ewater.utils;

/**
 * 地图距离显示
 */
public class AMapUtil {

	/** 米数转为显示文字：不足1000米显示"m"，否则保留一位小数显示"km" */
	public static String getFriendlyLength(int lenMeter) {
		if (lenMeter < 1000) {
			return lenMeter + "m";
		}
		return String.format(java.util.Locale.US, "%.1fkm", lenMeter / 1000f);
	}
}
