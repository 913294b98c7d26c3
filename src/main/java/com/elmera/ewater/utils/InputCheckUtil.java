/*
 * Checks text fields for blank input and shows a toast naming the first empty one, and compares
 * two fields' text; all checks trim surrounding whitespace first.
 */
package com.elmera.ewater.utils;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 输入框检查
 */
public class InputCheckUtil {

	/**
	 * 依次检查各输入框，遇到第一个为空的，提示"名称+不能为空"并返回false；全部有内容返回true。
	 * names与views按下标对应。
	 */
	public static boolean massiveCheckAndRemind(String[] names, TextView[] views) {
		// The loop runs over views, so names needs at least as many entries; a field that holds
		// only spaces counts as empty.
		for (int i = 0; i < views.length; i++) {
			if (isInputEmpty(views[i])) {
				ToastUtil.showToast(names[i] + "不能为空", Toast.LENGTH_SHORT);
				return false;
			}
		}
		return true;
	}

	/** 两个输入框内容(去首尾空格)是否相同 */
	public static boolean inputIsSame(TextView a, TextView b) {
		// Both sides are trimmed, so "abc " equals "abc"; the comparison is case-sensitive.
		return a.getText().toString().trim().equals(b.getText().toString().trim());
	}

	/** 输入框内容(去首尾空格)是否为空 */
	public static boolean isInputEmpty(TextView view) {
		return TextUtils.isEmpty(view.getText().toString().trim());
	}
}
