/*
 * A labelled form row whose content is either an editable field or a read-only text, chosen by a
 * styled XML attribute. initView reads the title, the content and the color attributes, inflates
 * the row layout and shows only one of the two content views. In edit mode the content becomes the
 * hint, and a text watcher that reads the inPwdModel flag on every change can cut the input back
 * to six characters. getInputView and getContentInput return whichever view is shown.
 */
package com.elmera.ewater.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmera.ewater.R;
import com.elmera.ewater.utils.ToastUtil;

public class ActivityItemView extends LinearLayout {

	private TextView title;
	private EditText contentEt;

	private TextView contentTv;

	private String titleStr;

	private String content;

	/**
	 * The value 1 (the default when the attribute is unset) selects the EditText; any other value
	 * selects the read-only TextView.
	 */
	private int edittextOrTextview;

	private String contentTextColor;

	// 此自定义view暂定为使用在密码输入框
	// 不管此view是否使用密码模式,都应该明确地指定是否使用密码模式,使用setPwdModel()来指定使用或不使用
	// 如果不专门设置的话,默认为false
	private boolean inPwdModel;

	public ActivityItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public ActivityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ActivityItemView(Context context) {
		super(context);
		initView(context, null);
	}

	@SuppressLint("Recycle")
	private void initView(Context context, AttributeSet attrs) {
		// In the layout editor nothing is inflated, so every view field stays null.
		if (isInEditMode()) {
			return;
		}

		// 读取xml中的自定义属性值
		TypedArray attr = context.obtainStyledAttributes(attrs,
				R.styleable.activity_item);
		titleStr = (String) attr.getText(R.styleable.activity_item_item_title);
		content = (String) attr.getText(R.styleable.activity_item_item_content);

		edittextOrTextview = attr.getInteger(R.styleable.activity_item_content_edittext_or_textview, 1);
		// Color.parseColor throws IllegalArgumentException on an unknown format, so this attribute
		// must hold a value such as "#FF0000".
		contentTextColor = (String) attr.getText(R.styleable.activity_item_content_text_color);

		View.inflate(context, R.layout.activity_item_view, this);

		title = (TextView) findViewById(R.id.activity_item_view_title);
		contentTv = (TextView) findViewById(R.id.activity_item_view_content_tv);
		contentEt = (EditText) findViewById(R.id.activity_item_view_content_et);

		title.setText(titleStr);

		if (edittextOrTextview == 1) {
			contentEt.setVisibility(View.VISIBLE);
			contentTv.setVisibility(View.GONE);

			// The content attribute is shown as a hint here, but as real text in the read-only
			// branch.
			contentEt.setHint(content);
			//此段的功能为:用户输入密码时,密码的长度当超过规定长度时,TextWatcher会触发,并给出提示
			//由于此自定义view并非专门用于密码输入的,所以这种处理不合理.本段应该转移至setPwdModel本方法内
			if (!TextUtils.isEmpty(contentTextColor)) {
				contentEt.setTextColor(Color.parseColor(contentTextColor));
			}
			// The watcher is attached only in edit mode, so setPwdModel has no effect on a
			// read-only row. Field initializers run before this constructor body, so watcher is
			// already set when it is added here.
			contentEt.addTextChangedListener(watcher);
		} else {
			contentTv.setVisibility(View.VISIBLE);
			contentEt.setVisibility(View.GONE);

			contentTv.setText(content);
			if (!TextUtils.isEmpty(contentTextColor)) {
				contentTv.setTextColor(Color.parseColor(contentTextColor));
			}
		}
	}

	/**
	 * The flag is read on each text change, so calling this after inflation takes effect on the
	 * next keystroke.
	 */
	public void setPwdModel(boolean isPwdModel){
		inPwdModel = isPwdModel;
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (inPwdModel) {
				// For example, typing a seventh digit into "123456" gives "1234567": a toast
				// appears, the text is set back to "123456" and the cursor moves to the end.
				// setText calls this method again, but the length is now 6, so it does not loop.
				if (s.length() > 6) {
					ToastUtil.showToast("密码最多为6位", Toast.LENGTH_SHORT);
					CharSequence cs = s.toString().subSequence(0, 6);
					contentEt.setText(cs);
					Selection.setSelection(contentEt.getText(), 6);
				}
			}
		}
	};

	/**
	 * The result matches the branch chosen in initView, so callers get the view that is visible.
	 */
	public TextView getInputView() {
		if (edittextOrTextview == 1) {
			return contentEt;
		}
		return contentTv;
	}

	public String getContentInput() {
		if (edittextOrTextview == 1) {
			return contentEt.getText().toString();
		}
		return contentTv.getText().toString();
	}

}
