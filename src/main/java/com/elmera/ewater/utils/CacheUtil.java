/*
 * Measures and clears the app cache across both the external and internal cache directories.
 * getFileSize walks a directory tree and sums file lengths, delCacheData deletes depth first, and
 * FormatFileSize turns a byte count into a B/KB/MB/GB label. When external storage is unusable,
 * the context is cast to YiActivity to show a toast, so callers must then pass such an activity.
 */
package com.elmera.ewater.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elmera.ewater.base.YiActivity;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存工具类
 */
public final class CacheUtil {
	private CacheUtil() {
	}

	/**
	 * 获取sdcard的缓存路径
	 * @param mContext
	 * @return
	 */
	public static File getExternalCacheDir(Context mContext) {

		// 判断内存卡是否可用，不可用时提示并返回null
		File cacheDir = null;
		// Storage counts as unusable only when it is both unmounted and removable; unmounted
		// built-in storage still falls through to getExternalCacheDir.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()) {
			
			((YiActivity)mContext).showToastLong("SD卡不可用！");
			
		} else {
			// This can be null, and getFileSize and delCacheData both treat null as empty.
			cacheDir =mContext.getExternalCacheDir();
		}
		
		return cacheDir;

	}

	/**
	 * 删除应用所有缓存数据
	 */
	public static void delCacheDataAll(Context mContext) {

		File cacheDir =getExternalCacheDir(mContext);
		

		long externalSize = getFileSize(cacheDir);
		
		// Deletion is skipped when the tree holds zero bytes, so a tree that contains only empty
		// files or folders is left in place.
		if (externalSize > 0) {
			delCacheData(cacheDir);
		} 
		cacheDir =getCacheDir(mContext);
		
		long internalSize = getFileSize(cacheDir);
		
		if (internalSize > 0) {
			delCacheData(cacheDir);
		} 
	}

	/**
	 * 取得文件夹大小
	 * 
	 * @param f
	 * @return
	 */
	private static long getFileSize(File f) {
		long size = 0;
		if (f == null) {
			return size;
		}

		// A plain file passed directly yields 0, because only the lengths of files inside a
		// directory are counted.
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * 获得app缓存大小
	 * 
	 * @return
	 */
	public static long getCacheFileSize(Context mContext) {
		long externalCacheSize = getFileSize(getExternalCacheDir(mContext));
		
		long internalCacheSize = getFileSize(getCacheDir(mContext)) ;

		return externalCacheSize+internalCacheSize;
	}

	/**
	 * 递归删除 缓存文件
	 * 
	 * @param file
	 */
	public static void delCacheData(File file) {
		if (file == null) {
			return;
		}

		// Only files and empty directories are deleted here, so the top directory passed in is
		// emptied but kept.
		if (file.isFile() || file.list().length == 0) {

			/*
			 * 因为File 是文件或则File 为空文件夹 直接删除
			 */
			boolean flag = file.delete();

			Log.e("JAMIN", "清除缓存:" + flag + " 文件名称:" + file.getName());

		} else {
			/*
			 * 文件夹：递归删除其中的所有文件
			 */
			File[] files = file.listFiles();
			for (File f : files) {

				delCacheData(f);

				// This runs after the recursive call, so a subdirectory is removed once it is
				// empty. For a plain file the recursion has already deleted it, and this second
				// delete finds nothing.
				f.delete();
			}

		}

	}

	/**
	 * 当前的手机版本是否含有外部存储的缓存路径
	 * 
	 * @return
	 */
	public static boolean hasExternalCacheDir() {
		// FROYO is API level 8; older devices report false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * 取得缓存目录
	 * 
	 * @return
	 */
	public static File getCacheDir(Context mContext) {
		return mContext.getCacheDir();
	}

	/**
	 * 大小兼容处理
	 * 
	 * @param fileSize
	 * @return
	 */
	public static String FormatFileSize(long fileSize) {
		String size = "0.00B";
		if (fileSize == 0) {
			return size;
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			// Thresholds are 1024, 1024² and 1024³. For example, 1536 bytes is at least 1024 but
			// below 1048576, so 1536/1024 = 1.5 is formatted with "#.00" as "1.50KB".
			if (fileSize < 1024) {
				size = df.format((double) fileSize) + "B";
			} else if (fileSize < 1048576) {
				size = df.format((double) fileSize / 1024) + "KB";
			} else if (fileSize < 1073741824) {
				size = df.format((double) fileSize / 1048576) + "MB";
			} else {
				size = df.format((double) fileSize / 1073741824) + "GB";
			}
		}

		return size;
	}

}
