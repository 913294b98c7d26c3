/*
 * A menu row that shows a text, read from a styled XML attribute, and a right arrow image, with
 * both views inflated from one layout into this RelativeLayout.
 */
package com.elmera.ewater.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.ewater.R;

/**
 * 功能：用于显示应用程序的更多菜单项,文字加右侧箭头
 */
public class MoreItemView extends RelativeLayout {

	private TextView textView;
	private ImageView ivRightArrow;

	private CharSequence itemText;

	public MoreItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public MoreItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public MoreItemView(Context context) {
		super(context);

		initView(context, null);
	}

	@SuppressLint("Recycle")
	private void initView(Context context, AttributeSet attrs) {

		// 读取xml中的自定义文字属性值
		TypedArray attr = context.obtainStyledAttributes(attrs,
				R.styleable.more_item);
		// This is null when no attributes are given or the attribute is unset, and setText then
		// shows an empty label.
		itemText = attr.getText(R.styleable.more_item_item_text);

		// Inflating with this as the root attaches the children, so the findViewById calls below
		// can find them.
		View.inflate(context, R.layout.more_item, this);

		textView = (TextView) findViewById(R.id.more_item_menu_text);
		ivRightArrow = (ImageView) findViewById(R.id.more_item_right_arrow);

		textView.setText(itemText);
	}

	/**
	 * Gives callers the arrow view so they can hide it or change its image.
	 */
	public ImageView getRightArrowIv() {
		return ivRightArrow;
	}
}
