/*
 * Gives the absolute path of the app's internal cache directory, read through the application-wide
 * context.
 */
package com.elmera.ewater.utils;

import com.elmera.ewater.application.MyApplication;

/**
 * 文件目录
 */
public class FileUtil {

	/** 应用的缓存目录(下载文件存放处) */
	public static String getCacheDir() {
		return MyApplication.CONTEXT.getCacheDir().getAbsolutePath();
	}
}
