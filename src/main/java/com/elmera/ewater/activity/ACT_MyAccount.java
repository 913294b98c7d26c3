/*
 * Shows the account balance and the withdrawable amount, and routes the withdraw button to either
 * the withdrawal screen or the screen for setting a withdrawal password. Each onResume rebuilds
 * the views, the loading dialog and the handler, reads the token, and fetches the balance. The
 * response fills accountBalance and couldGetCache, and a GETDATA message to MyHandler writes them
 * into the two TextViews. A withdraw tap asks the server whether a pay password is set and passes
 * couldGetCache to whichever screen opens. The loading dialog is shown before each request and
 * dismissed in both the success and error callbacks.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 我的账户页面,显示余额
 */
public class ACT_MyAccount extends YiActivity {

	private ImageView backImageView;

	private TextView rechargeTv;
	private TextView balanceMoneyTextView; //显示余额的TextView
	private TextView cacheBackAmountTv; //可提现余额
	
	private String token;
	private MyHandler mHandler;
	/**
	 * Both amounts hold the last values parsed by getAccountBalance and stay 0.0 until a
	 * successful reply. A withdraw tap before the balance loads therefore passes 0.0.
	 */
	private double accountBalance = 0.0d; // 账户余额
	private double couldGetCache = 0.0d;  //可提现
	
	private static final int GETDATA = 713;
	private Dialog loadingDialog;
	private static final String TAG = "ACT_MyAccount";
	/**
	 * Stays -1 until a successful isSetPayPassword reply sets it to 1 or 0.
	 */
	private int isSetPayPwd = -1;//是否已经设置过提现密码，1--已经设置，0--未设置
	@Override
	protected int getLayoutId() {
		return R.layout.act_my_account;
	}

	@Override
	public void init() {

	}
	
	/**
	 * All setup happens here rather than in the empty init, so the balance is fetched again every
	 * time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		// Order matters: initView creates the loading dialog, which getAccountData shows from
		// initResources.
		initView();
		initResources();
		initViewState();
		super.onResume();
	}
	private void initViewState() {
	}
	
	private void initResources() {
		mHandler = new MyHandler(this);
		token = SpUtil.getInstance(mContext).getToken();
		getAccountData();
	}

	private void initLoadingDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "请稍等..");
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(params);
	}

	private void initView() {
		balanceMoneyTextView = (TextView) findViewById(R.id.my_account_money_text);
		rechargeTv = (TextView) findViewById(R.id.my_account_recharge_tv);
		backImageView = (ImageView) findViewById(R.id.my_account_back);
		cacheBackAmountTv= (TextView) findViewById(R.id.my_account_cache_back_amount_text);
		backImageView.setOnClickListener(mOnClickListener);
		rechargeTv.setOnClickListener(mOnClickListener);
		findViewById(R.id.my_account_get_cache_tv).setOnClickListener(mOnClickListener);
		
		initLoadingDialog();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_account_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.my_account_get_cache_tv://提现
				getPayPwdSetInfo();
				break;
			case R.id.my_account_recharge_tv:  //充值
				startActivity(ACT_Recharge.class, ANIM_TYPE.RIGHT_IN);
				break;
			default:
				break;
			}			
		}
	};
	
	/**
	 * 处理各种view的显示
	 *
	 */
	private static class MyHandler extends Handler {
		/**
		 * Static so the handler does not implicitly hold the activity. It is created in onResume
		 * on the main thread, so messages are handled there.
		 */
		WeakReference<ACT_MyAccount> activityReference;
		ACT_MyAccount activity;
		
		public MyHandler(ACT_MyAccount myAccount) {
			activityReference = new WeakReference<ACT_MyAccount>(myAccount);
			activity = activityReference.get();
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			if (null == activity) {
				super.handleMessage(msg);
				return;
			}
			
			switch (msg.what) {
			case GETDATA: {
				// Amounts use Double's default string form, so 12.5 shows as 12.5 and 10 shows as
				// 10.0.
				activity.balanceMoneyTextView.setText(""+activity.accountBalance);
				activity.cacheBackAmountTv.setText(""+activity.couldGetCache);
			}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}	    
	}
	
