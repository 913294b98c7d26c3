package com.elmera.ewater.widget.clip_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture of the clip screen. The clip frame is a square as wide as the view less the horizontal
 * padding on each side, centred vertically. The picture starts scaled to just cover the frame,
 * can be dragged and pinch-zoomed (up to 4 times), and never leaves a gap inside the frame.
 */
public class ClipZoomImageView extends ImageView {

	private static final float MAX_SCALE_TIMES = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding;
	private float mInitScale = 1f;
	private Drawable mFittedDrawable;
	private int mLastPointerCount;
	private float mLastX;
	private float mLastY;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getDrawable() == null) {
					return true;
				}
				float[] values = new float[9];
				mMatrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];
				float factor = Math.max(mInitScale / scale,
						Math.min(mInitScale * MAX_SCALE_TIMES / scale, detector.getScaleFactor()));
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepFrameCovered();
				return true;
			}
		});
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
	}

	/** The part of the picture inside the clip frame, at the size it shows on screen. */
	public Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		int frame = getWidth() - 2 * mHorizontalPadding;
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, (getHeight() - frame) / 2, frame, frame);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0
				|| (!changed && d == mFittedDrawable)) {
			return;
		}
		mFittedDrawable = d;
		int frame = getWidth() - 2 * mHorizontalPadding;
		mInitScale = Math.max(frame * 1f / d.getIntrinsicWidth(), frame * 1f / d.getIntrinsicHeight());
		mMatrix.setScale(mInitScale, mInitScale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mInitScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * mInitScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// The drag follows the centre of the fingers; a change in their number starts it afresh.
		int count = event.getPointerCount();
		float x = 0;
		float y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				keepFrameCovered();
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	/** Moves the picture back so that it covers the whole clip frame. */
	private void keepFrameCovered() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int frame = getWidth() - 2 * mHorizontalPadding;
		float frameTop = (getHeight() - frame) / 2f;
		float dx = 0;
		float dy = 0;
		if (rect.left > mHorizontalPadding) {
			dx = mHorizontalPadding - rect.left;
		} else if (rect.right < mHorizontalPadding + frame) {
			dx = mHorizontalPadding + frame - rect.right;
		}
		if (rect.top > frameTop) {
			dy = frameTop - rect.top;
		} else if (rect.bottom < frameTop + frame) {
			dy = frameTop + frame - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
