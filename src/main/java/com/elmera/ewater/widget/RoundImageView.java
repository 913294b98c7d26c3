/*
 * Draws the ImageView's drawable through a bitmap shader so it shows clipped to a circle or a
 * rounded rectangle. The constructor reads the shape type and corner radius from XML attributes,
 * onMeasure makes a circle view square, and onDraw renders the drawable into an offscreen bitmap,
 * scales it to cover the view as centerCrop does, and fills the shape with it.
 */
package com.elmera.ewater.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.elmera.ewater.R;

/**
 * ImageView that shows its picture as a circle (type circle, the default; the view is square) or
 * with rounded corners of borderRadius (type round, default 10dp). The picture fills the shape
 * like centerCrop.
 */
public class RoundImageView extends ImageView {

	/**
	 * Any type value other than 0 draws a rounded rectangle.
	 */
	private static final int TYPE_CIRCLE = 0;

	private final int mType;
	private final float mBorderRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The 10dp fallback is turned into pixels with the display density, the same unit
		// getDimension returns for a set attribute.
		mBorderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		// The TypedArray is recycled after its values are copied into the final fields.
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mType == TYPE_CIRCLE) {
			// The smaller side wins, so a 200x120 measure becomes 120x120.
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only the clipped shape is drawn.
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// There is nothing to draw without a drawable or before layout gives the view a size.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		// Drawables without an intrinsic size, such as colours, report -1 and are drawn at the
		// view's size instead.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		// A new bitmap is allocated on every draw.
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(new Canvas(bitmap));

		// CLAMP repeats the edge pixels past the bitmap's bounds.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger ratio makes the picture cover both sides: a 400x200 picture in a 100x100 view
		// gets scale 0.5, becomes 200x100, and is shifted by -50 horizontally to centre it.
		float scale = Math.max(width * 1f / dw, height * 1f / dh);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((width - dw * scale) / 2, (height - dh * scale) / 2);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		if (mType == TYPE_CIRCLE) {
			// The radius uses the smaller side, so a view that is not square still gets a whole
			// circle centred in it.
			canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
		} else {
			canvas.drawRoundRect(new RectF(0, 0, width, height), mBorderRadius, mBorderRadius, mPaint);
		}
	}
}
