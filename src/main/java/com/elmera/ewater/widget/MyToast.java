package com.elmera.ewater.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.ewater.R;
import com.elmera.ewater.utils.DisplayUtils;

/**
 * Toasts built from toast_layout; the position codes are the constants below.
 */
public class MyToast {

	/**
	 * toast 位置居中显示
	 */
	public static final int CENTER = 0;
	/**
	 * toast 位置顶部显示
	 */
	public static final int TOP = 1;
	/**
	 * toast 位置顶部以下70dp显示
	 */
	public static final int TOP_MARGIN = 2;
	/**
	 * toast 位置底部显示
	 */
	public static final int BOTTOM = 3;
	/**
	 * toast 位置底部以上70dp显示
	 */
	public static final int BOTTOM_MARGIN = 4;

	/**
	 * 显示toast消息
	 * 
	 * @param context
	 *            上下文对象，意在进行对象加载
	 * @param message
	 *            消息对象 显示内容
	 * @param showLocation
	 *            Toast的显示位置
	 * @param isLongTime
	 *            是否长时间显示
	 */
	public static void show(Context context, String message, int showLocation,
			boolean isLongTime) {
		// 获取布局对象
		View mView = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		// 装载消息的文本视图
		TextView mTvMessage = (TextView) mView.findViewById(R.id.tv_toast_text);
		mTvMessage.setText(message);
		// 合并布局
		Toast mToast = new Toast(context);
		// 设置显示位置
		switch (showLocation) {
		case CENTER:
			mToast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
			break;
		case TOP:
			mToast.setGravity(Gravity.TOP, 0, 0);// 顶部显示
			break;
		case TOP_MARGIN:
			// With TOP the y offset moves the toast down from the top edge; with BOTTOM it moves
			// it up from the bottom edge.
			mToast.setGravity(Gravity.TOP, 0, DisplayUtils.dip2px(context, 70));// 顶部以下70dp
			break;
		case BOTTOM:
			mToast.setGravity(Gravity.BOTTOM, 0, 0);// 底部显示
			break;
		case BOTTOM_MARGIN:
			mToast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dip2px(context, 70));// 底部以上70dp
			break;
		}

		// 设置显示时间
		mToast.setDuration(isLongTime ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT);
		// Required: a Toast made with new Toast(context) has no view, and show() throws without
		// one.
		mToast.setView(mView);
		mToast.show();
	}
	
	/**
	 * 显示toast消息,显示在屏幕底部居中
	 * 
	 * @param context
	 *            上下文对象，意在进行对象加载
	 * @param message
	 *            消息对象 显示内容
	 * @param isLongTime
	 *            是否长时间显示
	 */
	public static void showDef(Context context, String message, boolean isLongTime) {
		// 获取布局对象
		View mView = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		// 装载消息的文本视图
		TextView mTvMessage = (TextView) mView.findViewById(R.id.tv_toast_text);
		mTvMessage.setText(message);
		// 合并布局
		Toast mToast = new Toast(context);
		// Always the same placement as BOTTOM_MARGIN in show().
		mToast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dip2px(context, 70));// 底部以上70dp
		// 设置显示时间
		mToast.setDuration(isLongTime ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT);
		mToast.setView(mView);
		mToast.show();
	}
	
	/**
     * 显示toast消息
     * @param context 上下文对象，意在进行对象加载
     * @param message 消息对象  显示内容
     * @param resId  图片资源id
     * @param showLocation Toast的显示位置
     * @param isLongTime 是否长时间显示
     */
    public static void show(Context context, String message, int resId,int showLocation,boolean isLongTime){
        //获取布局对象
        View mView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        //装载消息的文本视图
        TextView mTvMessage = (TextView) mView.findViewById(R.id.tv_toast_text);
        mTvMessage.setText(message);
        // 装载图片的图片视图
        ImageView mIvImage = (ImageView) mView.findViewById(R.id.iv_toast_icon);
        // resId must name a drawable resource.
        mIvImage.setImageResource(resId);
        // Only the overloads taking resId make the icon visible; the others leave it as the layout
        // sets it.
        mIvImage.setVisibility(View.VISIBLE);
        //合并布局
        Toast mToast = new Toast(context);
        //设置显示位置
        switch (showLocation) {
		case CENTER:
			mToast.setGravity(Gravity.CENTER, 0, 0);//居中显示
			break;
		case TOP:
			mToast.setGravity(Gravity.TOP, 0, 0);//顶部显示
			break;
		case TOP_MARGIN:
			mToast.setGravity(Gravity.TOP, 0, DisplayUtils.dip2px(context, 70));//顶部以下70dp
			break;
		case BOTTOM:
			mToast.setGravity(Gravity.BOTTOM, 0, 0);//底部显示
			break;
		case BOTTOM_MARGIN:
			mToast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dip2px(context, 70));//底部以上70dp
			break;
		}

		// 设置显示时间
        mToast.setDuration(isLongTime ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT);
        mToast.setView(mView);
        mToast.show();
        
    }
    
    /**
     * 显示toast消息
     * @param context 上下文对象，意在进行对象加载
     * @param message 消息对象  显示内容
     * @param resId  图片资源id
     * @param isLongTime 是否长时间显示
     */
    public static void showDef(Context context, String message, int resId, boolean isLongTime){
        //获取布局对象
        View mView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        //装载消息的文本视图
        TextView mTvMessage = (TextView) mView.findViewById(R.id.tv_toast_text);
        mTvMessage.setText(message);
        // 装载图片的图片视图
        ImageView mIvImage = (ImageView) mView.findViewById(R.id.iv_toast_icon);
        mIvImage.setImageResource(resId);
        mIvImage.setVisibility(View.VISIBLE);
        //合并布局
        Toast mToast = new Toast(context);
        mToast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dip2px(context, 70));//底部以上70dp
		// 设置显示时间
        mToast.setDuration(isLongTime ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT);
        mToast.setView(mView);
        mToast.show();
    }

}
