/*
 * Recharge screen where the user tops up an account by picking a preset amount tile or typing an
 * amount, either for themselves or for another phone number, and then pays through Alipay or
 * WeChat Pay. The chosen amount travels as the String tag on btn_recharge_now: tiles and the
 * amount watcher write it, and checkRecharge and the payment rows read it. The promotion fetched
 * at start is kept in bean, and every button label uses it to show the credited total.
 * getRechargeParams posts the order and hands the server's reply to Alipay or WeChat. Alipay
 * results come back on payHandler, and a result broadcast with an errCode reaches payReceiver,
 * which is registered in onResume.
 */
package com.elmera.ewater.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.alipay.PayByAliPay;
import com.elmera.ewater.alipay.PayResult;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.ContactsInfo;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.RechargeActivityBean;
import com.elmera.ewater.bean.UserAccountBean;
import com.elmera.ewater.bean.WXPayParamsBean;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.ContactsUtils;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:充值页面
 */
public class ACT_Recharge extends YiActivity implements OnClickListener {

	/**
	 * Every view field below is bound through ViewInject to an id in the act_recharge layout, and
	 * init registers click handling on several of them.
	 */
	@ViewInject(R.id.iv_act_recharge_back)
	ImageView iv_act_recharge_back;
	
	@ViewInject(R.id.iv_act_recharge_into)
	ImageView iv_act_recharge_into;
	
	@ViewInject(R.id.tv_preferential_tip)
	TextView tv_preferential_tip;
	
	@ViewInject(R.id.tv_tip_recharge)
	TextView tv_tip_recharge;
	
	@ViewInject(R.id.tv_my_account)
	TextView tv_my_account;

	/**
	 * The six amount tiles. Tapping one goes through onClick to setSelect, which highlights it and
	 * writes its amount into the button tag.
	 */
	@ViewInject(R.id.ll_recharge_100)
	LinearLayout ll_recharge_100;

	@ViewInject(R.id.ll_recharge_200)
	LinearLayout ll_recharge_200;

	@ViewInject(R.id.ll_recharge_300)
	LinearLayout ll_recharge_300;

	@ViewInject(R.id.ll_recharge_500)
	LinearLayout ll_recharge_500;

	@ViewInject(R.id.ll_recharge_1000)
	LinearLayout ll_recharge_1000;

	@ViewInject(R.id.ll_recharge_2000)
	LinearLayout ll_recharge_2000;

	/**
	 * Each tile has an amount label and a privilege label, and findRechargeActivity fills the
	 * privilege label with the bonus text or hides it.
	 */
	@ViewInject(R.id.tv_recharge_100)
	TextView tv_recharge_100;

	@ViewInject(R.id.tv_recharge_100_privilege)
	TextView tv_recharge_100_privilege;

	@ViewInject(R.id.tv_recharge_200)
	TextView tv_recharge_200;

	@ViewInject(R.id.tv_recharge_200_privilege)
	TextView tv_recharge_200_privilege;

	@ViewInject(R.id.tv_recharge_300)
	TextView tv_recharge_300;

	@ViewInject(R.id.tv_recharge_300_privilege)
	TextView tv_recharge_300_privilege;

	@ViewInject(R.id.tv_recharge_500)
	TextView tv_recharge_500;

	@ViewInject(R.id.tv_recharge_500_privilege)
	TextView tv_recharge_500_privilege;

	@ViewInject(R.id.tv_recharge_1000)
	TextView tv_recharge_1000;

	@ViewInject(R.id.tv_recharge_1000_privilege)
	TextView tv_recharge_1000_privilege;

	@ViewInject(R.id.tv_recharge_2000)
	TextView tv_recharge_2000;

	@ViewInject(R.id.tv_recharge_2000_privilege)
	TextView tv_recharge_2000_privilege;

	/**
	 * A typed amount takes precedence over the selected tile: checkRecharge reads this field first
	 * and falls back to the button tag only when it is empty.
	 */
	@ViewInject(R.id.et_recharge_money)
	EditText et_recharge_money;

	@ViewInject(R.id.btn_recharge_now)
	Button btn_recharge_now;

	@ViewInject(R.id.rl_my_account)
	RelativeLayout rl_my_account;

	/**
	 * The visibility of this layout is the mode switch that checkRecharge reads: when it is
	 * visible, the recharge goes to the number in et_phone_number_other.
	 */
	@ViewInject(R.id.ll_recharge_for_other)
	LinearLayout ll_recharge_for_other;

	@ViewInject(R.id.tv_recharge_for_other)
	TextView tv_recharge_for_other;

	@ViewInject(R.id.iv_recharge_for_other)
	ImageView iv_recharge_for_other;

	@ViewInject(R.id.tv_address_list)
	TextView tv_address_list;

	@ViewInject(R.id.tv_act_recharge_title)
	TextView tv_act_recharge_title;

