package com.elmera.ewater.image.preview;

import android.graphics.RectF;

/**
 * Where a picture shows on screen: the rect PhotoView grows from and shrinks back into.
 */
public class Info {

	final RectF mRect;

	Info(RectF rect) {
		mRect = new RectF(rect);
	}
}
