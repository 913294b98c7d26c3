/*
 * Order confirmation screen: it takes its layout from getLayoutId, and in init it only makes the
 * back arrow close the activity with a right-out animation.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.ImageView;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;

public class ACT_OrderSuccessful extends YiActivity {

	@ViewInject(R.id.iv_act_order_sucessful_back)
	ImageView backImageView;

	@Override
	protected int getLayoutId() {
		return R.layout.act_order_successful;
	}

	@Override
	public void init() {

		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish(ANIM_TYPE.RIGHT_OUT);
			}
		});

	}

}
