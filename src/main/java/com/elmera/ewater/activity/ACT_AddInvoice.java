/*
 * Collects an invoice request (amount, title, recipient name, phone and address) and posts it to
 * the server. At startup getInvoiceLimit fetches the invoice limit into invoiceAmount, and both
 * the amount watcher and submitInvoice compare against it. Watchers on the title, name and address
 * fields drop any typed character that fails the VerifyUtils checks. The address can be typed or
 * picked from ACT_MyAddress, whose result onActivityResult copies into the address field.
 * submitInvoice checks each field in turn, stops at the first failure with a toast, and sends the
 * request only when every check passes.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.UserAccountBean;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写发票信息
 */
public class ACT_AddInvoice extends YiActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_act_invoice_back) ImageView backImageView; //返回
	@ViewInject(R.id.tv_invoice_notice) TextView tv_invoice_notice; //发票通知
	@ViewInject(R.id.et_invoice_money) EditText et_invoice_money; //开票金额
	@ViewInject(R.id.tv_invoice_total) TextView tv_invoice_total; //开票金额显示
	@ViewInject(R.id.tv_invoice_money_limit) TextView tv_invoice_money_limit; //可开发票额度
	@ViewInject(R.id.et_invoice_name) EditText et_invoice_name; //发票抬头
	@ViewInject(R.id.et_receiver_name) EditText et_receiver_name; //收件人姓名
	@ViewInject(R.id.et_receiver_phone) EditText et_receiver_phone; //收件人手机号码
	@ViewInject(R.id.et_receiver_address) EditText et_receiver_address; //收件人地址
	@ViewInject(R.id.btn_sumit_invoice) Button btn_sumit_invoice; //提交发票
	@ViewInject(R.id.iv_into_my_address) ImageView iv_into_my_address; //选择我的地址
	/**
	 * Stays 0 until getInvoiceLimit succeeds, so before then any positive amount is rejected as
	 * over the limit.
	 */
	private double invoiceAmount;//可开的发票额度
	/**
	 * Set only from the address picker's result; only its addrDetail is used, to fill the address
	 * field.
	 */
	private AddressBean addressBean;//如果从我的地址 选择了一个地址，bean不为空，否则为空
	@Override
	protected int getLayoutId() {
		return R.layout.act_invoice;
	}

	@Override
	public void init() {
		backImageView.setOnClickListener(this);
		btn_sumit_invoice.setOnClickListener(this);
		tv_invoice_notice.setOnClickListener(this);
		iv_into_my_address.setOnClickListener(this);
		// Shows a live total while the amount stays within the limit; with a limit of 100.5,
		// typing "120" shows a toast and clears the total.
		et_invoice_money.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String inputMoney = s.toString().trim();
				if(!TextUtils.isEmpty(inputMoney)){
					// BigDecimal keeps the digits as typed, so "50.00" is shown as "￥50.00" rather
					// than a reformatted double.
					BigDecimal money = new BigDecimal(inputMoney);
					if(money.doubleValue()>invoiceAmount){
						showToastShort("开票金额不能大于可开票额度哦");
						tv_invoice_total.setText("");
					}else{
						tv_invoice_total.setText("￥"+money);
					}
				}else{
					tv_invoice_total.setText("");
				}
			}
		});

		/**
		 * 监听发票抬头
		 */
		et_invoice_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString();
					// Only the last character is tested, so each keystroke is checked as it is
					// typed.
					String lastChar = text.substring(text.length() - 1, text.length());
					if (VerifyUtils.checkHZ(lastChar) || VerifyUtils.checkEN(lastChar)) {
					} else {
						// Deleting fires this callback again, and the new last character was
						// already accepted, so only one character is removed.
						s.delete(text.length() - 1, text.length());
					}
				} catch (Exception e) {
					// This catch also covers an emptied field, where text.length() - 1 is -1 and
					// substring throws.
					YLog.e(this, e);
				}
			}
		});
		/**
		 * 收件人姓名
		 */
		et_receiver_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString();
					String lastChar = text.substring(text.length() - 1, text.length());
					if (VerifyUtils.checkHZ(lastChar) || VerifyUtils.checkEN(lastChar)) {
					} else {
						s.delete(text.length() - 1, text.length());
					}
				} catch (Exception e) {
					YLog.e(this, e);
				}
			}
		});
		/**
		 * 收件人地址
		 */
		et_receiver_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString();
					String lastChar = text.substring(text.length() - 1, text.length());
					// Unlike the title and name fields, the address also accepts characters that
					// pass VerifyUtils.checkNum.
					if (VerifyUtils.checkHZ(lastChar) || VerifyUtils.checkEN(lastChar) || VerifyUtils.checkNum(lastChar)) {
					} else {
						s.delete(text.length() - 1, text.length());
					}
				} catch (Exception e) {
					YLog.e(this, e);
				}
			}
		});
		// The limit is requested last; the amount checks compare against 0 until it arrives.
		getInvoiceLimit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_invoice_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.tv_invoice_notice:
			startActivity(ACT_InvoiceNotice.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.iv_into_my_address:
			// Opens the address picker; onActivityResult accepts its reply only for request code 0
			// with result code 1.
			startActivityForResult("flag", 1, ACT_MyAddress.class, 0, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.btn_sumit_invoice:
			submitInvoice();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交发票:
	 */
	private void submitInvoice() {
		final String invoiceMoney = et_invoice_money.getEditableText().toString().trim(); //开票金额
		final String invoiceName = et_invoice_name.getEditableText().toString().trim(); //发票抬头
		final String receiverName = et_receiver_name.getEditableText().toString().trim(); //收件人姓名
		final String receiverPhone = et_receiver_phone.getEditableText().toString().trim(); //收件人手机号码
		final String receiverAddress = et_receiver_address.getEditableText().toString().trim(); //收件人地址
		
		if(TextUtils.isEmpty(invoiceMoney)){
			showToastShort("请输入开票金额");
			return;
		}
		
		// Any input that parses to zero is caught here, such as "0" or "0.00".
		if(Double.parseDouble(invoiceMoney)==0){
			showToastShort("开票金额不能为0");
			return;
		}
		if(Double.parseDouble(invoiceMoney)>invoiceAmount){
			showToastShort("开票金额不可大于开票额度");
			return;
		}

		if(TextUtils.isEmpty(invoiceName)){
			showToastShort("请输入发票抬头");
			return;
		}

		if(TextUtils.isEmpty(receiverName)){
			showToastShort("请输入收件人姓名");
			return;
		}

		if(TextUtils.isEmpty(receiverPhone)){
			showToastShort("请输入收件人的手机号码");
			return;
		}

		// The number must pass VerifyUtils.checkMobile, not just be non-empty.
		if(!VerifyUtils.checkMobile(receiverPhone)){
			showToastShort("输入的手机号码不合法");
			return;
		}
		
		if(TextUtils.isEmpty(receiverAddress)){
			showToastShort("请输入邮寄地址");
			return;
		}
		// The three recipient fields are sent as one comma-joined value, in the order name, phone,
		// address.
		final String addrInfo = receiverName+","+receiverPhone+","+receiverAddress;
		StringRequest request = new StringRequest(Request.Method.POST, "https://mobile.water-app.example/app-mobile/member/invoice/addInvoice", new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				
				// Any result code other than HANDLE_SUCCESS, or a body that cannot be parsed,
				// shows the failure toast.
				if(resultBean!=null && resultBean.result_code.equals("HANDLE_SUCCESS")){
					showToastShort("开票成功");
					// Closing after 1000 ms gives the success toast time to appear; the Handler is
					// created on the thread that runs this callback.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish(ANIM_TYPE.RIGHT_OUT);
						}
					}, 1000);
					
				}else{
					showToastShort("开票失败");
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
				
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				
				// The token is read from SpUtil when the body is built, not when submit was
				// tapped.
				map.put("token", SpUtil.getInstance(mContext).getToken()); //公共参数
				map.put("invoiceAmount", invoiceMoney); //开票金额
				map.put("invoiceTitle", invoiceName);//发票抬头
				// The invoice content is fixed and cannot be changed by the user.
				map.put("invoiceContent", "服务费"); //开票内容

				map.put("addrInfo", addrInfo); //收件人信息
				
				return map;
			}};
		mQueue.add(request);

	}
	/**
	 * @方法描述 获取可开发票额度
	 */
	private void getInvoiceLimit(){
		StringRequest request = new StringRequest(Request.Method.GET, "https://mobile.water-app.example/app-mobile/account/findAccountBalance" + "?token="
				+ SpUtil.getInstance(mContext).getToken(), new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				UserAccountBean userAccountBean = GsonUtil.fromJson(jsonStr, UserAccountBean.class);

				// On a parse failure or any other result code the limit stays as it was, which is
				// 0 on first load.
				if (userAccountBean == null || !userAccountBean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					return;
				}
				invoiceAmount = userAccountBean.result_data.invoiceAmount; // 可开发票额度

				// The raw double is displayed, so a limit of 120.5 shows as "120.5".
				tv_invoice_money_limit.setText(invoiceAmount+"");

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 and a non-null Intent counts as a chosen address.
		if(requestCode==0&&resultCode==1&&data!=null){
			addressBean = (AddressBean) data.getSerializableExtra("addressBean");
			if(addressBean!=null){
				et_receiver_address.setText(addressBean.addrDetail);
			}
		}else{
			// Any other result, for example leaving the picker without choosing, empties the
			// address field.
			et_receiver_address.setText("");
		}
	}
}
