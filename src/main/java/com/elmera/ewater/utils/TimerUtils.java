/*
 * A countdown timer that makes a view unclickable and shows the remaining seconds, then restores a
 * "获取验证码" label and makes the view clickable again. Each tick rewrites the text, swaps the
 * background and colours the first two characters red. Button extends TextView, so for a Button
 * both branches run and the Button text and background, applied last, are what remain.
 */
package com.elmera.ewater.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmera.ewater.R;

public class TimerUtils extends CountDownTimer {
	private View mView;
	private Context mContext;

	/**
	 * mContext: View mView:控件 millisInFuture:倒计时时间 countDownInterval：时间间隔
	 */
	public TimerUtils(Context mContext, View mView, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mContext = mContext;
		this.mView = mView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Clickability is cleared on every tick, and only onFinish turns it back on.
		mView.setClickable( false );
		// Integer division truncates, so 59999 ms left shows as 59.
		if (mView instanceof TextView) {
			((TextView) mView).setText(millisUntilFinished / 1000
					+ " 秒后可重新发送");
			((TextView) mView).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.box_01));
			Spannable span = new SpannableString(((TextView) mView).getText()
					.toString()); // 获取TextView的字符
			// The span covers the first two characters: for 59 seconds both digits are red, while
			// for "9 秒" it covers the digit and the space.
			span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) mView).setText(span);
		}

		if (mView instanceof Button) {
			((Button) mView).setText(millisUntilFinished / 1000 + " 秒");
			((Button) mView).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.gray_background_recentage));
			Spannable span = new SpannableString(((Button) mView).getText()
					.toString()); // 获取Button的字符

			span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((Button) mView).setText(span);

		}

	}

	@Override
	public void onFinish() {
		if (mView instanceof TextView) {
			((TextView) mView).setText("获取验证码");
			((TextView) mView).setClickable(true);
			((TextView) mView).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.box_02));
		}
		if (mView instanceof Button) {
			((Button) mView).setText("获取验证码");
			((Button) mView).setClickable(true);
			((Button) mView).setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.blue_background_recentage));
		}
	}
}
