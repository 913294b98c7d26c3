/*
 * Shows the More screen, where a back icon and four menu rows share one click listener. That
 * listener opens the reminder settings, the user terms page (via ACT_Web with a title and URL
 * passed as extras), the about screen and the feedback screen. The QR code bitmap is built in
 * onWindowFocusChanged because the ImageView's width is only known after layout. Until then,
 * initViewState only assigns the still-null bitmap.
 */
package com.elmera.ewater.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.QRCodeUtils;
import com.elmera.ewater.widget.MoreItemView;

/**
 *更多中的Activity 
 */
public class ACT_More extends YiActivity {
	private ImageView backIv;
	private ImageView qrCode;//二维码图片
	private MoreItemView remindSet;//消息提醒设置
	private MoreItemView aboutUs;//关于我们
	private MoreItemView feedBack;//意见反馈
	private MoreItemView userItems;//用户条款
	private Bitmap qrBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected int getLayoutId() {
		
		return R.layout.act_more;
	}

	@Override
	public void init() {
		initView();
		initResources();
		initViewState();
	}

	/**
	 * Must run first in init because initViewState uses the qrCode view found here.
	 */
	private void initView() {
		backIv= (ImageView) findViewById(R.id.iv_act_more_back);
		qrCode= (ImageView) findViewById(R.id.more_qr_code_iv);
		remindSet= (MoreItemView) findViewById(R.id.more_remind_set);
		aboutUs= (MoreItemView) findViewById(R.id.more_about_us);
		feedBack= (MoreItemView) findViewById(R.id.more_feedBack);
		userItems= (MoreItemView) findViewById(R.id.more_user_items);
		
		backIv.setOnClickListener(mClickListener);
		remindSet.setOnClickListener(mClickListener);
		aboutUs.setOnClickListener(mClickListener);
		feedBack.setOnClickListener(mClickListener);
		userItems.setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_act_more_back://返回
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.more_remind_set://消息提醒设置
				startActivity(ACT_RemindSet.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.more_user_items://用户条款
				// Extras are set before startActivity so they travel with this launch of ACT_Web.
				putExtra("webTitle", "用户条款");
				putExtra("webUrl", "http://shop.waterapp.example/app/useritem");
				startActivity(ACT_Web.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.more_about_us://关于我们
				startActivity(ACT_AboutUs.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.more_feedBack://意见反馈
				startActivity(ACT_FeedBack.class, ANIM_TYPE.RIGHT_IN);
				break;
			default:
				break;
			}
		}
	};

	private void initResources() {
		
	}

	private void initViewState() {
		qrCode.setImageBitmap(qrBitmap);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//如果有焦点，就获取二维码
		if (hasFocus) {
			// Width is used for both sides, giving a square image. This runs on every focus gain,
			// so returning to the screen builds the bitmap again.
			qrBitmap = QRCodeUtils.createImage("http://www.pgyer.com/Afyn", qrCode.getWidth(), qrCode.getWidth());
			qrCode.setImageBitmap(qrBitmap);
		}
	}

}