	@ViewInject(R.id.tv_other_name)
	TextView tv_other_name;

	@ViewInject(R.id.et_phone_number_other)
	EditText et_phone_number_other;
	
	@ViewInject(R.id.parent_scrollview)
	ScrollView parent_scrollview;

	/**
	 * Filled by contactsHandler when loading ends. The contacts list item click indexes into it by
	 * position, matching the order given to the adapter.
	 */
	private List<ContactsInfo> contactsInfoList;

	private PopupWindow contactsPopup;

	/**
	 * Used to check that WeChat is installed and to send the PayReq built in getRechargeParams.
	 */
	private IWXAPI api;

	/**
	 * 微信支付
	 */
	private static final String WEIXIN = "03";

	/**
	 * 支付宝支付
	 */
	private static final String ALIPAY = "02";

	/**
	 * msg.what value on payHandler that carries an Alipay result string in obj.
	 */
	private static final int FLAG_ALIPAY = 1;

	/**
	 * msg.what value on payHandler meaning the Alipay app is not available.
	 */
	private static final int FLAG_ALIPAY_NOT_EXIST = 2;
	
	/**
	 * Recreated each time showContactsPop inflates a new popup, and contactsHandler fills it once
	 * loading finishes.
	 */
	private ListView lv_contacts;

	private TextView tv_no_data;

	/**
	 * A new adapter is built per popup, so a second opening does not append to an earlier list.
	 */
	private QuickAdapter<ContactsInfo> mAdapter;
	
