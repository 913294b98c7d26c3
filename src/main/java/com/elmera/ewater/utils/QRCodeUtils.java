/*
 * Encodes text as a QR code with ZXing using UTF-8, then paints each module of the resulting
 * matrix black or white into an ARGB bitmap of the matrix's size; a WriterException gives null.
 */
package com.elmera.ewater.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtils {

	/** 生成内容为text、宽高为width*height的二维码图片，失败时返回null */
	public static Bitmap createImage(String text, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// Without this hint, ZXing encodes byte-mode text as ISO-8859-1, which cannot hold
			// non-Latin text such as Chinese.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// The matrix size is used rather than width and height because ZXing makes the matrix
			// larger when the requested size is too small for the code.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major order: pixel (x, y) sits at y * w + x, which is the layout
					// createBitmap expects.
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			return null;
		}
	}
}
