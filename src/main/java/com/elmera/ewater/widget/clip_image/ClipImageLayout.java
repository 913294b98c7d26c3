/*
 * Crop layout that stacks a zoomable image view under a crop-border view, both filling the layout,
 * and gives both the same horizontal padding converted from 20 dp to pixels. Callers load a file
 * with setZoomImageView and later read the cropped bitmap from clip, which delegates to the zoom
 * view.
 */
package com.elmera.ewater.widget.clip_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elmera.ewater.utils.ImageUtils;

/**
 * 可完成对图片裁剪
 */
public class ClipImageLayout extends RelativeLayout
{
	private String simpleName = ClipImageLayout.class.getSimpleName();
	/**
	 * Held in dp until the constructor converts it to pixels; at density 2.0 the 20 becomes 40 px.
	 */
	private int mHorizontalPadding = 20; 
	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipBorderView;


	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mZoomImageView = new ClipZoomImageView(context);
		mClipBorderView = new ClipImageBorderView(context);

		ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.addView(mZoomImageView, lp);
		// Added after the image view, the border view is drawn on top of it.
		this.addView(mClipBorderView, lp);
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics());

        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipBorderView.setHorizontalPadding(mHorizontalPadding);

	}
    /**
     * 裁剪圆形边框间距
     *
     * @param horizontalPadding
     */
    public void setHorizontalPadding(int horizontalPadding) {
        // Only stores the value; the two child views keep the padding they received in the
        // constructor.
        this.mHorizontalPadding = horizontalPadding;
    }

	public Bitmap clip(int widget_w,int widget_h) {

        // widget_w and widget_h feed only the log lines; the returned bitmap is exactly what the
        // zoom view's clip produces.
        Bitmap bitmap = mZoomImageView.clip();
        int bmp_w = bitmap.getWidth();
        int bmp_h = bitmap.getHeight();
        Log.d(simpleName, "\u7f29\u653e\u56fe\u7247");
        Log.d(simpleName, "\u56fe\u7247\u5bbd\u5ea6-->" + bmp_w + "  \u56fe\u7247\u9ad8\u5ea6-->" + bmp_h);
        Log.d(simpleName, "\u63a7\u4ef6\u5bbd\u5ea6-->" + widget_w + "  \u63a7\u4ef6\u9ad8\u5ea6-->" + widget_h);
        return bitmap;
	}

	/**
	 * 加载图片到界面
	 *
	 * @param filepath 文件路径
	 * @param widget_w 控件宽度
	 * @param widget_h 控件高度
	 */

	public void setZoomImageView(String filepath,int widget_w,int widget_h) {

		// A null or empty path leaves the current image in place.
		if(!TextUtils.isEmpty(filepath)) {

            // The file is decoded with the options that ImageUtils.getScaleFactor derives from the
            // path and the widget size.
            BitmapFactory.Options options = ImageUtils.getScaleFactor(filepath,widget_w,widget_h);
            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(filepath, options));
			mZoomImageView.setImageDrawable(drawable);
		}
	}
}
