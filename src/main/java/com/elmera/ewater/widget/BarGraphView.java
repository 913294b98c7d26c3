/*
 * Draws a single-series percentage bar chart. onMeasure fixes the x-axis baseline 50px above the
 * bottom, and onDraw then paints the axes, the y ticks, the x labels, the 0%/100% labels and the
 * bars, in that order. Callers set the y range with setAxisY, the labels with setMarkValueX and
 * the data with setColumnInfo; each value is measured against maxAxisValueY and is printed as a
 * percent over its bar. The same Paint is used for every step, so stroke width, text size and bold
 * set by one step carry into the next, and setPaintColor colors the axes, the text and the bars
 * alike.
 */
package com.elmera.ewater.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.YLog;

public class BarGraphView extends View {

	private final String TAG = BarGraphView.class.getSimpleName();
	// 组件的高度和宽度
	private int width;
	private int height;
	// 坐标轴上的最大值
	private float maxAxisValueX;
	private float maxAxisValueY;

	// 坐标轴的分等份数
	private int axisDivideSizeX = 5;
	/**
	 * This defaults to 0, so setAxisY with a nonzero divide must run before the first draw, or the
	 * tick spacing becomes infinite.
	 */
	private int axisDivideSizeY;

	/**
	 * onDraw reads this array without a null check, so setMarkValueX must be called before the
	 * view is first drawn.
	 */
	private String[] mXValues;

	// x轴数据
	private float[] columnInfo;
	private Context mContext;
	// x, y轴线的原点
	private int originX = 70;
	/**
	 * Set in onMeasure to height - 50. The y-axis and the bars rise from here up to y = 30.
	 */
	private int originY;
	// 图表标题属性
	private String title;
	private int titleColor;
	private float titleSize;

	private Paint mPaint;

