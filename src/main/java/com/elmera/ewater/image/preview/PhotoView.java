package com.elmera.ewater.image.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen picture preview. The picture fits the view (like fitCenter). animaFrom grows it out
 * of the on-screen rect an Info holds (say, the small avatar that was tapped) and animaTo shrinks
 * it back into that rect. After enable() it can be pinch-zoomed (up to 3 times), dragged and
 * turned with two fingers; a tap clicks the view.
 */
public class PhotoView extends ImageView {

	private static final int ANIMA_DURATION = 300;
	private static final float MAX_SCALE = 3f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mImgRect = new RectF();
	private final GestureDetector mTapDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final OnRotateListener mRotateListener = new OnRotateListener() {
		@Override
		public void onRotate(float angle, float rotateX, float rotateY) {
			mMatrix.postRotate(angle, rotateX, rotateY);
		}
	};
	private boolean mZoomEnabled;
	private ValueAnimator mAnimator;
	private int mLastPointerCount;
	private float mLastX;
	private float mLastY;
	private float mLastAngle;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = displayRect().width() / fitRect().width();
				float factor = Math.min(MAX_SCALE / scale, detector.getScaleFactor());
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** Sets the on-screen rect of the picture that getInfo() then reports. */
	public void setImgRect(RectF rect) {
		mImgRect.set(rect);
	}

	public Info getInfo() {
		return new Info(mImgRect);
	}

	/** Turns on zoom, drag and turn gestures. */
	public void enable() {
		mZoomEnabled = true;
	}

	/** Grows the picture from the rect of info to its fitted place. */
	public void animaFrom(Info info) {
		anima(info.mRect, null, null);
	}

	/** Shrinks the picture from where it shows into the rect of info, then runs completeCallBack. */
	public void animaTo(Info info, Runnable completeCallBack) {
		anima(null, info.mRect, completeCallBack);
	}

	/**
	 * fromOnScreen null: from where the picture shows now; toOnScreen null: to the fitted place.
	 * Screen rects are turned into view rects at each frame, as the view may still be laid out.
	 */
	private void anima(final RectF fromOnScreen, final RectF toOnScreen, final Runnable callback) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final RectF from = fromOnScreen == null ? displayRect() : null;
		mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(ANIMA_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RectF start = from != null ? from : toView(fromOnScreen);
				RectF end = toOnScreen != null ? toView(toOnScreen) : fitRect();
				float f = animation.getAnimatedFraction();
				showIn(new RectF(start.left + (end.left - start.left) * f, start.top + (end.top - start.top) * f,
						start.right + (end.right - start.right) * f, start.bottom + (end.bottom - start.bottom) * f));
			}
		});
		if (callback != null) {
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					callback.run();
				}
			});
		}
		mAnimator.start();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// null while ImageView's constructor sets an android:src
		if (mMatrix != null) {
			showIn(fitRect());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && (mAnimator == null || !mAnimator.isRunning())) {
			showIn(fitRect());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mZoomEnabled || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mTapDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		// The drag follows the centre of the fingers, the turn the line through the first two; a
		// change in the number of fingers starts both afresh.
		int count = event.getPointerCount();
		float x = 0;
		float y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0))) : 0;
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
			mLastAngle = angle;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			if (count > 1) {
				float delta = angle - mLastAngle;
				mRotateListener.onRotate(delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta, x, y);
			}
			setImageMatrix(mMatrix);
			mLastX = x;
			mLastY = y;
			mLastAngle = angle;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			// Not zoomed in: back to the fitted place.
			if (displayRect().width() <= fitRect().width()) {
				showIn(fitRect());
			}
			break;
		}
		return true;
	}

	private RectF drawableRect() {
		Drawable d = getDrawable();
		return d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 ? null
				: new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}

	/** The picture's rect when it fits the view, centred. */
	private RectF fitRect() {
		RectF src = drawableRect();
		if (src == null) {
			return new RectF(0, 0, getWidth(), getHeight());
		}
		float scale = Math.min(getWidth() / src.width(), getHeight() / src.height());
		float w = src.width() * scale;
		float h = src.height() * scale;
		return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
	}

	/** Where the picture shows now (its bounding box when turned). */
	private RectF displayRect() {
		RectF rect = drawableRect();
		if (rect == null) {
			return fitRect();
		}
		mMatrix.mapRect(rect);
		return rect;
	}

	private void showIn(RectF rect) {
		RectF src = drawableRect();
		if (src == null || rect.isEmpty()) {
			return;
		}
		mMatrix.setRectToRect(src, rect, Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	private RectF toView(RectF onScreen) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		RectF rect = new RectF(onScreen);
		rect.offset(-location[0], -location[1]);
		return rect;
	}
}
