/*
 * Shows the user-center menu: account balance, nickname, bound device count, free-install tip and
 * unread message badge, plus rows that open the matching screens. Login state is read from the
 * "isLogin" preference in onActivityCreated and read again in onResume. A logged-out user sees a
 * placeholder name and the default avatar, and tapping either opens login. When logged in and
 * online, onResume fetches the summary with Volley and caches the raw JSON per phone number along
 * with the avatar path. When offline, onActivityCreated rebuilds the view from that cache and the
 * image loader's disk cache, and centerBean keeps the latest summary for click handling.
 */
package com.elmera.ewater.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.activity.ACT_EquipmentRelative;
import com.elmera.ewater.activity.ACT_FreeInstallEquipment;
import com.elmera.ewater.activity.ACT_Login;
import com.elmera.ewater.activity.ACT_MessageCenter;
import com.elmera.ewater.activity.ACT_More;
import com.elmera.ewater.activity.ACT_MyAccount;
import com.elmera.ewater.activity.ACT_MyAddress;
import com.elmera.ewater.activity.ACT_MyCoupons;
import com.elmera.ewater.activity.ACT_MyEquipment;
import com.elmera.ewater.activity.ACT_MyInfo;
import com.elmera.ewater.activity.ACT_MyInvoice;
import com.elmera.ewater.activity.ACT_Recommend;
import com.elmera.ewater.activity.ACT_WaterUseLog;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.base.YiFragment;
import com.elmera.ewater.bean.UserCenterBean;
import com.elmera.ewater.image.HImageLoader;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class FMT_UserCenter extends YiFragment implements View.OnClickListener {

	@ViewInject(R.id.riv_user_icon)
	RoundImageView userIcon;
	@ViewInject(R.id.ll_user_data)
	LinearLayout ll_user_data;
	@ViewInject(R.id.tv_user_account)
	TextView tv_user_account;
	@ViewInject(R.id.tv_user_name)
	TextView tv_user_name;
	@ViewInject(R.id.tv_equipment_status)
	TextView tv_equipment_status;
	@ViewInject(R.id.tv_equipment_tip)
	TextView tv_equipment_tip;
	@ViewInject(R.id.tv_unread_message_count)
	TextView tv_unread_message_count;
	@ViewInject(R.id.use_log_container)
	RelativeLayout useLogContainer;
	@ViewInject(R.id.recharge_banlance_container)
	RelativeLayout rechargeContainer;
	@ViewInject(R.id.rl_my_equipment)
	RelativeLayout rl_my_equipment;
	@ViewInject(R.id.rl_message_center)
	RelativeLayout rl_message_center;
	@ViewInject(R.id.free_install_container)
	RelativeLayout freeInstallContainer;
	@ViewInject(R.id.rl_my_address)
	RelativeLayout rl_my_address;
	@ViewInject(R.id.rl_my_coupons)
	RelativeLayout rl_my_coupons;
	@ViewInject(R.id.rl_common_manager)
	RelativeLayout rl_common_manager;
	@ViewInject(R.id.rl_recommend)
	RelativeLayout rl_recommend;
	@ViewInject(R.id.rl_my_invoice)
	RelativeLayout rl_my_invoice;
	/**
	 * The latest summary from the network or the offline cache; it stays null until one of those
	 * paths succeeds, and onClick checks for that before reading wpNumber.
	 */
	private UserCenterBean.CenterBean centerBean;
	//是否登录
	private boolean isLogined;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_left_menu;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SpUtil spUtil = SpUtil.getInstance(mContext);
		isLogined = spUtil.getBoolean("isLogin", false);
		// When logged in, the click handlers are wired once here; the network fetch happens in
		// onResume, so only the offline case fills data in this method.
		if(isLogined){
			initEvent();
			if (!AndroidUtil.isNetworkValid(mContext)) {
				// 获取缓存用户头像
				String user_icon_url = "http://images.example" + spUtil.getString("user_icon_url", "");
				// The lookup key is built the same way setUserIcon builds its URL, from the fixed
				// image host plus the path saved in user_icon_url, so it can match the avatar file
				// cached while online.
				File file = ImageLoader.getInstance().getDiscCache().get(user_icon_url);
				// A missing or empty file falls back to the default avatar; this includes the case
				// where no path was ever saved, which leaves only the host prefix as the key.
				if (file != null && file.length() > 0) {
					Bitmap diskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					userIcon.setImageBitmap(diskBitmap);
				}else{
					YLog.e(this, "---设置默认头像--");
					userIcon.setImageResource(R.drawable.head_portrait);
				}
				// The key is the stored phone plus "_userCenterInfo"; for example, phone "123"
				// reads "123_userCenterInfo", the entry getMyDatas writes after a successful
				// fetch.
				String jsonStr = spUtil.getString(spUtil.getString("phone","") + "_userCenterInfo","");
				// If nothing was cached for this phone, the layout keeps its default text.
				if (!TextUtils.isEmpty(jsonStr)) {
					UserCenterBean userCenterBean = GsonUtil.fromJson(jsonStr, UserCenterBean.class);
					centerBean = userCenterBean.result_data;
					setData(centerBean);
				}
			}
		}else{
			// INVISIBLE hides the data row but keeps its space, so the rest of the menu does not
			// shift.
			ll_user_data.setVisibility(View.INVISIBLE);
			userIcon.setImageResource(R.drawable.head_portrait);
			tv_user_name.setText("未登陆");
			// In the logged-out state the name and the avatar both start login and then call
			// finish(); these listeners replace any that initEvent set.
			tv_user_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(ACT_Login.class, YiActivity.ANIM_TYPE.RIGHT_IN);
					finish();
				}
			});
			userIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(ACT_Login.class, YiActivity.ANIM_TYPE.RIGHT_IN);
					finish();
				}
			});
		}
	}

	/**
	 * Sends every entry row, the avatar and the balance text to onClick; onActivityCreated calls
	 * it only when logged in.
	 */
	public void initEvent() {
		useLogContainer.setOnClickListener(this);
		rechargeContainer.setOnClickListener(this);
		rl_my_equipment.setOnClickListener(this);
		rl_message_center.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		tv_user_account.setOnClickListener(this);
		freeInstallContainer.setOnClickListener(this);
		rl_my_address.setOnClickListener(this);
		rl_my_coupons.setOnClickListener(this);
		rl_common_manager.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
		rl_my_invoice.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so the isLogined value that onClick checks follows the
		// current preference.
		isLogined = SpUtil.getInstance(mContext).getBoolean("isLogin", false);
		YLog.e(this, "isLogin--"+isLogined);
		if(isLogined){
			// When offline, the view keeps whatever onActivityCreated rebuilt from the cache.
			if (AndroidUtil.isNetworkValid(mContext)) {
				getMyDatas();
			}
		}else{
			// Same logged-out setup as in onActivityCreated, repeated so that a logout while the
			// user was away resets the view.
			ll_user_data.setVisibility(View.INVISIBLE);
			userIcon.setImageResource(R.drawable.head_portrait);
			tv_user_name.setText("未登陆");
			tv_user_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(ACT_Login.class, YiActivity.ANIM_TYPE.RIGHT_IN);
					finish();
				}
			});
			userIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(ACT_Login.class, YiActivity.ANIM_TYPE.RIGHT_IN);
					finish();
				}
			});
		}
		
	}

	private void getMyDatas() {
		// The session token from SpUtil travels as a query parameter of a GET request.
		String url = "https://mobile.example/app-mobile/common/findCommonArgs?token=" + SpUtil.getInstance(mContext).getToken();
		StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				// A null parse result is dropped without any message.
				UserCenterBean bean = GsonUtil.fromJson(jsonStr, UserCenterBean.class);
				if (bean == null) {
					return;
				}
				// Any result_code other than "HANDLE_SUCCESS" leaves the view unchanged.
				if (bean.result_code.equals("HANDLE_SUCCESS")) {
					centerBean = bean.result_data;
					if (centerBean != null) {
						SpUtil spUtil = SpUtil.getInstance(mContext);
						// The raw JSON is stored under the per-phone key that the offline path
						// reads, so each account sees its own cached summary.
						spUtil.putString(spUtil.getString("phone","") + "_userCenterInfo", jsonStr);
						// 将用户头像URL存入sp
						spUtil.putString("user_icon_url", centerBean.photoUrl);
						setData(centerBean);
						// Only the relative photo path is saved; setUserIcon and the offline
						// lookup both prepend the same image host to it.
						setUserIcon(centerBean.photoUrl);
					}else{
						//数据为空
						tv_user_account.setText(getString(R.string.example_money_count));
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A request failure only shows a toast; the fields keep their earlier values.
				showToastShort("网络异常");
			}
		});
		// Volley delivers both listeners on the main thread, so they can update views directly.
		mQueue.add(request);
	}

	private void setData(UserCenterBean.CenterBean centerBean) {
		// 账户余额
		String accountMoney = AndroidUtil.formatDouble(Double.parseDouble(centerBean.accountBalance + ""));
		tv_user_account.setText("￥" + accountMoney);
		tv_user_name.setText(centerBean.nickname);
		// wpNumber drives this label and also which screen the my-equipment row opens in onClick;
		// for example, 2 shows "已绑定2台".
		if (centerBean.wpNumber > 0) {
			tv_equipment_status.setText("已绑定" + centerBean.wpNumber + "台");
		} else {
			tv_equipment_status.setText("未绑定");
		}
		// 可免费安装数为0时显示活动信息
		if (centerBean.installableNum == 0) {
			// With a nonzero installableNum the tip is not touched and keeps its earlier text.
			tv_equipment_tip.setText(centerBean.activityInfo);
		}
		
		// The badge shows the count, and at zero it is set to GONE so it takes no space.
		if (centerBean.unreadMessageNum > 0) {
			tv_unread_message_count.setText(centerBean.unreadMessageNum + "");
			tv_unread_message_count.setVisibility(View.VISIBLE);
		} else {
			tv_unread_message_count.setVisibility(View.GONE);
		}
	}

	private void setUserIcon(String photoUrl) {
		HImageLoader imageLoader = HImageLoader.getHImageLoader();
		// The fixed image host is prepended to the stored path, and head_portrait is passed as
		// both fallback drawables.
		imageLoader.loadImage(userIcon, "http://images.example" + photoUrl, R.drawable.head_portrait,
				R.drawable.head_portrait);
	}

	@Override
	public void onClick(View v) {
		// Every matched row opens its screen with the right-in animation; unknown ids do nothing.
		switch (v.getId()) {
		case R.id.riv_user_icon:// 头像
			// The avatar opens the profile screen only when isLogined is true.
			if(isLogined){
				startActivity(ACT_MyInfo.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			}
			break;
		// Recharge and the balance text fall through to the same account screen.
		case R.id.recharge_banlance_container:// 充值
		case R.id.tv_user_account:// 账户余额
			startActivity(ACT_MyAccount.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_my_equipment:// 我的设备
			// Before any summary arrives, centerBean is null, so this row opens the device-binding
			// screen instead of the device list.
			if (null != centerBean && centerBean.wpNumber > 0) {
				startActivity(ACT_MyEquipment.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			} else {
				startActivity(ACT_EquipmentRelative.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			}
			break;
		case R.id.free_install_container:// 免费安装
			startActivity(ACT_FreeInstallEquipment.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_recommend:// 推荐
			startActivity(ACT_Recommend.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_my_coupons:// 我的优惠券
			startActivity(ACT_MyCoupons.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_my_invoice:// 我的发票
			startActivity(ACT_MyInvoice.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.use_log_container:// 用水记录
			startActivity(ACT_WaterUseLog.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_message_center:// 消息中心
			startActivity(ACT_MessageCenter.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_my_address:// 我的地址
			startActivity(ACT_MyAddress.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_common_manager:// 通用管理
			startActivity(ACT_More.class, YiActivity.ANIM_TYPE.RIGHT_IN);
			break;
		default:
			break;
		}

	}
}
