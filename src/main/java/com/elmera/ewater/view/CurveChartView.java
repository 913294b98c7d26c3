/*
 * Draws a line chart of seven daily or twelve monthly values on a View: a gray grid with white
 * lines, y-axis numbers scaled from the largest value, x-axis labels for the current mode, and
 * dots joined by a polyline with each raw value printed above its dot. setShowModel measures the
 * view and lays out the x positions, and setPointsY finds the maximum and turns each value into a
 * pixel y coordinate. Both depend on getWidth/getHeight, so onWindowFocusChanged re-measures and
 * rebuilds the x positions. Until the window has focus, setPointsY delays the y conversion by 180
 * ms.
 */
package com.elmera.ewater.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elmera.ewater.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CurveChartView extends View {
	
	private static final String TAG = "CurveChartView";
	
	public static final int MODEL_WEEK = 0;
	public static final int MODEL_MONTH = 1;
	public static final int MODEL_LAST_SEVEN_DAY = 2;
	
	public int contentModel; 

	private int viewWidth; // 控件宽度
	private int viewHeigth;// 控件高度
	// 坐标轴每个小格子的高度
	private float averageHeigth;
	// 坐标轴每个小格子的宽度
	private float averageWidth;
 
	//曲线各点的坐标
	private List<Double> pointX;
	/**
	 * Pixel y coordinates produced by setYDatas; it stays null until data arrives, and the draw
	 * methods test for that before drawing points.
	 */
	private List<Double> pointY;
	/**
	 * Copy of the values taken before conversion and clamping, so labels show the numbers as
	 * given, including negative ones.
	 */
	private List<Double> pointYData; 
	
	private Path curvePath;
	
	
	/**
	 * Becomes true on the first window focus; before that setPointsY defers its conversion.
	 */
	private boolean haveFocuse = false;

	//画笔
	Paint blackPaint;
	Paint bluePaint;
	Paint grayPaint;
	Paint whitePaint;
	
	private String[] weekDay = new String[] {"日", "一", "二", "三", "四", "五","六"};
	private String[] sevenDayXText = new String[] {"01-01", "01-02", "01-03", "01-04", "01-05", "01-06","01-07"};
	private String[] monthXText = new String[] {"1", "2", "3", "4", "5", "6","7","8","9","10","11","12"};
	private Context context;
	
	private int model;
	/**
	 * Largest value from the last setPointsY call; both the y scaling and the axis numbers derive
	 * from it.
	 */
	private double maxData = -1;
	private int viewWidthDp;
	private int viewHeigthDp; 
	private float averageHeigthDp;
	private float averageWidthDp;

	public CurveChartView(Context context) {
		super(context);
		init(context);
	}

	public CurveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CurveChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		this.context = context;
		model = MODEL_LAST_SEVEN_DAY;
		// 背景的灰色
		grayPaint = new Paint();
		grayPaint.setColor(Color.parseColor("#F7F7F9"));
		grayPaint.setStrokeWidth(1.5f);

		// 线段的蓝色
		bluePaint = new Paint();
		bluePaint.setColor(Color.parseColor("#2E88CE"));
		bluePaint.setAntiAlias(true);
		bluePaint.setStyle(Paint.Style.STROKE);

		blackPaint = new Paint();
		blackPaint.setColor(Color.parseColor("#969696"));
		blackPaint.setStrokeWidth(3);
		
		whitePaint = new Paint();
		whitePaint.setColor(Color.parseColor("#ffffff"));
		whitePaint.setStrokeWidth(3.5f);
		pointX = new ArrayList<Double>();
		pointYData = new ArrayList<Double>();
		curvePath = new Path();
	}
	
	
	/**
	 * 设置显示内容的模式:星期,月份还是最近7天
	 * @param model  MODEL_WEEK 星期   MODEL_MONTH  月份   MODEL_LAST_SEVEN_DAY  最近7天
	 */
	public void setShowModel(int model){
		// initMeasure must run first because averageWidth depends on the new model. Example with
		// width 1200: week gives averageWidth 1100/7 ≈ 157.1, with x from 100 to about 1042.9;
		// month gives 1100/12 ≈ 91.7, with x from 100 to about 1108.3.
		this.model = model;
		initMeasure();
		pointX.clear();  
		// 第一个点位于控件宽度的 1/12 处
		if (model == CurveChartView.MODEL_WEEK  ||model == CurveChartView.MODEL_LAST_SEVEN_DAY) {
			for (int i = 0; i < 7; i++) {
				pointX.add(viewWidth * (1d / 12) + i * averageWidth); 
			} 
		}else if(model == CurveChartView.MODEL_MONTH) { 
			for (int i = 0; i < 12; i++) {
				pointX.add(viewWidth * (1d / 12) + i * averageWidth); 
			}
		}
		invalidate();
	}
	
	 
	/**
	 * The list must hold at least one value, since getMax reads index 0, and at least as many
	 * values as there are x positions. The list object itself is stored and overwritten in place
	 * with pixel coordinates.
	 */
	public void setPointsY(ArrayList<Double> pointY) { 
		if (pointY != null) {
			getMax(pointY);
			final ArrayList<Double> pointYTemp = pointY;
			if(!haveFocuse){
				// new Handler() binds to the calling thread's Looper, so this must be called on a
				// thread that has one.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						setYDatas(pointYTemp);
					}
				}, 180);
			}else{
				setYDatas(pointYTemp);
			} 
		} 
	}
	
	
	private void getMax(List<Double> pointY) {
		// Starts from the first element, so an all-negative list gives a negative maximum, which
		// transformYCoordinate treats as a flat line.
		maxData  = pointY.get(0);
		for(int i = 0;i < pointY.size();i++){
			if(maxData <= pointY.get(i)){
				maxData = pointY.get(i);
			}
		}
	} 
	
	private void setYDatas(ArrayList<Double> pointYTemp) { 
		
		this.pointY = pointYTemp;
		// The clone is a separate list, so the set calls below leave the label values untouched.
		pointYData = (List<Double>) pointYTemp.clone(); 
		for (int i = pointY.size() - 1; i >= 0; i--) {  
			if(pointY.get(i) < 0){
				Log.e(TAG, "数据出现负值！ pointY.get(" + i + ")" + pointY.get(i) ); 
				pointY.set(i, 0d);
			}
			// Uses the current viewHeigth; if the view is not measured yet (height 0), every
			// coordinate becomes 0.
			pointY.set(i, transformYCoordinate(pointY.get(i)));
		} 
		invalidate();
	}

 
	/**
	 * 设置最近七天的X坐标点显示文本
	 * 
	 * @param sevenDays
	 *            至少7个元素，否则忽略
	 * 
	 * @return 含有空文本时返回false
	 */
	public boolean setSevenDayXText(String[] sevenDays) {
		// A null array or one with fewer than 7 entries keeps the old texts yet still returns
		// true. An empty entry returns false without redrawing. Only the first 7 entries are
		// drawn.
		if (sevenDays != null && sevenDays.length > 6) {
			for (int i = 0; i < sevenDays.length; i++) {
				if (TextUtils.isEmpty(sevenDays[i])) {
					return false;
				}
			}
			this.sevenDayXText = sevenDays;
		} 
		invalidate();
		return true;
	}
	
	
	/**
	 * 设置12个月的X坐标点显示文本
	 * 
	 * @param monthText
	 *            至少12个元素，否则忽略
	 * 
	 * @return 含有空文本时返回false
	 */
	public boolean setMonthXText(String[] monthText) {
		// Same rules as setSevenDayXText, with 12 entries required and drawn.
		if (monthText != null && monthText.length > 11) {
			for (int i = 0; i < monthText.length; i++) {
				if (TextUtils.isEmpty(monthText[i])) {
					return false;
				}
			}
			this.monthXText = monthText;
		} 
		invalidate();
		return true;
	}
	
 
	/**
	 * 转换为y坐标值，代码中所有的真实y坐标都是指这个转换后的坐标
	 * 
	 * @return 控件中的y坐标，不小于0
	 */
	public double transformYCoordinate(double y) { 
		double coordinate = 0;
		Log.v(TAG, "transformYCoordinate..  viewHeigth = " + viewHeigth + ",y = " + y + ",contentModel = " + contentModel);
		if(maxData > 0){
			// Example with viewHeigth 1150 and maxData 50: y=0 gives 1050 (10.5 cells down), y=25
			// gives 550, and y=50 gives 50 (half a cell from the top).
			coordinate = viewHeigth * (10.5f / 11.5f - y / maxData * 10 / 11.5);
		}else{
			coordinate = viewHeigth * (10.5 / 11.5);
		}
		
		// Values above maxData would give a negative coordinate, so they are pinned to the top
		// edge.
		if(coordinate > 0){
			return coordinate;
		}
		return 0; 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Later calls paint over earlier ones, so the background comes first and the curve and
		// value texts come last.
		drawGrayBackground(canvas);
		drawYCoordinateNumber(canvas);
		drawYCoordinateUnit(canvas);
		drawYCoordinateLine(canvas);
		drawXCoordinateText(canvas);
		drawCurveChart(canvas);

		drawTextData(canvas);
		super.onDraw(canvas);
	}

	
	/**
	 * 画灰色背景方格
	 * 
	 * @param canvas
	 */
	private void drawGrayBackground(Canvas canvas) {
		Log.d(TAG, "drawGrayBackground..viewWidth = " + viewWidth + ",viewHeigth = " + viewHeigth);
		grayPaint.setStyle(Paint.Style.FILL);
		whitePaint.setStyle(Paint.Style.FILL); 
		// Gray covers the top 10/11 of the height, and the white strip below holds the x labels at
		// 11.15 cells. Example: with height 1150 the gray ends near 1045.5 and the labels sit at
		// 1115.
		canvas.drawRect(0, 0, viewWidth, viewHeigth * (10f / 11f), grayPaint);
		canvas.drawRect(0, viewHeigth * (10f / 11f), viewWidth, viewHeigth, whitePaint);
	}

	/**
	 * 画曲线
	 * 
	 * @param canvas
	 */
	private void drawCurveChart(Canvas canvas) { 
		curvePath.reset();

		bluePaint.setStyle(Paint.Style.STROKE);
		if (pointY != null && pointX != null) {
			float x, y;
			// Width 8 makes each point a visible dot; the path is then stroked at width 4.
			bluePaint.setStrokeWidth(8);
			// Indexes pointY by the x positions, so pointY needs at least pointX.size() entries.
			for (int i = 0; i < pointX.size(); i++) { 
				x = (float) (pointX.get(i) + 0);
				y = (float) (double) pointY.get(i); 
				if (i == 0) {
					curvePath.moveTo(x, y);
				} else {
					curvePath.lineTo(x, y);
				} 
				canvas.drawPoint(x, y, bluePaint); 
			}
		}
		bluePaint.setStrokeWidth(4);
		canvas.drawPath(curvePath, bluePaint); 
	}
	
	
	/**
	 * 画文本
	 * 
	 * @param canvas
	 */
	private void drawTextData(Canvas canvas) { 
		if (pointY != null && pointX != null) {  
			float textX, textY;
			bluePaint.setStrokeWidth(1.5f);
			bluePaint.setStyle(Paint.Style.FILL);   
			bluePaint.setTextSize(DisplayUtils.sp2px(getContext(), 10f)); 
			for (int i = 0; i < pointX.size(); i++) {  
				textX = (float) (pointX.get(i) + 0);
				textY = (float) (double) pointY.get(i); 
				
				// Example with averageHeigth 100: a point at y ≤ 70 gets its label 20 px above it,
				// and any lower point gets 30 px.
				if(textY <= averageHeigth * 0.7){ //点太高时，数值离点更近，避免跑出可视区域
					textY = textY - averageHeigth * 0.2f;   
				}else{
					textY = textY - averageHeigth * 0.3f;
				}
				 
				// The first point sits exactly at viewWidth/12, so its label starts at the point
				// instead of shifting left.
				if(textX <= viewWidth * (1f / 12f)){ //点太靠左时文本不左移，避免跑出可视区域
					textX = (float) (double) pointX.get(i);
				}else{
					textX = textX - averageWidth * 0.25f;
				}
				
				canvas.drawText("" + pointYData.get(i), textX, textY, bluePaint); 
			}
		}
	}
	/**
	 * 画刻度线
	 * 
	 * @param canvas
	 */
	private void drawYCoordinateLine(Canvas canvas) {
		// Ten lines at 0.5, 1.5 … 9.5 cells from the top, drawn in white over the gray.
		for (int i = 0; i < 10; i++) {
			canvas.drawLine(0, (i + 0.5f) * averageHeigth, viewWidth, (i + 0.5f) * averageHeigth, whitePaint);
		}
	}
	
	/***
	 * 画x轴上的刻度文本
	 * 
	 * @param canvas
	 */
	private void drawXCoordinateText(Canvas canvas) {   
		blackPaint.setTextSize(DisplayUtils.sp2px(getContext(), 12f)); 
		// drawYCoordinateUnit leaves blackPaint black, so the gray is restored here.
		blackPaint.setColor(Color.parseColor("#969696")); 
		if (model == MODEL_WEEK) {
			for (int i = 0; i < 7; i++) { 
				// Week labels start with Sunday, get a two-character prefix, and shift left 0.2
				// cell; the other modes shift 0.1 cell.
				canvas.drawText("星期" + weekDay[i], viewWidth * (1f / 12f) + (i - 0.2f) * averageWidth, averageHeigth * 11.15f, blackPaint);
			}
		}else if(model == MODEL_MONTH) {
			for (int i = 0; i < 12; i++) { 
				canvas.drawText(monthXText[i], viewWidth * (1f / 12f) + (i - 0.10f) * averageWidth, averageHeigth * 11.15f, blackPaint);
			}
		}else if(model == MODEL_LAST_SEVEN_DAY) {
			for (int i = 0; i < 7; i++) { 
				canvas.drawText(sevenDayXText[i], viewWidth * (1f / 12f) + (i - 0.10f) * averageWidth, averageHeigth * 11.15f, blackPaint);
			}
		}	 
	}

	/***
	 * 画y轴上的刻度数字文本
	 * 
	 * @param canvas
	 */
	private void drawYCoordinateNumber(Canvas canvas) { 
		Log.d(TAG, "drawYCoordinateNumber..");
		blackPaint.setTextSize(DisplayUtils.sp2px(getContext(), 10f)); 
		blackPaint.setColor(Color.parseColor("#969696")); 
		for (int i = 0; i < 10; i++) {
			double cellNum  = maxData / 10d;
			// Steps above 10 are cut to whole numbers. Example: maxData 255 gives a step of 25.5,
			// which becomes 25, so the labels read 12.5, 37.5 … 237.5.
			if(cellNum > 10){
				cellNum = (int) cellNum;
			}
			// Each label is (i+0.5) steps, truncated to two decimals. Example: maxData 50 gives
			// 2.5, 7.5 … 47.5, drawn from 10.4 cells upward.
			double yNumber = (int)((cellNum * (i + 0.5))*100) / 100d;
			canvas.drawText("" + yNumber, viewWidth * (1f / 70f), (float) (10.4 - i) * averageHeigth,
					blackPaint);
		}
	}

	/***
	 * 画y轴上的刻度单位文本
	 * 
	 * @param canvas
	 */
	private void drawYCoordinateUnit(Canvas canvas) { 
		blackPaint.setColor(Color.BLACK);
		// Text is drawn with the paint's fill style, so this stroke width does not change the unit
		// label.
		blackPaint.setStrokeWidth(8); //目前显示的单位是固定的，为升(L)。
		canvas.drawText("(L)",viewWidth * (1f / 70f), averageHeigth * 0.4f, blackPaint); 
	}

	/**
	 * 按自然三次样条计算各分段的三次多项式系数
	 * 
	 * @param x
	 *            取样点
	 * @return 各分段的三次多项式，取样点为空时返回null
	 * 
	 */
	private List<Cubic> calculate(List<Double> x) {

		// Builds a natural cubic spline through equally spaced samples. The forward sweep over
		// gamma and delta plus the back substitution into D solve the tridiagonal system for the
		// slope at each sample. Each segment is then a Cubic over u in [0,1]. It needs at least
		// two samples, because with one, gamma[n] reads index -1.
		if (x == null || x.size() <= 0) {
			return null;
		}
		int n = x.size() - 1;

		float[] gamma = new float[n + 1];
		float[] delta = new float[n + 1];
		float[] D = new float[n + 1];
		int i;
		gamma[0] = 1.0f / 2.0f;
		for (i = 1; i < n; i++) {
			gamma[i] = 1 / (4 - gamma[i - 1]);
		}
		gamma[n] = 1 / (2 - gamma[n - 1]);
		delta[0] = (float) (3 * (x.get(1) - x.get(0)) * gamma[0]);
		for (i = 1; i < n; i++) {
			delta[i] = (float) ((3 * (x.get(i + 1) - x.get(i - 1)) - delta[i - 1]) * gamma[i]);
		}
		delta[n] = (float) ((3 * (x.get(n) - x.get(n - 1)) - delta[n - 1]) * gamma[n]);

		D[n] = delta[n];
		for (i = n - 1; i >= 0; i--) {
			D[i] = delta[i] - gamma[i] * D[i + 1];
		}

		/* now compute the coefficients of the cubics */
		List<Cubic> segments = new LinkedList<Cubic>();
		for (i = 0; i < n; i++) {
			// Example with samples 0 and 1: D0 = D1 = 1, so c = 0 and d = 0, and the segment is
			// the straight line u.
			Cubic c = new Cubic(x.get(i).floatValue(), D[i], (float) (3 * (x.get(i + 1) - x.get(i)) - 2 * D[i] - D[i + 1]), (float) (2 * (x.get(i) - x.get(i + 1)) + D[i] + D[i + 1]));
			segments.add(c);
		}
		return segments;
	}

	/**
	 * Coefficients of one segment, where u=0 is the start sample and u=1 the end sample.
	 */
	public class Cubic {
		float a, b, c, d; /* a + b*u + c*u^2 +d*u^3 */

		public Cubic(float a, float b, float c, float d) {
			this.a = a;
			this.b = b;
			this.c = c;
			this.d = d;
		}

		/** evaluate cubic */
		public float eval(float u) {
			// Horner form, which needs three multiplications.
			return (((d * u) + c) * u + b) * u + a;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Width and height are known once focus arrives. Only the x positions are rebuilt here;
		// the stored pixel y values stay as they were converted.
		if (hasWindowFocus) {
			haveFocuse = true;
			initMeasure();
			setShowModel(model);
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	
	/**
	 * 初始化一些计算的数据
	 */
	private void initMeasure() {
		viewWidth = getWidth(); 
		viewHeigth = getHeight();  
		// Example with 1200×1150 px: averageHeigth is 100, and averageWidth is about 157.1 in week
		// or seven-day mode and 91.7 in month mode.
		averageHeigth = viewHeigth / 11.5f;
		if(model == MODEL_WEEK  || model == MODEL_LAST_SEVEN_DAY){
			averageWidth = viewWidth * (11f / 12f) / 7.0f; 
		}else if(model == MODEL_MONTH){
			averageWidth = viewWidth * (11f / 12f) / 12.0f; 
		} 
		
		viewWidthDp = DisplayUtils.px2dip(getContext(), viewWidth); 
		viewHeigthDp = DisplayUtils.px2dip(getContext(), viewHeigth);
		averageHeigthDp = DisplayUtils.px2dip(getContext(), averageHeigth); 
		averageWidthDp = DisplayUtils.px2dip(getContext(), averageWidth);
		
		Log.d(TAG, "model = " + model + ",viewWidth = " + viewWidth  + ",viewHeigth = " + viewHeigth 
				+ ",averageWidth = " + averageWidth  + ",averageHeigth = " + averageHeigth);
		
		Log.d(TAG, "viewWidthDp = " + viewWidthDp  + ",viewHeigthDp = " + viewHeigthDp 
				+ ",averageHeigthDp = " + averageHeigthDp  + ",averageWidthDp = " + averageWidthDp);
	}

}
