/*
 * Starts gallery picking and camera capture with two request codes, finds the file path behind a
 * picture uri and a sample size for decoding it, and compresses a bitmap to JPEG under a size
 * limit. The results arrive in the activity's onActivityResult under REQUEST_PICK or REQUEST_TAKE,
 * and the options from getScaleFactor are ready to pass to a full decode.
 */
package com.elmera.ewater.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 头像图片的选取、拍照与压缩
 */
public class ImageUtils {

	/** 相册选图的请求码(ACT_MyInfo.onActivityResult) */
	public static final int REQUEST_PICK = 9162;
	/** 拍照的请求码 */
	public static final int REQUEST_TAKE = 9163;

	/** 从相册选图 */
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/** 拍照，照片存入uri */
	public static void takeImage(Activity activity, Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture to uri, and the result intent may
		// carry no data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, REQUEST_TAKE);
	}

	/** 拍照图片的存放文件 */
	public static File getOutputFile(Context context) {
		// getExternalFilesDir returns null when shared storage is not available, so the internal
		// files directory is used as a fallback.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// The millisecond time in the name gives each shot a new file.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** uri对应图片文件的绝对路径 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file uri already holds the path; any other uri is looked up through the content
		// resolver's DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		// A null or empty cursor leaves the result null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** 按控件大小算出解码图片的采样率 */
	public static BitmapFactory.Options getScaleFactor(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode only fills outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles while one more halving still meets the requested size: a
		// 4000x3000 picture for 500x500 goes 1, 2, 4, then stops because 3000/8 is 375, so it
		// decodes at 1000x750. A zero or negative request keeps 1.
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		// Cleared so the same options can go straight to a full decode.
		options.inJustDecodeBounds = false;
		return options;
	}

	/** 按质量压缩为JPEG，直到不超过maxKb(KB)或质量降到10 */
	public static byte[] compressImageByQualityToByte(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		// Quality starts at 100 and drops by 10 each pass. out.size()/1024 counts whole kilobytes,
		// so 1500 bytes counts as 1 KB. The loop stops at quality 10 even if the result is still
		// larger than maxKb.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			// reset empties the buffer so each pass measures only the new encoding.
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
