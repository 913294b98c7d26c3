package com.elmera.ewater.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 进度条视图View,根据进度百分比,填充图形颜色
 * 
 */
public class RecentageView extends View {

	private static final String TAG = "RecentageView";
	private int viewWidth;// 控件宽度
	private int viewHeight;// 控件高度
	private float shareNumber = 100;// 总的分份数,1/100
	private int drawNumber = 0;// 要绘制的份数

	private float averageWidth;// 每一份的宽度

	private Paint paint;

	public RecentageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecentageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecentageView(Context context) {
		super(context);
		init();
	}

	private void init() {

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#358CCF"));
	}

	/**
	 * 设置要填充的份数
	 * @param percentage 要绘制的份数(百分比)
	 */
	public void setPercentage(int percentage) {

		// Not clamped to 0..100; the value multiplies the per-share width in onDraw.
		drawNumber = percentage;

		invalidate();
	}

	public void setFillColor(String colorValue) {
		paint.setColor(Color.parseColor(colorValue));

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes are read again on every draw, because setPercentage can run before layout, while
		// getWidth() is still 0.
		getMeasure();
		Log.i(TAG, "onDraw.. viewWidth = " + viewWidth + ",viewHeight = "
				+ viewHeight + ",drawNumber = " + drawNumber
				+ ",averageWidth = " + averageWidth);

		canvas.drawRect(0, 0, averageWidth * drawNumber, viewHeight, paint);
		super.onDraw(canvas);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		getMeasure();
		Log.d(TAG, "onWindowFocusChanged.. viewWidth = " + viewWidth
				+ ",viewHeight = " + viewHeight + ",averageWidth = "
				+ averageWidth);
	}

	// 根据view布局中的width值来计算一份的宽度
	private void getMeasure() {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Kept as a fraction: a 250px view gives 2.5px per share, so 100 fills all 250px.
		averageWidth = viewWidth / shareNumber;
	}
}
