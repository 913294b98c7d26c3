/*
 * Lets the user bind a bank card: typing a card number looks up its bank, and the confirm button
 * posts the card and identity details to the server. The watcher on the card-number field calls
 * findBankBin whenever the first six digits change, and that lookup stores its result in bankInfo
 * and redraws the bank row through setBankUI. addBankCard refuses to send anything while bankInfo
 * is null, so a successful lookup must come before binding. The token read in initResources is
 * shared by both requests, and both are queued on the inherited mQueue.
 */
package com.elmera.ewater.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elmera.ewater.bean.BankBean;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.InputCheckUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.ActivityItemView;
import com.elmera.ewater.widget.SMSCodeView;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ClassName ACT_AddBankCard
 * @Description 添加银行卡界面
 */
public class ACT_AddBankCard extends YiActivity implements View.OnClickListener{
	private static final String TAG = "ACT_AddBankCard";
	private @ViewInject(R.id.add_bank_card_bankcard_item) ActivityItemView bankCardItem;
	
	private @ViewInject(R.id.add_bank_card_bank_bank_info_container) LinearLayout bankInfoContainer;//默认不显示
	private @ViewInject(R.id.add_bank_card_name_item) ActivityItemView nameItem;//姓名：
	private @ViewInject(R.id.add_bank_card_id_code_item) ActivityItemView idCardItem;//身份证号;
	private @ViewInject(R.id.add_bank_card_confirm_container) RelativeLayout confirm;//绑定银行卡
	private @ViewInject(R.id.add_bank_card_bank_logo) ImageView bankLogoIv;//银行logo图标
	private @ViewInject(R.id.add_bank_card_bank_name) TextView bankNameTv;//银行名称
	/**
	 * Never changed in this class, so every bind request sends cardType as the string "1".
	 */
	private int cardTypeInt = 1;//银行卡类型
	
	/**
	 * Read once in initResources and passed to both the lookup and the bind request.
	 */
	private String token;
	
