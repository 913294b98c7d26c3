/*
 * Shows two reminder toggles, one for receiving messages and one for sound reminders, and saves
 * each through SpUtil under a key that has the user id appended. Both toggles share one listener,
 * which tells them apart by an integer tag set in initView. init runs in this order because
 * initViewState builds its keys from the userId loaded in initResources.
 */
package com.elmera.ewater.activity;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.RemindSetItemView;

public class ACT_RemindSet extends YiActivity {
	private static final String TAG = "ACT_RemindSet";

	private String userId;
	private ImageView backIv;
	private RemindSetItemView recvMsg;
	private RemindSetItemView soundsRemind;
	/**
	 * These are tag values only. They just have to differ from each other and from 0, the value
	 * the listener falls back to.
	 */
	private final int RECVMSG = 23;
	private final int SOUNDSREMIND = 25;
	@Override
	protected int getLayoutId() {
		return R.layout.act_remind_set;
	}

	@Override
	public void init() {
		initView();
		// This must run before initViewState, because the stored state is looked up by keys that
		// end with userId.
		initResources();
		initViewState();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.iv_act_remind_set_back);
		recvMsg = (RemindSetItemView) findViewById(R.id.remind_set_rcv_msg);
		soundsRemind = (RemindSetItemView) findViewById(R.id.remind_set_sounds_remind);

		recvMsg.setToggleButtonTag(RECVMSG);
		soundsRemind.setToggleButtonTag(SOUNDSREMIND);

		recvMsg.setOnSwitchListener(mCheckedChangeListener);
		soundsRemind.setOnSwitchListener(mCheckedChangeListener);
		
		backIv.setOnClickListener(mClickListener);

	}
	private void initResources() {
		userId = SpUtil.getInstance(this).getUserId();
	}
	private void initViewState() {
		// The key is the prefix plus the user id, so user id "42" reads "remindSetRecvInfo42". An
		// unset key reads as off.
		boolean recvInfo = SpUtil.getInstance(this).getBoolean("remindSetRecvInfo" + userId, false);
		boolean soundsRemind = SpUtil.getInstance(this).getBoolean("remindSetSoundsRemind" + userId, false);
		recvMsg.setCheckState(recvInfo);
		this.soundsRemind.setCheckState(soundsRemind);
	}
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// If the tag is missing or is not an Integer, the exception is logged and tag stays 0.
			// The switch then matches no case and nothing is saved.
			int tag = 0;
			try {
				tag = (Integer) buttonView.getTag();
			} catch (Exception e) {
				Log.e(TAG, "buttonView.getTag()   tag 转 int 出错.");
				e.printStackTrace();
			}
			switch (tag) {
			case RECVMSG:
				SpUtil.getInstance(ACT_RemindSet.this).putBoolean("remindSetRecvInfo" + userId, isChecked);
				break;
			case SOUNDSREMIND:
				SpUtil.getInstance(ACT_RemindSet.this).putBoolean("remindSetSoundsRemind" + userId, isChecked);
				break;

			default:
				break;
			}
		}
	};
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_act_remind_set_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			default:
				break;
			}
		}
	};
}
