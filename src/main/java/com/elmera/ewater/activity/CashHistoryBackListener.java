/*
 * Closes the withdrawal history screen with the right-out slide when back is clicked.
 */
package com.elmera.ewater.activity;

import android.view.View;

import com.elmera.ewater.base.YiActivity.ANIM_TYPE;

class CashHistoryBackListener implements View.OnClickListener {

	private final ACT_GetCashHistory activity;

	CashHistoryBackListener(ACT_GetCashHistory activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish(ANIM_TYPE.RIGHT_OUT);
	}
}
