package com.elmera.ewater.widget.clip_image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Overlay of the clip screen: shades the view outside the square clip frame (as wide as the view
 * less the horizontal padding on each side, centred vertically) and draws the frame's border.
 */
public class ClipImageBorderView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBorderWidth;
	private int mHorizontalPadding;

	public ClipImageBorderView(Context context) {
		super(context);
		mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int frame = width - 2 * mHorizontalPadding;
		int top = (height - frame) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, top + frame, width, height, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, top + frame, mPaint);
		canvas.drawRect(width - mHorizontalPadding, top, width, top + frame, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, top + frame, mPaint);
	}
}