	public BarGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mContext = context;
	}

	// 设置坐标轴x
	public void setAxisX(float max, int divide) {
		// Neither axis setter calls invalidate, so new values show only on the next draw.
		maxAxisValueX = max;
		axisDivideSizeX = divide;
	}

	// 设置坐标轴y
	public void setAxisY(float max, int divide) {
		maxAxisValueY = max;
		axisDivideSizeY = divide;
	}

	public void setColumnInfo(float[] columnInfo) {
		this.columnInfo = columnInfo;
		// Requests a redraw so the new bars appear.
		invalidate();
	}

	// 设置柱状的颜色,一个系列在图像中使用相同的颜色,比如设置x轴上的一个年份柱状为蓝色,那么这个年份的所有数据柱状都是蓝色
	public void setPaintColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	//为x轴上的数据点设值
	public void setMarkValueX(String[] xValue) {
		// 设置横坐标点的值
		mXValues = xValue;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = getMeasuredWidth();
		height = getMeasuredHeight();

		YLog.d(this, "柱状图：" + width + "," + height);
		// The 50px left below the baseline holds the x labels, which are drawn at originY + 40.
		originY = height - 50;

		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawAxisX(canvas, mPaint);
		drawAxisY(canvas, mPaint);
		drawAxisScaleMarkY(canvas, mPaint);
		drawAxisScaleMarkValueX(canvas, mPaint);
		drawAxisScaleMarkValueY(canvas, mPaint);
		drawColumn(canvas, mPaint);
	}

	/**
	 * 绘制x轴
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisX(Canvas canvas, Paint paint) {
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		canvas.drawLine(originX, originY, originX + width, originY, paint);
	}

	/**
	 * 绘制y轴
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisY(Canvas canvas, Paint paint) {
		canvas.drawLine(originX, originY, originX, 30, paint);
	}

	/**
	 * 绘制数值轴小标记
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisScaleMarkX(Canvas canvas, Paint paint) {
		// 刻度长度
		float scale = width / axisDivideSizeX;

		for (int i = 0; i < axisDivideSizeX - 1; i++) {
			canvas.drawLine(originX + (i + 1) * scale, originY, originX
					+ (i + 1) * scale, originY - 10, paint);
		}

	}

	/**
	 * 绘制百分刻度
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisScaleMarkY(Canvas canvas, Paint paint) {
		// 刻度长度
		float scale = (originY - 30f) / axisDivideSizeY;

		// Draws divide + 1 ticks, 15px long to the left of the axis, from the baseline (i = 0) up
		// to y = 30 (i = divide).
		for (int i = 0; i <= axisDivideSizeY; i++) {
			canvas.drawLine(originX, originY - i * scale, originX - 15,
					originY - i * scale, paint);
		}

	}

	/**
	 * 绘制数字在坐标轴上
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisScaleMarkValueX(Canvas canvas, Paint paint) {
		// 设置坐标系上的文字
		paint.setTextSize(DisplayUtils.sp2px(mContext, 13));
		paint.setFakeBoldText(true);
		// width / axisDivideSizeX is integer division before the 0.5 is added; for example, width
		// 1000 and divide 5 give 200.5, so label 0 starts at 70 + 0 + 200.5 * 3/8 ≈ 145.2.
		float avg = width / axisDivideSizeX + 0.5f;
		for (int i = 0; i < mXValues.length; i++) {
			canvas.drawText(mXValues[i], originX + i * avg + avg / 4 + avg / 8,
					originY + 40, paint);
		}

	}

	/***
	 * 绘制y轴分组名称
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisScaleMarkValueY(Canvas canvas, Paint paint) {
		paint.setTextSize(26);
		canvas.drawText("0%", 10, originY, paint);
		// Both labels are drawn at fixed pixel positions inside the 70px left margin.
		canvas.drawText("100%", 0, 40, paint);
	}

	/**
	 * 画箭头
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawAxisArrowsX(Canvas canvas, Paint paint) {
		Path mPathX = new Path();
		mPathX.moveTo(originX + width + 30, originY);
		mPathX.lineTo(originX + width, originY - 10);
		mPathX.lineTo(originX + width, originY + 10);
		mPathX.close();
		canvas.drawPath(mPathX, paint);
	}

	// 画箭头
	private void drawAxisArrowsY(Canvas canvas, Paint paint) {
		Path mPathY = new Path();
		mPathY.moveTo(originX, originY - height - 30);
		mPathY.lineTo(originX - 10, originY - height);
		mPathY.lineTo(originX + 10, originY - height);
		mPathY.close();
		canvas.drawPath(mPathY, paint);
	}

	// 绘制柱状,文字
	private void drawColumn(Canvas canvas, Paint paint) {
		if (columnInfo != null) {
			// Each bar takes the middle half of its slot, from i + 0.25 to i + 0.75 slot widths
			// past originX.
			float length = width / axisDivideSizeX + 0.5f;
			for (int i = 0; i < columnInfo.length; i++) {
				// 高度等于总数据高度 / 坐标轴上的最大值 * 当前数值
				float h = (originY - 30f) * columnInfo[i] / maxAxisValueY;

				// 绘制当前柱状图,从组件左上角为0,0点
				canvas.drawRect((length * (i + 0.25f) + originX),
						originY - h, (length * (i + 0.75f) + originX), originY,
						mPaint);

				// 绘制柱状上文字,使文字在柱状图的中央
				paint.setTextSize(29);
				// The value times 100 is cut to an int, so 0.6 shows "60%", drawn 5px above the
				// bar top.
				canvas.drawText(((int) (columnInfo[i] * 100)) + "%", originX + i
						* length + length * 0.32f, (originY - h - 5), mPaint);
			}
		}
	}

	// 绘制x, y轴标题文字
	private void drawTitle(Canvas canvas, Paint paint) {
		if (title != null) {
			mPaint.setColor(titleColor);
			mPaint.setTextSize(titleSize);
			mPaint.setFakeBoldText(true);
			canvas.drawText(title, 300, originY + 150, paint);
		}
	}
}
