/*
 * Builds a loading dialog from the dialog_loading layout, with the spin animation started on its
 * icon and msg as the tip text; the caller shows and dismisses it.
 */
package com.elmera.ewater.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.ewater.R;

/**
 * 加载中对话框
 */
public class DialogUtils {

	/** 创建(不显示)一个带旋转图标和提示文字msg的加载对话框 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with a null parent, so layout params on the root of dialog_loading are not
		// applied here.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_refreshing);
		icon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_dialog_anim));
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(view);
		return dialog;
	}
}
