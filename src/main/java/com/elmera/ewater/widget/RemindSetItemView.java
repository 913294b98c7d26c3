/*
 * A settings row with a label read from a styled XML attribute and a toggle button, inflated from
 * one layout. Callers set the toggle's state, tag and listener through three pass-through methods
 * and never reach the button directly.
 */
package com.elmera.ewater.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elmera.ewater.R;

/**
 * 功能：提醒设置项,文字加开关按钮
 */
public class RemindSetItemView extends RelativeLayout {

	private TextView textView;
	private ToggleButton tgb;

	private CharSequence itemText;

	public RemindSetItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public RemindSetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public RemindSetItemView(Context context) {
		super(context);

		initView(context, null);
	}

	@SuppressLint("Recycle")
	private void initView(Context context, AttributeSet attrs) {

		// 读取xml中的自定义文字属性值
		TypedArray attr = context.obtainStyledAttributes(attrs,
				R.styleable.reming_set_item);
		itemText = attr.getText(R.styleable.reming_set_item_remind_set_item_text);

		View.inflate(context, R.layout.remind_set_item, this);

		textView = (TextView) findViewById(R.id.remind_set_item_menu_text);
		tgb = (ToggleButton) findViewById(R.id.remind_set_item_tgb);

		textView.setText(itemText);
	}

	
	/**
	 * setChecked fires any registered OnCheckedChangeListener when the state changes, so setting
	 * the first state before calling setOnSwitchListener avoids a callback at start-up.
	 */
	public void setCheckState(boolean isChecked){
		tgb.setChecked(isChecked);
	}
	
	/**
	 * A shared listener can read this tag back from the button it receives, to tell which row was
	 * switched.
	 */
	public void setToggleButtonTag(Object tag){
		tgb.setTag(tag);
	}
	
	/**
	 * Passing null removes the current listener.
	 */
	public void setOnSwitchListener(CompoundButton.OnCheckedChangeListener checkedListener){
		tgb.setOnCheckedChangeListener(checkedListener);
	}
}
