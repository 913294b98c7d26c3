/*
 * Screen for adding an Alipay account. The user enters the account twice plus an SMS verification
 * code. On confirm, the inputs are checked, and the two account entries must match. The data is
 * then POSTed to the add-bank-card endpoint as card type "3", with a fixed bank name and logo.
 * Success closes the screen, SMS_CODE_NOT_EXISTS reports a wrong code, and any other result shows
 * a generic failure.
 */
package com.elmera.ewater.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.ActivityItemView;
import com.elmera.ewater.widget.SMSCodeView;

import java.util.HashMap;
import java.util.Map;

/** 添加支付宝账号*/
public class ACT_AddAliPayAccount extends YiActivity implements View.OnClickListener{
	
	
	private static final String TAG = "ACT_AddAliPayAccount";
	@ViewInject(R.id.iv_act_add_alipay_back) private ImageView backIv; //返回
	@ViewInject(R.id.add_alipay_confirm_container) private RelativeLayout confirm;//确认
	@ViewInject(R.id.add_alipay_account1_item) private ActivityItemView account;// 账户
	@ViewInject(R.id.add_alipay_account2_item) private ActivityItemView account2;// 账户
	@ViewInject(R.id.add_alipay_identify_ivew) private SMSCodeView smsVertifyView;//验证码部分	
	/**
	 * The text fields are taken from the item views and cast to EditText.
	 */
	private EditText alipayAccountInput1;//输入支付宝账号
	private EditText alipayAccountInput2;//输入支付宝账号
	

	@Override
	protected int getLayoutId() {
		return R.layout.act_add_alipay_account;
	}

	@Override
	public void init() {
		initView();
		initResources();
		initViewState();
	}

	private void initView() {
		backIv.setOnClickListener(this);
		confirm.setOnClickListener(this);
		
		alipayAccountInput1 = (EditText) account.getInputView();
		alipayAccountInput2 = (EditText) account2.getInputView();
		
		// Passes the SMS template identifier to the verification-code view.
		smsVertifyView.setSMSTemplate("23415");
		
		SpUtil.getInstance(this).getString("phone", "");
		
		
	}

	private void initResources() {
		
	}

	private void initViewState() {	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_add_alipay_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.add_alipay_confirm_container:
			//验证输入，并检测账户两次输入一致
			String [] strs = {"支付宝账号","支付宝账号","验证码"};
			TextView [] tvs = {alipayAccountInput1,alipayAccountInput2,smsVertifyView.getVertifyCodeEt()};
			// The request is sent only when every field passes the check and both account entries
			// are the same. A mismatch only shows a toast.
			if(InputCheckUtil.massiveCheckAndRemind(strs, tvs)){
				if(InputCheckUtil.inputIsSame(alipayAccountInput1,alipayAccountInput2)){
					addAliPayAccount();
				}else{
					ToastUtil.showToast("支付宝账户输入不一致", Toast.LENGTH_SHORT);
				}
			}
			
			break;

		default:
			break;
		}
		
	}

	
	/** 添加支付宝账号*/
	private void addAliPayAccount() {
		
		String url = "https://api.example/mobile/account/bc/addBankCard";
		// The values are captured into finals when confirm is tapped, because getParams runs
		// later, when Volley dispatches the request.
		final String token = SpUtil.getInstance(this).getToken();
		// Reads the second entry, which equals the first after the sameness check.
		final String cardNo = alipayAccountInput2.getText().toString().trim();//支付宝账号
		final String phoneNum = smsVertifyView.getPhoneNumEt().getText().toString().trim();//手机号
		final String smsCode = smsVertifyView.getVertifyCodeEt().getText().toString().trim();//验证码
		
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG,"addBankCard RESOPNSE jsonStr = "+response);
				JsonResultBean resultBean = GsonUtil.fromJson(response, JsonResultBean.class);
				// A reply that Gson cannot parse gives a null bean and an empty code, which falls
				// through to the generic failure toast.
				String resultCode = resultBean == null?"":resultBean.result_code;
				
				if(!TextUtils.isEmpty(resultCode)&&"HANDLE_SUCCESS".equals(resultCode)){
					ToastUtil.showToast("添加成功", Toast.LENGTH_SHORT);
					finish(ANIM_TYPE.RIGHT_OUT);
				}else if("SMS_CODE_NOT_EXISTS".equals(resultCode)){
					ToastUtil.showToast("验证码有误", Toast.LENGTH_SHORT);
				}else{
					ToastUtil.showToast("添加失败，请重新操作.", Toast.LENGTH_SHORT);
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
				Log.e(TAG, "网络请求错误  error = "+error);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("token", token);
				params.put("cardNo", cardNo);
				params.put("bankName", "支付宝");
				// The account is submitted as card type "3" with an empty cardholder and empty
				// identity number, and with the fixed bank name and logo file.
				params.put("cardType", "3");
				params.put("cardholder", "");
				params.put("identityCardNo", "");
				params.put("bankLogo", "zhifubao.png");
				params.put("phone", phoneNum);
				params.put("smsCode", smsCode);
					
					
				// Logs only whether the token is present, not its value.
				Log.v(TAG,"token"+(token == null?" null":" not null ")+",cardNo = "+cardNo+",bankName = "+"支付宝"+",cardType = "+"3"+",smsCode = "+smsCode+",phoneNum = "+phoneNum+",identifyCardNum = ");
				return params;
			}
		};
		
		// Queued asynchronously, with no waiting dialog. The result is reported only through the
		// toasts in the listeners.
		mQueue.add(request);
		
	}
	
	
}