	/**
	 * 获得账户信息
	 */
	private void getAccountData() {
		loadingDialog.show();
		String url = "https://mobile.waterapp.example/app-mobile/account/findAccountBalance" + "?token=" + token;
		
		StringRequest request = new StringRequest(url, 
			new Response.Listener<String>() {
   	   			@Override
   	   			public void onResponse(String response) {
   				Log.i(TAG, "getAccountData.. response = " + response);
   				// getValue returns an Object; a missing code leaves resultCode empty and leads to
   				// the error toast.
   				Object code = JsonUtil.getValue(response, Constants.resultCode);
   				String resultCode = "";
   				if (null != code) {
   					resultCode = (String)code;
   				}
   				Log.v(TAG, "resultCode = " + resultCode);
   				if (!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
   					getAccountBalance(response);
   					// The message is queued, so the TextViews update after this callback returns,
   					// by which time getAccountBalance has already filled both amounts.
   					mHandler.sendEmptyMessage(GETDATA);
   				}else {
   					ToastUtil.showToast("获取信息出错", Toast.LENGTH_SHORT);
   				}
   					loadingDialog.dismiss();
   				}
   			}, 
   			new Response.ErrorListener() {
   				@Override
   				public void onErrorResponse(VolleyError error) {
   					Log.e(TAG, "网络请求失败");			
   					loadingDialog.dismiss();
   				}
   			});
		mQueue.add(request);
	}
	
	private void getPayPwdSetInfo() {
		loadingDialog.show();
		String url = "https://mobile.waterapp.example/app-mobile/account/isSetPayPassword" + "?token=" + token;
		
		StringRequest request = new StringRequest(url, 
			new Response.Listener<String>() {
   	   			@Override
   	   			public void onResponse(String response) {
   	   				Log.i(TAG, "getPayPwdSetInfo.. response = " + response);
					JsonResultBean resultBean = GsonUtil.fromJson(response, JsonResultBean.class);
					String resultCode = (resultBean == null ? "" : resultBean.result_code);
					if (!TextUtils.isEmpty(resultCode) && "HANDLE_SUCCESS".equals(resultCode)) {
							// result_data is cast to Boolean. A value of true maps to 1 and opens
							// ACT_GetCache; false maps to 0 and opens ACT_SetPwdOfGetCache first.
							boolean resultData = (resultBean == null ? false : (Boolean)resultBean.result_data);
							isSetPayPwd = resultData ? 1 : 0;
							
							if (isSetPayPwd == 1) {
								// Uses an explicit Intent with its own transition instead of the
								// base helpers; both branches send couldGetCache as a double
								// extra.
								Intent intent = new Intent(ACT_MyAccount.this, ACT_GetCache.class);
								intent.putExtra("couldGetCache", couldGetCache);
								startActivity(intent);
								overridePendingTransition(R.anim.from_right_in, R.anim.none);
									
							}else if (isSetPayPwd == 0) {
								putExtra("couldGetCache", couldGetCache);
								startActivity(ACT_SetPwdOfGetCache.class, ANIM_TYPE.RIGHT_IN);
							}
						
   					}else {
   						ToastUtil.showToast("获取信息出错", Toast.LENGTH_SHORT);
   					} 
   						loadingDialog.dismiss();
   					}
   				}, 
   				new Response.ErrorListener() {
   					@Override
   					public void onErrorResponse(VolleyError error) {
   					   ToastUtil.showToast("网络请求失败", Toast.LENGTH_SHORT);
   					   Log.e(TAG, "网络错误");		
   					   loadingDialog.dismiss();
   					}
   		});
		mQueue.add(request);
	}
	
	protected void getAccountBalance(String response) {
		//得到的是json串
		JSONObject jsObj = (JSONObject)JsonUtil.getValue(response, "result_data");
		if (null != jsObj) {
			Object usableAmount = JsonUtil.getValue(jsObj, "usableAmount");
			if (null != usableAmount) {
				// Each amount changes only when its key is present, so a reply without uwAmount
				// keeps the old withdrawable value.
				accountBalance = (Double)usableAmount;
			}
			Object uwAmount= JsonUtil.getValue(jsObj,"uwAmount");
			if (null != uwAmount) {
				couldGetCache= (Double) uwAmount;
			}
			mHandler.sendEmptyMessage(GETDATA);
		}
	}
	

}
