package com.elmera.ewater.widget.swipemenulistview;

import android.content.Context;

/**
 * Keeps the time of the last pull-to-refresh, as the text the header shows ("MM-dd HH:mm").
 */
public class RefreshTime {

	private static final String SP_NAME = "refresh_time";
	private static final String KEY_TIME = "refresh_time";

	public static String getRefreshTime(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_TIME, "");
	}

	public static void setRefreshTime(Context context, String time) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_TIME, time).apply();
	}
}
