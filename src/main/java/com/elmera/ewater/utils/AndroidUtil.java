/*
 * Stateless static helpers that query the system through the given Context or through Build
 * fields. No call keeps state for later calls.
 */
package com.elmera.ewater.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * 设备与系统相关的工具方法
 */
public class AndroidUtil {

	/** 网络是否可用 */
	public static boolean isNetworkValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline. Connected means
		// isConnected, which does not prove the internet is reachable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 金额保留两位小数 */
	public static String formatDouble(double d) {
		// Locale.US keeps a dot as the separator on every device. For example, 3.456 gives 3.46.
		return String.format(Locale.US, "%.2f", d);
	}

	public static int dip2px(Context context, float dpValue) {
		return DisplayUtils.dip2px(context, dpValue);
	}

	/** 系统SDK版本 */
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 手机型号 */
	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getCurrentAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version when the lookup of this package fails.
			return 0;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// A missing package makes this lookup throw, which gives the false case.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 显示并返回一个进度对话框 */
	public static ProgressDialog showProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// The dialog is already shown when returned, so the caller owns it and must dismiss it.
		dialog.show();
		return dialog;
	}
}