	private  EditText nameEt,idCardEt,bankCardNumEt,smsVertifyCodeEt;
	private @ViewInject(R.id.add_bank_card_identify_ivew) SMSCodeView smsVertifyView;
	private @ViewInject(R.id.iv_act_add_bank_cvard_back) ImageView backIv;
	/**
	 * Holds the result of the latest lookup; null until a lookup succeeds, and reset to null
	 * whenever one fails.
	 */
	private BankBean bankInfo ;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_add_bank_card;
	}

	@Override
	public void init() {
		// initView must run first, since it pulls the inner EditTexts out of the injected item
		// views that onClick and the requests read later.
		initView();
		initResources();
		initViewState();
	}

	private void initView(){
		backIv.setOnClickListener(this);
		confirm.setOnClickListener(this);
		nameEt = (EditText) nameItem.getInputView();
		idCardEt = (EditText) idCardItem.getInputView();idCardEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		bankCardNumEt = (EditText) bankCardItem.getInputView();bankCardNumEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		smsVertifyCodeEt = smsVertifyView.getVertifyCodeEt();
		smsVertifyView.setSMSTemplate("23415");
		SpUtil.getInstance(this).getString("phone", "");
		bankInfoContainer.setVisibility(View.GONE);
		// Once attached, every edit of the card number reaches textWatcher, which decides whether
		// to start a new lookup.
		bankCardNumEt.addTextChangedListener(textWatcher);
	}
	
	
	private void initResources(){
		token = SpUtil.getInstance(this).getToken();
	}
	
	private void initViewState(){
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_add_bank_cvard_back://返回
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.add_bank_card_confirm_container://绑定银行卡
			// Labels and fields are listed in the same order, and addBankCard runs only when
			// InputCheckUtil.massiveCheckAndRemind returns true.
			String[] strs = new String[]{"姓名","身份证输入","银行卡号","验证码"}; 
			TextView[] tvs = new TextView[]{nameEt,idCardEt,bankCardNumEt,smsVertifyCodeEt};
			if(InputCheckUtil.massiveCheckAndRemind(strs, tvs)){
				addBankCard();
			}
			break;

		default:
			break;
		}
	}
	private void addBankCard(){
		// A null bankInfo means no bank was found for the current prefix, so no request is built
		// and a toast explains why.
		if(bankInfo!=null){
			String url = "https://mobile.water-app.example/app-mobile/account/bc/addBankCard";
			// These values are copied into finals now because getParams runs later, when Volley
			// builds the POST body.
			final String cardNo = bankCardNumEt.getText().toString().trim();
			final String bankName = bankNameTv.getText().toString().trim();
			final String cardType = cardTypeInt+"";
			final String cardHolder = nameEt.getText().toString().trim();
			final String identifyCardNum = idCardEt.getText().toString().trim();
			final String phoneNum = smsVertifyView.getPhoneNumEt().getText().toString().trim();
			final String smsCode = smsVertifyView.getVertifyCodeEt().getText().toString().trim();
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.i(TAG, "addBankCard RESOPNSE jsonStr = "+response);
					JsonResultBean resultBean = GsonUtil.fromJson(response, JsonResultBean.class);
					String resultCode = "";
					// If the body cannot be parsed, resultCode stays empty and the reply falls
					// through to the generic failure toast.
					if(resultBean==null){
					}else{
						resultCode = resultBean.result_code;
					}
					// Only HANDLE_SUCCESS closes the screen; SMS_CODE_NOT_EXISTS gets its own
					// message and every other code shares one.
					if(!TextUtils.isEmpty(resultCode)&&"HANDLE_SUCCESS".equals(resultCode)){//添加成功
						ToastUtil.showToast("添加成功", Toast.LENGTH_SHORT);
						finish(ANIM_TYPE.RIGHT_OUT);
					}else if("SMS_CODE_NOT_EXISTS".equals(resultCode)){//验证码错误
						ToastUtil.showToast("验证码有误", Toast.LENGTH_SHORT);
					}else{//不常见错误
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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("cardNo", cardNo);
					params.put("bankName", bankName);
					params.put("cardType", cardType);
					params.put("cardholder", cardHolder);
					params.put("identityCardNo", identifyCardNum);
					params.put("bankLogo", bankInfo.bankLogo);
					params.put("phone", phoneNum);
					params.put("smsCode", smsCode);
					// Logs only whether the token is present, not its value.
					Log.v(TAG, "token"+(token==null?" null":" not null ")+",cardNo = "+cardNo+",bankName = "+bankName);
					return params;
				}
			};
			mQueue.add(request);
		}else{
			ToastUtil.showToast("银行卡信息有误，无法绑定", Toast.LENGTH_SHORT);
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		// Start index of the most recent edit, written by onTextChanged and read in
		// afterTextChanged.
		private int changedAt;//改动的位置，只有前六位变了才重新查询
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			changedAt = start;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			// Typing the sixth digit (start 5) starts a lookup, and so does editing digit three of
			// "6222021234" (start 2). Typing a seventh digit (start 6) does not.
			if(input.length()>=6 && changedAt<6){
				findBankBin(input.substring(0, 6));
			}else if(input.length()<6){
				bankInfoContainer.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 通过卡号获取银行卡信息
	 * @param cardNo 卡号前6位
	 */
	private void findBankBin(String cardNo){
		// A GET request, with the six-digit prefix and the token placed in the query string.
		String url = "https://mobile.water-app.example/app-mobile/cd/findBankBin" +"?cardNo="+cardNo+"&token="+token;
		Log.d(TAG, "findBankBin cardNo = "+cardNo);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String jsonStr) {
				Log.i(TAG, "findBankBin RESOPNSE jsonStr = "+jsonStr);
				JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				String resultCode = "";
				if(resultBean==null){
				}else{
					resultCode = resultBean.result_code;
				}
				if(!TextUtils.isEmpty(resultCode)&&"HANDLE_SUCCESS".equals(resultCode)){
					// Only the first entry of the parsed list is used as the card's bank.
					bankInfo = JsonUtil.getObjectList(jsonStr, BankBean.class).get(0);
					setBankUI(bankInfo);
					if(bankInfo!=null){
						Log.i(TAG, bankInfo.toString());
					}
				}else{
					// Clearing bankInfo here also makes addBankCard refuse to bind until a later
					// lookup succeeds.
					bankInfo = null;//新卡号查不到，不再用原银行信息
					setBankUI(bankInfo);
					Log.e(TAG, "操作失败");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure is treated like an unknown prefix, so the screen never keeps
				// the previous card's bank.
				bankInfo = null;
				setBankUI(bankInfo);
				Log.e(TAG, "网络出错");
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * 根据返回银行卡的信息设置界面
	 * @param bankInfo
	 */
	protected void setBankUI(BankBean  bankInfo) {
		String bankLogo ;
		// Reads the field, not the parameter; each caller in this class assigns the field just
		// before passing the same value.
		if(this.bankInfo!=null){
			bankInfoContainer.setVisibility(View.VISIBLE);
			bankLogoIv.setVisibility(View.VISIBLE);
			bankLogo = this.bankInfo.bankLogo;
			// Maps the server's logo file name to a bundled drawable; a name not listed leaves
			// whatever image the view last showed.
			if("zhonguonongye.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.nongyeyinghang);
			}else if("zhongguogongshang.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.gongshagnyinhang);
			}else if("zhongguojianshe.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.jiansheyinghang);
			}else if("huaxia.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.ancient);
			}else if("bohai.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.bohai);
			}else if("zhongguoyinhang.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.china);
			}else if("zhongxin.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.citic);
			}else if("shenzhenfazhan.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.development);
			}else if("guangda.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.everbright);
			}else if("guangfa.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.gf);
			}else if("jinshang.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.latter);
			}else if("zhaoshang.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.merchants);
			}else if("pingan.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.peace);
			}else if("minsheng.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.people);
			}else if("youzhengchuxu.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.postal);
			}else if("pudong.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.pudong);
			}else if("xingye.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.societe_generale);
			}else if("jiaotong.png".equals(bankLogo)){
				bankLogoIv.setImageResource(R.drawable.traffic);
			}
			bankNameTv.setText(this.bankInfo.bankName);
		}else{
			// The container stays visible so the not-found message shows, while the logo is hidden
			// with INVISIBLE and keeps its space.
			bankInfoContainer.setVisibility(View.VISIBLE);
			bankLogoIv.setVisibility(View.INVISIBLE);
			bankNameTv.setText("未查找到卡号对应的银行卡信息");
		}
	}
}