	/**
	 * Passed to requestPermissions in onClick and matched in onRequestPermissionsResult to tell
	 * this request apart.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.act_recharge;
	}

	@Override
	public void init() {
		
		// The WeChat API object has to be created and registered before isWXAppInstalled or
		// sendReq is used in getRechargeParams.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

		// All these views share the single onClick switch below.
		tv_tip_recharge.setOnClickListener(this);
		ll_recharge_100.setOnClickListener(this);
		ll_recharge_200.setOnClickListener(this);
		ll_recharge_300.setOnClickListener(this);
		ll_recharge_500.setOnClickListener(this);
		ll_recharge_1000.setOnClickListener(this);
		ll_recharge_2000.setOnClickListener(this);
		iv_act_recharge_back.setOnClickListener(this);
		iv_act_recharge_into.setOnClickListener(this);
		btn_recharge_now.setOnClickListener(this);
		tv_recharge_for_other.setOnClickListener(this);
		iv_recharge_for_other.setOnClickListener(this);
		tv_address_list.setOnClickListener(this);

		// Selects the 100 tile before the promotion has loaded, so at first the label shows no
		// bonus. findRechargeActivity calls this again once bean arrives.
		setDefaultSelect();

		et_recharge_money.addTextChangedListener(new TextWatcher() {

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
				// Runs after every edit. It fires again when a tile tap clears the field to empty.
				String inputMoney = s.toString().trim();
				if (!TextUtils.isEmpty(inputMoney)) {
					// Typing greys out every tile, but the tag is only replaced below, once the
					// amount reaches 100.
					setUnSelect();
					int money = Integer.parseInt(inputMoney);
					// Amounts of 100 or more become the recharge amount. Smaller ones leave the
					// tag holding its earlier value and disable payment through a different
					// listener.
					if (money>=100) {
						if (bean != null) {
							// Credited total with bonus: money 250 and actPercent 10 give 250 +
							// 0.5 + 25 = 275.5, and the int cast makes it 275. The added 0.5 turns
							// the truncating cast into rounding.
							btn_recharge_now.setText("立即充值（充值"+money+"，到账"+(int)(money+0.5F + bean.actPercent*money/100)+"）");
						} else {
							btn_recharge_now.setText(getResources().getString(
									R.string.recharge_now));
						}
						// The typed amount now replaces the tile amount as the value checkRecharge
						// and the payment rows read.
						btn_recharge_now.setTag(money+"");
						
						btn_recharge_now.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.selector_bg_btn));
						// Restores the activity as the listener, because the branch below swaps in
						// a warning-only one for amounts under 100.
						btn_recharge_now.setOnClickListener(ACT_Recharge.this);
						
					} else {
						btn_recharge_now.setText(getResources().getString(
								R.string.recharge_now));
						btn_recharge_now.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.gray_background_recentage));
						// Below 100 the button no longer reaches checkRecharge at all. It only
						// shows the minimum-amount toast until the amount rises to 100 or the
						// field is cleared.
						btn_recharge_now.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// s is the live Editable, so this reads the text as it is at click
								// time, not at the time the listener was made.
								String inputMoney=s.toString().trim();
								if(!TextUtils.isEmpty(inputMoney)){
									if(Integer.parseInt(inputMoney)<100){
										showToastShort("充值金额至少为100元哦");
									}
								}
							}
						});
					}

				} else {
					// With the field empty the tag is cleared, so checkRecharge asks for an amount
					// unless a tile tap then sets a new tag through setSelect.
					btn_recharge_now.setTag("");
					btn_recharge_now.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.selector_bg_btn));
					btn_recharge_now.setOnClickListener(ACT_Recharge.this);
				}
			}
		});
		// Requested last, after the listeners and the default selection exist, so the response
		// handler can refresh them.
		findRechargeActivity();
	}

	/***
	 * 功能描述:查询充值活动
	 */
	private void findRechargeActivity() {
		// GET with the stored token in the query string. Volley delivers both callbacks on the
		// main thread, so they can touch views directly.
		StringRequest request = new StringRequest(
				Method.GET,
				"https://mobile.example/water-mobile/account/findRechargeActivity?token="
						+ SpUtil.getInstance(mContext).getToken(),
				new Listener<String>() {
					
					@Override
					public void onResponse(String jsonStr) {
						RechargeActivityBean rechargeBean = GsonUtil.fromJson(jsonStr, RechargeActivityBean.class);
						// Matches the success code case-insensitively. Any other code, or an
						// unparsable body, goes to the branch that hides the bonus labels.
						if (rechargeBean!=null&&rechargeBean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
							// Storing bean makes every later label builder in setDefaultSelect,
							// setSelect and the amount watcher include the bonus.
							bean = rechargeBean.result_data;
							if (!TextUtils.isEmpty(bean.toString())) {
								// Each tile's bonus is actPercent × amount / 100. With actPercent
								// 10, the 500 tile reads 赠送50元. The top tile shows fixed text
								// instead of a computed bonus.
								if (bean.actPercent!=0) {
									tv_recharge_100_privilege.setText("赠送"+bean.actPercent* 100 /100+"元");
									tv_recharge_200_privilege.setText("赠送"+bean.actPercent* 200 /100+"元");
									tv_recharge_300_privilege.setText("赠送"+bean.actPercent* 300 /100+"元");
									tv_recharge_500_privilege.setText("赠送"+bean.actPercent* 500 /100+"元");
									tv_recharge_1000_privilege.setText("赠送"+bean.actPercent* 1000 /100+"元");
									tv_recharge_2000_privilege.setText("免费装机");
								} else {
									// A zero percent means there is no bonus to show, so all six
									// privilege labels are hidden.
									tv_recharge_100_privilege.setVisibility(View.GONE);
									tv_recharge_200_privilege.setVisibility(View.GONE);
									tv_recharge_300_privilege.setVisibility(View.GONE);
									tv_recharge_500_privilege.setVisibility(View.GONE);
									tv_recharge_1000_privilege.setVisibility(View.GONE);
									tv_recharge_2000_privilege.setVisibility(View.GONE);
								}
								// A non-zero giveCondition replaces the top tile's amount, cast to
								// whole units, and setSelect then uses it as that tile's amount.
								if (bean.giveCondition!=0) {
									tv_recharge_2000.setText((int)bean.giveCondition+"元");
								}
								// Start and end timestamps are formatted as month-day for the
								// promotion text.
								String startTime=DateUtil.getFormatLongTime(bean.startDate, "MM-dd");
								String endTime=DateUtil.getFormatLongTime(bean.endDate, "MM-dd");
								// The promotion text and date range are shown only when the server
								// sends an explanation.
								if (!TextUtils.isEmpty(bean.actExplain)) {
									tv_preferential_tip.setText(bean.actExplain+"，限"+startTime+"至"+endTime);
								}
								// Runs again now that bean is set, so the button text includes the
								// bonus, unless the user has meanwhile typed an amount or picked
								// another tile.
								if (TextUtils.isEmpty(et_recharge_money.getText().toString().trim())
										&& "100".equals(btn_recharge_now.getTag())) {
									setDefaultSelect();
								}
							}
						} else {
							// On failure bean keeps whatever it held before, null at first, so the
							// labels keep showing no bonus.
							tv_recharge_100_privilege.setVisibility(View.GONE);
							tv_recharge_200_privilege.setVisibility(View.GONE);
							tv_recharge_300_privilege.setVisibility(View.GONE);
							tv_recharge_500_privilege.setVisibility(View.GONE);
							tv_recharge_1000_privilege.setVisibility(View.GONE);
							tv_recharge_2000_privilege.setVisibility(View.GONE);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error bean is not set, and amounts are shown without a
						// bonus.
						showToastShort("网络异常");
					}
				});
		mQueue.add(request);
	}

	/**
	 * Null until findRechargeActivity succeeds. Every label builder checks it before reading
	 * actPercent or giveCondition.
	 */
	private RechargeActivityBean.ActivityBean bean;
	
	/**
	 * Highlights only the 100 tile and does not grey the others. It relies on being called at
	 * start or while the 100 tile is still the selection, as the guard in the promotion callback
	 * ensures.
	 */
	private void setDefaultSelect() {
		ll_recharge_100.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.recharge_box));
		tv_recharge_100.setTextColor(getResources().getColor(
				R.color.backgroud_title));
		tv_recharge_100_privilege.setTextColor(getResources().getColor(
				R.color.backgroud_title));
		// With bean null, credited and paid amounts are equal.
		if (bean != null) {
			// With actPercent 10 this shows 110.
			btn_recharge_now.setText("立即充值（充值100，到账"
					+ (bean.actPercent * 100 / 100 + 100) + "）");
		} else {
			btn_recharge_now.setText("立即充值（充值100，到账100）");
		}
		// The tag "100" is also what the promotion callback checks to decide whether this default
		// is still in effect.
		btn_recharge_now.setTag("100");
	}

	/**
	 * Resets all six tiles to the unselected look. It only changes colours and backgrounds, not
	 * the button tag or text.
	 */
	private void setUnSelect() {
		ll_recharge_100.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_box));
		ll_recharge_200.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_box));
		ll_recharge_300.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_box));
		ll_recharge_500.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_box));
		ll_recharge_1000.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_box));
		ll_recharge_2000.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.grey_box));

		tv_recharge_100.setTextColor(getResources().getColor(
				R.color.font_black));
		tv_recharge_100_privilege.setTextColor(getResources().getColor(
				R.color.font_gray_light));

		tv_recharge_200.setTextColor(getResources().getColor(
				R.color.font_black));
		tv_recharge_200_privilege.setTextColor(getResources().getColor(
				R.color.font_gray_light));

		tv_recharge_300.setTextColor(getResources().getColor(
				R.color.font_black));
		tv_recharge_300_privilege.setTextColor(getResources().getColor(
				R.color.font_gray_light));

		tv_recharge_500.setTextColor(getResources().getColor(
				R.color.font_black));
		tv_recharge_500_privilege.setTextColor(getResources().getColor(
				R.color.font_gray_light));

		tv_recharge_1000.setTextColor(getResources().getColor(
				R.color.font_black));
		tv_recharge_1000_privilege.setTextColor(getResources().getColor(
				R.color.font_gray_light));

		tv_recharge_2000.setTextColor(getResources().getColor(
				R.color.font_black));
		tv_recharge_2000_privilege.setTextColor(getResources().getColor(
				R.color.font_gray_light));

	}

	@Override
	public void onClick(View v) {
		// Read before the switch so the tile cases know whether clearing the field is needed.
		String inputMoney = et_recharge_money.getEditableText().toString()
				.trim();
		switch (v.getId()) {
		case R.id.iv_act_recharge_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.tv_address_list:
			// Contacts permission is checked at runtime only on Marshmallow and later. Earlier
			// versions open the popup directly.
			if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					// The outcome arrives in onRequestPermissionsResult, which opens the popup
					// when permission is granted.
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.READ_CONTACTS },
							MY_PERMISSIONS_REQUEST_READ_CONTACTS);
				} else {
					showContactsPop();
				}
			} else {
				showContactsPop();
			}
			break;
		case R.id.iv_act_recharge_into:
			startActivity(ACT_RecargeHistory.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.ll_recharge_100:
			// Order matters: clearing the field first runs the watcher, which empties the tag and
			// restores the normal button listener, and setSelect then writes the tile's amount
			// into the tag.
			if (!TextUtils.isEmpty(inputMoney)) {
				et_recharge_money.setText("");
			}
			setSelect(R.id.ll_recharge_100);
			break;
		case R.id.ll_recharge_200:
			if (!TextUtils.isEmpty(inputMoney)) {
				et_recharge_money.setText("");
			}
			setSelect(R.id.ll_recharge_200);
			break;
		case R.id.ll_recharge_300:
			if (!TextUtils.isEmpty(inputMoney)) {
				et_recharge_money.setText("");
			}
			setSelect(R.id.ll_recharge_300);
			break;
		case R.id.ll_recharge_500:
			if (!TextUtils.isEmpty(inputMoney)) {
				et_recharge_money.setText("");
			}
			setSelect(R.id.ll_recharge_500);
			break;
		case R.id.ll_recharge_1000:
			if (!TextUtils.isEmpty(inputMoney)) {
				et_recharge_money.setText("");
			}
			setSelect(R.id.ll_recharge_1000);
			break;
		case R.id.ll_recharge_2000:
			if (!TextUtils.isEmpty(inputMoney)) {
				et_recharge_money.setText("");
			}
			setSelect(R.id.ll_recharge_2000);
			break;
		case R.id.btn_recharge_now:
			// Where the tag or typed amount is validated before any payment UI appears.
			checkRecharge();
			break;
		case R.id.tv_tip_recharge:
			// Extras are staged before startActivity so the web screen receives the title and
			// address.
			putExtra("webTitle", "充值协议");
			putExtra("webUrl", "http://shop.example/app/recharge");
			startActivity(ACT_Web.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.tv_recharge_for_other:
		case R.id.iv_recharge_for_other:
			// Toggles between self and other mode. The visibility of ll_recharge_for_other changed
			// here is what checkRecharge later reads.
			if (isRechargeForOther) {
				rl_my_account.setVisibility(View.VISIBLE);
				ll_recharge_for_other.setVisibility(View.GONE);
				tv_act_recharge_title.setText("充值");
				tv_recharge_for_other.setText("替他人充值");
				isRechargeForOther = false;
			} else {
				rl_my_account.setVisibility(View.GONE);
				ll_recharge_for_other.setVisibility(View.VISIBLE);
				tv_act_recharge_title.setText("替他人充值");
				tv_recharge_for_other.setText("给自己充值");
				isRechargeForOther = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Tracks the current mode for the toggle and is kept in step with ll_recharge_for_other's
	 * visibility.
	 */
	private boolean isRechargeForOther;

	private PopupWindow payPopup;

	/**
	 * Shared by contact loading and the payment request. Each use creates a new dialog, so
	 * handlers dismiss whichever one was made last.
	 */
	private ProgressDialog mDialog;

	/***
	 * 功能描述:展示通讯录popupWindow
	 */
	private void showContactsPop() {
		// The horizontal style lets contactsHandler report loading as a count of contacts.
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage("正在获取联系人...");
		mDialog.show();
		final View contentView = getLayoutInflater().inflate(
				R.layout.pop_chose_contacts, null);
		lv_contacts = (ListView) contentView.findViewById(R.id.lv_contacts);
		tv_no_data = (TextView) contentView.findViewById(R.id.tv_no_data);
		contactsPopup = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		contactsPopup.setTouchable(true);
		contactsPopup.setBackgroundDrawable((new ColorDrawable(getResources()
				.getColor(R.color.app_translucence))));
		contactsPopup.showAsDropDown(ll_recharge_for_other);
		// Loading runs asynchronously and reports back through contactsHandler with progress and
		// then the final list.
		ContactsUtils.getContactsInfo(mContext, contactsHandler);
		// Creating the adapter after starting the load works because contactsHandler runs on this
		// thread's looper, so its messages are handled only after this method returns.
		mAdapter = new QuickAdapter<ContactsInfo>(mContext,
				R.layout.item_contacts) {

			@Override
			protected void convert(BaseAdapterHelper helper, ContactsInfo item) {
				helper.setText(R.id.tv_name, item.getName());
				helper.setText(R.id.tv_phone_number, item.getPhoneNumber());
			}
		};

		lv_contacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Closes the contacts popup (and the payment popup if open) before filling in the
				// chosen number.
				closePop();
				String phoneNumber = contactsInfoList.get(position)
						.getPhoneNumber().trim();
				String name = contactsInfoList.get(position)
						.getName();
				// Inner spaces are removed so a number stored as grouped digits passes
				// VerifyUtils.checkMobile in checkRecharge.
				phoneNumber = phoneNumber.replaceAll(" ", "");
				et_phone_number_other.setText(phoneNumber);
				et_phone_number_other.setSelection(phoneNumber.length());
				// The contact's name is shown beside the number until the field is emptied, which
				// the watcher below handles.
				tv_other_name.setText(name+"：");
				tv_other_name.setVisibility(View.VISIBLE);
			}
		});

		et_phone_number_other.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
					// Only hides the name when the field is fully cleared. Editing the number
					// keeps the earlier name visible.
					if (TextUtils.isEmpty(editable.toString())) {
						tv_other_name.setVisibility(View.GONE);
					}
			}
		});

	}

	/***
	 * 功能描述:检查是否可以联网充值
	 */
	private void checkRecharge() {
		// Mode comes from the layout's visibility, not from isRechargeForOther, though onClick
		// keeps both in step.
		int otherVisibility = ll_recharge_for_other.getVisibility();
		String inputMoney = et_recharge_money.getEditableText().toString()
				.trim();
		if (otherVisibility == View.VISIBLE) {
			String phoneNumber = et_phone_number_other.getEditableText()
					.toString().trim();
			// In other mode the phone number must be present and pass checkMobile before the
			// amount is even looked at.
			if (TextUtils.isEmpty(phoneNumber)) {
				showToastLong("对方手机号码不能为空哦!");
			} else if (!VerifyUtils.checkMobile(phoneNumber)) {
				showToastLong("手机号码不合法!");
			} else {

				// A typed amount wins over the tile tag. With neither, the user is asked to enter
				// or choose one.
				if (!TextUtils.isEmpty(inputMoney)) {
					showRechargePopupWindow(phoneNumber, inputMoney);
				} else {
					String money = (String) btn_recharge_now.getTag();
					if (!TextUtils.isEmpty(money))
						showRechargePopupWindow(phoneNumber, money);
					else
						showToastShort("请输入或者选择充值金额！");
				}
			}

		} else {
			if (!TextUtils.isEmpty(inputMoney)) {
				// An empty phone number tells getRechargeParams to send isMyself "1".
				showRechargePopupWindow("", inputMoney);
			} else {
				String money = (String) btn_recharge_now.getTag();
				if (TextUtils.isEmpty(money))
					showToastShort("请输入或者选择充值金额！");
				else {
					showRechargePopupWindow("", money);
				}
			}
		}
	}

	/***
	 * 功能描述:显示支付方式的popupWindow
	 */
	private void showRechargePopupWindow(final String phoneNumber,
			final String rechargeMoney) {
		View contentView = getLayoutInflater().inflate(
				R.layout.popup_recharge, null);
		TextView tv_recharged_money = (TextView) contentView
				.findViewById(R.id.tv_recharged_money);
		TextView tv_alipay = (TextView) contentView.findViewById(R.id.tv_alipay);
		TextView tv_weixin_pay = (TextView) contentView
				.findViewById(R.id.tv_weixin_pay);
		ImageView iv_close_pop = (ImageView) contentView
				.findViewById(R.id.iv_close_pop);
		final RelativeLayout alipayLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_recharge_by_alipay);
		final RelativeLayout weixinLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_recharge_by_weixin);

		tv_alipay.setText(Html.fromHtml(getResources().getString(
				R.string.recharge_by_alipay)));
		tv_weixin_pay.setText(Html.fromHtml(getResources().getString(
				R.string.recharge_by_weixin)));

		// Shows the amount passed in. The payment rows read the tag again at click time, and for
		// typed amounts of 100 or more the watcher already stored the same value there.
		tv_recharged_money.setText(rechargeMoney);
		iv_close_pop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePop();
			}
		});
		

		// Alipay is shown as the highlighted option when the popup opens, but nothing is paid
		// until a row is tapped.
		alipayLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.box_2));
		weixinLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.box_1));

		alipayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alipayLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.box_2));
				weixinLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.box_1));
				// Amount is taken from the button tag at the moment of the tap.
				String rechargeMoney = (String) btn_recharge_now.getTag();
				// phoneNumber is empty in self mode, which getRechargeParams turns into isMyself
				// "1".
				getRechargeParams(ALIPAY, rechargeMoney, phoneNumber);
			}
		});

		weixinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alipayLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.box_1));
				weixinLayout
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.box_2));
				String rechargeMoney = (String) btn_recharge_now.getTag();
				getRechargeParams(WEIXIN, rechargeMoney, phoneNumber);
			}
		});

		// Full width and 220dp tall, converted to pixels for this screen's density.
		payPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(mContext, 220), true);
		payPopup.setBackgroundDrawable((new ColorDrawable(getResources()
				.getColor(R.color.app_translucence))));

		payPopup.setAnimationStyle(R.style.style_pop_anim);
		// 显示在底部
		payPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
		// Dims the activity behind the popup, and the dismiss listener below restores full opacity
		// however the popup closes.
		DisplayUtils.setBackgroundAlpha(mContext, 0.5f);
		payPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				DisplayUtils.setBackgroundAlpha(mContext, 1.0f);
			}
		});
	}

	private Handler contactsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// arg1 chooses the message kind. Kind 1 is a progress update with the total in what
			// and the current count in arg2, and kind 2 is completion with the list in obj.
			switch (msg.arg1) {
			case 1:
				mDialog.setMax(msg.what);
				mDialog.setProgress(msg.arg2);
				break;
			case 2:
				mDialog.dismiss();
				contactsInfoList = (List<ContactsInfo>) msg.obj;
				// An empty result shows the no-data text but still attaches the empty adapter.
				if (contactsInfoList.size() == 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				}
				mAdapter.addAll(contactsInfoList);
				lv_contacts.setAdapter(mAdapter);
				break;
			}
		};
	};

	/***
	 * 功能描述:选择不同的充值金额
	 */
	private void setSelect(int id) {
		// Each case greys all tiles, highlights the chosen one and writes its amount to the tag.
		// With actPercent 10, the 200 tile gives 立即充值（充值200，到账220）.
		switch (id) {
		case R.id.ll_recharge_100:
			setUnSelect();
			ll_recharge_100.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.recharge_box));
			tv_recharge_100.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			tv_recharge_100_privilege.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			if (bean != null) {
				btn_recharge_now.setText("立即充值（充值100，到账"
						+ (bean.actPercent * 100 / 100 + 100) + "）");
			} else {
				btn_recharge_now.setText("立即充值（充值100，到账100）");
			}

			btn_recharge_now.setTag("100");
			break;
		case R.id.ll_recharge_200:
			setUnSelect();
			ll_recharge_200.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.recharge_box));
			tv_recharge_200.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			tv_recharge_200_privilege.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			if (bean != null) {
				btn_recharge_now.setText("立即充值（充值200，到账"
						+ (bean.actPercent * 200 / 100 + 200) + "）");
			} else {
				btn_recharge_now.setText("立即充值（充值200，到账200）");
			}

			btn_recharge_now.setTag("200");
			break;
		case R.id.ll_recharge_300:
			setUnSelect();
			ll_recharge_300.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.recharge_box));
			tv_recharge_300.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			tv_recharge_300_privilege.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			if (bean != null) {
				btn_recharge_now.setText("立即充值（充值300，到账"
						+ (bean.actPercent * 300 / 100 + 300) + "）");
			} else {
				btn_recharge_now.setText("立即充值（充值300，到账300）");
			}
			btn_recharge_now.setTag("300");
			break;
		case R.id.ll_recharge_500:
			setUnSelect();
			ll_recharge_500.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.recharge_box));
			tv_recharge_500.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			tv_recharge_500_privilege.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			if (bean != null) {
				btn_recharge_now.setText("立即充值（充值500，到账"
						+ (bean.actPercent * 500 / 100 + 500) + "）");
			} else {
				btn_recharge_now.setText("立即充值（充值500，到账500）");
			}
			btn_recharge_now.setTag("500");
			break;
		case R.id.ll_recharge_1000:
			setUnSelect();
			ll_recharge_1000.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.recharge_box));
			tv_recharge_1000.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			tv_recharge_1000_privilege.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			if (bean != null) {
				btn_recharge_now.setText("立即充值（充值1000，到账"
						+ (bean.actPercent * 1000 / 100 + 1000) + "）");
			} else {
				btn_recharge_now.setText("立即充值（充值1000，到账1000）");
			}
			btn_recharge_now.setTag("1000");
			break;
		case R.id.ll_recharge_2000:
			setUnSelect();
			ll_recharge_2000
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.recharge_box));
			tv_recharge_2000.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			tv_recharge_2000_privilege.setTextColor(getResources().getColor(
					R.color.backgroud_title));
			// The top tile uses the server's giveCondition as its amount. giveCondition 3000 with
			// actPercent 10 gives 3000 + 0.5 + 300 = 3300.5, shown as 3300, with tag "3000".
			// Without it, 2000 is used and no bonus is shown.
			if (bean != null&&bean.giveCondition!=0) {
					btn_recharge_now.setText("立即充值（充值"+(int)(bean.giveCondition)+"，到账"	+ (int)(bean.giveCondition+0.5 + bean.giveCondition*bean.actPercent/100)+ "）");
					btn_recharge_now.setTag((int)bean.giveCondition+"");
			} else {
				btn_recharge_now.setText("立即充值（充值2000，到账2000）");
				btn_recharge_now.setTag("2000");
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 功能描述:关闭popupWindow
	 */
	private void closePop() {
		// Dismisses whichever popups exist and are showing, so it can be called from either
		// popup's handlers.
		if (payPopup != null && payPopup.isShowing())
			payPopup.dismiss();
		if (contactsPopup != null && contactsPopup.isShowing())
			contactsPopup.dismiss();
	}

	/***
	 * 功能描述:获取支付参数
	 */
	private void getRechargeParams(final String paymentType,
			final String money, final String phoneNumber) {
		// Replaces mDialog, so the response handlers below dismiss this dialog.
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("正在加载中...");
		mDialog.show();
		// POST body comes from getParams below. The response is parsed differently for each
		// payment type.
		StringRequest request = new StringRequest(Method.POST,
				"https://mobile.example/water-mobile/account/structurePayParas", new Listener<String>() {

					@Override
					public void onResponse(String result) {

						// Any type other than ALIPAY is treated as WeChat.
						if (paymentType.equals(ALIPAY)) {

							JsonResultBean<String> alipayBean = GsonUtil
									.fromJson(result, JsonResultBean.class);

							// On success, result_data is handed to PayByAliPay. The outcome comes
							// back on payHandler.
							if (alipayBean != null
									&& alipayBean.result_code
											.equalsIgnoreCase("HANDLE_SUCCESS"))
								PayByAliPay.pay(alipayBean.result_data,
										mContext, payHandler);

							// USER_NOT_EXIST covers the other-person mode, where the number
							// entered has no account.
							if (alipayBean != null
									&& alipayBean.result_code
											.equalsIgnoreCase("USER_NOT_EXIST")) {
								showToastShort("您选择的用户未注册");
							}
						} else {
							WXPayParamsBean wxPayParamsBean = GsonUtil
									.fromJson(result, WXPayParamsBean.class);
							// Unlike the Alipay branch, this code match is case-sensitive.
							if (wxPayParamsBean != null
									&& wxPayParamsBean.result_code
											.equals("HANDLE_SUCCESS")) {

								WXPayParamsBean.WXPayBean wxPayBean = wxPayParamsBean.result_data;
								// Without the WeChat app the request is not sent, and the user
								// gets a toast instead.
								if (api.isWXAppInstalled()) {
									PayReq request = new PayReq();
									request.appId = wxPayBean.appid;
									request.partnerId = wxPayBean.partnerid;
									request.prepayId = wxPayBean.prepayid;
									request.nonceStr = wxPayBean.noncestr;
									request.timeStamp = wxPayBean.timestamp;
									request.sign = wxPayBean.sign;
									// packageValue is the fixed value the WeChat app-pay request
									// uses. Every other field is copied from the server's reply.
									request.packageValue = "Sign=WXPay";
									api.sendReq(request);
								} else {
									showToastShort("您尚未安装微信!");
								}
							}
							if (wxPayParamsBean != null
									&& wxPayParamsBean.result_code
											.equals("USER_NOT_EXIST")) {
								showToastShort("您选择的用户未注册");
							}
						}
						// After any successful HTTP response, including unrecognised codes, the
						// popups close and the dialog goes away.
						closePop();
						mDialog.dismiss();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog is dismissed, and the payment popup
						// stays open for another try.
						showToastLong("网络异常!");
						mDialog.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sends the token, payment type and amount. isMyself is "0" with otherPhone when a
				// number is given, and "1" otherwise.
				Map<String, String> map = new HashMap<String, String>();
				map.put("token",
						SpUtil.getInstance(mContext).getToken());
				map.put("paymentType", paymentType);
				map.put("tradeAmount", money);
				if (!TextUtils.isEmpty(phoneNumber)) {
					map.put("isMyself", "0");
					map.put("otherPhone", phoneNumber);
				} else {
					map.put("isMyself", "1");
				}
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * FLAG_ALIPAY carries the raw result string in obj.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// what carries one of the two FLAG_ALIPAY constants. Other values are ignored.
			switch (msg.what) {
			case FLAG_ALIPAY_NOT_EXIST:
				closePop();
				showToastShort("您尚未安装支付宝!");
				break;
			case FLAG_ALIPAY:
				closePop();
				// obj holds the raw result string that PayResult splits into fields.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (resultStatus.equals("9000")) {
					// Only the success status closes the screen.
					showToastLong("充值成功!");
					finish(ANIM_TYPE.RIGHT_OUT);
				} else {
					// “8000”代表支付结果还在等待确认
					if (resultStatus.equals("8000")) {
						showToastLong("充值结果确认中!");
					} else if (resultStatus.equals("6001")) {
						// 6001 is the status this code reports as cancelled. Any status not listed
						// falls through to the failure toast.
						showToastLong("操作已被取消!");
					} else {
						showToastLong("充值失败!");
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/***
	 * 功能描述:获取账户余额
	 */
	private void queryAccount() {
		// Balance lookup with the token in the query string, refreshed from onResume.
		StringRequest request = new StringRequest(
				Method.GET,
				"https://mobile.example/water-mobile/account/findAccountBalance?token="
						+ SpUtil.getInstance(mContext).getToken(),
				new Listener<String>() {

					@Override
					public void onResponse(String result) {
						UserAccountBean userAccountBean = GsonUtil.fromJson(
								result, UserAccountBean.class);
						if (userAccountBean != null
								&& userAccountBean.result_code
										.equals("HANDLE_SUCCESS")) {
							UserAccountBean.AccountBean accountBean = userAccountBean.result_data;
							// The usable amount is formatted by AndroidUtil.formatDouble before
							// being shown with the currency sign.
							String usableAccountMoney = AndroidUtil
									.formatDouble(accountBean.usableAmount);
							tv_my_account.setText("￥" + usableAccountMoney);
						} else {
							// On any other result code, the label falls back to a string resource.
							tv_my_account.setText(getString(R.string.example_money_count));
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToastLong("网络异常!");
					}
				});
		mQueue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on each resume and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(ConstantValue.PAY_RESULT_ACTION);
		registerReceiver(payReceiver, filter);
		// The balance refreshes every time the screen returns to the foreground, for example after
		// the history screen or a payment app.
		queryAccount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when payReceiver is null.
		if (payReceiver != null)
			unregisterReceiver(payReceiver);
	}

	BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(ConstantValue.PAY_RESULT_ACTION)) {
				// A missing extra defaults to 1, which matches no case, so no toast is shown.
				int errCode = intent.getIntExtra("errCode", 1);
				// 0:成功 -2:用户取消 -1:失败
				switch (errCode) {
				case 0:
					showToastShort("充值成功!");
					// A successful result closes the recharge screen, the same as the Alipay
					// success path.
					finish(ANIM_TYPE.RIGHT_OUT);
					break;
				case -2:
					showToastShort("充值被取消!");
					break;
				case -1:
					showToastShort("充值失败!");
					break;
				}
			}
		}
	};
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
			// Index 0 matches the single READ_CONTACTS permission requested in onClick. An
			// interrupted request gives empty arrays.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showContactsPop();
			} else {
				Toast.makeText(this, "读联系人权限被拒绝了，请先开启权限否则无法获取联系人!", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Other request codes are passed on to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
