/*
 * Converts between dp, sp and pixels with a context's display metrics, reads the screen size from
 * the system resources, and sets window dimming and the status-bar icon colour.
 */
package com.elmera.ewater.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting, so sp values grow with it while dp
		// values do not.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getWidth() {
		// Resources.getSystem() needs no context, so these two can be called from anywhere.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** 设置窗口背景透明度(弹出PopupWindow时变暗) */
	public static void setBackgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// alpha runs from 0 to 1, and 1 leaves the window opaque.
		lp.alpha = alpha;
		// The change takes effect only when the attributes are set back on the window.
		activity.getWindow().setAttributes(lp);
	}

	/** 状态栏图标是否用深色 */
	public static void setStatusBarDarkIcon(Window window, boolean dark) {
		// The light-status-bar flag exists from API 23 (Android 6.0); on earlier versions nothing
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = window.getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (dark) {
				// The flag asks for dark icons and clearing it gives light ones; the other
				// visibility bits are kept.
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}

	public static void setStatusBarDarkMode(boolean dark, Activity activity) {
		setStatusBarDarkIcon(activity.getWindow(), dark);
	}
}
