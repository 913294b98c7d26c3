/*
 * Form for adding a shipping address. The user fills in the consignee, detail, postal code and
 * phone fields, and picks a sex with two icons; the choice is kept as the save button's tag. A
 * street is picked on a map screen, whose result fills addrRegion and addrStreet through
 * onActivityResult. Saving validates the fields in a fixed order and stops at the first failure
 * with a toast. Otherwise it posts them as form parameters through the Volley queue and closes the
 * screen when the server reports success.
 */
package com.elmera.ewater.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;

import java.util.HashMap;
import java.util.Map;

public class ACT_NewAddress extends YiActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_act_new_address_back)
	ImageView backImageView;

	@ViewInject(R.id.et_consignee_name)
	EditText et_consignee_name;

	@ViewInject(R.id.tv_selected_address)
	TextView tv_selected_address;

	@ViewInject(R.id.et_detail_address)
	EditText et_detail_address;

	@ViewInject(R.id.et_post_code)
	EditText et_post_code;

	@ViewInject(R.id.et_consignee_number)
	EditText et_consignee_number;

	@ViewInject(R.id.tv_save_address)
	TextView tv_save_address;

	@ViewInject(R.id.iv_selected_male)
	ImageView iv_selected_male;

	@ViewInject(R.id.iv_selected_female)
	ImageView iv_selected_female;

	@ViewInject(R.id.iv_into_map)
	ImageView iv_into_map;

	/**
	 * Region and street from the map screen. They are set only in onActivityResult and sent
	 * unchanged by getParams, so they stay null until a map result arrives.
	 */
	private String addrRegion;

	private String addrStreet;

	/**
	 * Request code passed when opening the map screen; onActivityResult tests only the result
	 * code, not this value.
	 */
	public static final int QUE_SELECT_ADDRESS = 9126;

	@Override
	protected int getLayoutId() {
		return R.layout.act_new_address;
	}

	@Override
	public void init() {

		backImageView.setOnClickListener(this);
		tv_save_address.setOnClickListener(this);
		iv_selected_male.setOnClickListener(this);
		iv_selected_female.setOnClickListener(this);
		iv_into_map.setOnClickListener(this);
		// Male is the default: its icon starts checked and the save button's tag starts as "1",
		// the value later sent as consigneeSex.
		iv_selected_female.setImageDrawable(getResources().getDrawable(
				R.drawable.unchecked));
		iv_selected_male.setImageDrawable(getResources().getDrawable(
				R.drawable.checked));
		tv_save_address.setTag("1");

		et_consignee_name.addTextChangedListener(new TextWatcher() {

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
				// Only the last character is tested, so each typed character is checked as it
				// arrives. One that passes none of checkNum, checkHZ or checkEN is removed with a
				// toast, and that deletion fires this watcher again on the shorter text. When the
				// field becomes empty, substring gets index -1 and throws, which the catch only
				// logs.
				try {
					String text = s.toString();
					String lastChar = text.substring(text.length() - 1, text.length());
					if (VerifyUtils.checkNum(lastChar)) {

					} else if (VerifyUtils.checkHZ(lastChar)) {

					} else if (VerifyUtils.checkEN(lastChar)) {

					} else {
						showToastShort("昵称暂时只支持中英文和数字");
						s.delete(text.length() - 1, text.length());
					}
				} catch (Exception e) {
					YLog.e(this, e);
				}
			}
		});

		et_detail_address.addTextChangedListener(new TextWatcher() {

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
				// Same last-character filter as the name field, but a rejected character is
				// dropped silently, without a toast.
				try {
					String text = s.toString();
					String lastChar = text.substring(text.length() - 1, text.length());
					if (VerifyUtils.checkNum(lastChar)) {

					} else if (VerifyUtils.checkHZ(lastChar)) {

					} else if (VerifyUtils.checkEN(lastChar)) {

					} else {
						s.delete(text.length() - 1, text.length());
					}
				} catch (Exception e) {
					YLog.e(this, e);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_act_new_address_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.tv_save_address:
			saveShippingAddress();
			break;
		// The two sex icons act as one radio pair: each tap checks one icon, unchecks the other
		// and stores "1" for male or "0" for female in the save button's tag.
		case R.id.iv_selected_male:
			iv_selected_female.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.unchecked));
			iv_selected_male.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.checked));
			tv_save_address.setTag("1");
			break;
		case R.id.iv_selected_female:
			iv_selected_male.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.unchecked));
			iv_selected_female.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.checked));
			tv_save_address.setTag("0");
			break;

		case R.id.iv_into_map:
			// From Android M on, fine location must be granted at runtime before the map opens. If
			// it is missing it is requested, and onRequestPermissionsResult opens the map once it
			// is granted. Older versions open the map directly.
			if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
				int permissionCheck = ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
							MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
				} else {
					startActivityForResult(ACT_SelectAddress.class,QUE_SELECT_ADDRESS,ANIM_TYPE.RIGHT_IN);
				}
			} else {
				startActivityForResult(ACT_SelectAddress.class,QUE_SELECT_ADDRESS,ANIM_TYPE.RIGHT_IN);
			}


			break;

		default:
			break;
		}
	}

	private void saveShippingAddress() {

		// The fields are read into finals so the anonymous request can capture them in getParams.
		final String consigneeName = et_consignee_name.getEditableText().toString().trim();
		final String consigneeNumber = et_consignee_number.getEditableText().toString().trim();
		final String addressDetail = et_detail_address.getEditableText().toString().trim();
		final String postalCode = et_post_code.getEditableText().toString().trim();
		final String selectedAddress = tv_selected_address.getText().toString();

		// Checks run in this order, and only the first failing one shows its toast: name, selected
		// street, detail address, postal code, phone present, phone format.
		if (TextUtils.isEmpty(consigneeName)) {
			showToastShort("联系人不能为空");
		} else if (selectedAddress.equals(mContext.getResources().getString(R.string.tip_select_address))) {
			showToastShort("未选择收货地址!");
		} else if (TextUtils.isEmpty(addressDetail)) {
			showToastShort("详细地址不能为空");
		}else if (!TextUtils.isEmpty(postalCode) && postalCode.length() < 6){
            showToastShort("邮政编码为6位数字（不清楚可不填写）");
        }else if (TextUtils.isEmpty(consigneeNumber)) {
			showToastShort("收货人联系号码不能为空");
		} else if (!VerifyUtils.checkMobile(consigneeNumber)){
			showToastShort("请输入正确的手机号码!");
		}else {
			String url = "https://mobile.shop.example/app-mobile/member/addr/addAddr";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							// A reply that cannot be parsed gives a null bean and counts as a
							// failure. Success requires result_code to equal HANDLE_SUCCESS
							// ignoring case, and then the screen closes.
							JsonResultBean jsonResultBean = GsonUtil.fromJson(
									result, JsonResultBean.class);
							if (jsonResultBean != null
									&& jsonResultBean.result_code
											.equalsIgnoreCase("HANDLE_SUCCESS")) {
								showToastShort("保存成功!");
								finish(ANIM_TYPE.RIGHT_OUT);
							} else {
								showToastShort("保存失败!");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							YLog.e(this,"error--"+error);
							showToastLong("网络异常!");
						}
					}) {

				// Volley calls getParams when it builds the POST body and form-encodes the
				// returned map. The sex comes from the save button's tag and the token from
				// SpUtil.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", SpUtil.getInstance(mContext).getToken());
					map.put("consigneeName", consigneeName);
					map.put("addrRegion",addrRegion);
					map.put("addrStreet", addrStreet);
					map.put("addrDetail",addressDetail);
					map.put("phoneNumber", consigneeNumber);
					map.put("consigneeSex", tv_save_address.getTag() + "");
					map.put("postalCode",postalCode);
					return map;
				}
			};
			// mQueue is inherited from the base activity. Volley delivers both listeners on the
			// main thread, so they can show toasts and finish directly.
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 收到地图页面传来的地址信息
		if (resultCode == ACT_SelectAddress.RESULT_CODE_ADDRESS && data != null) {
			Bundle bundle = data.getExtras();
			addrRegion = bundle.getString("addrRegion");
			addrStreet = bundle.getString("selected_address");
			String addrDetail = bundle.getString("address_detail");
			// All three values must be non-empty. Otherwise the label reverts to the prompt and
			// the detail field is cleared, which also keeps saving blocked.
			if (!TextUtils.isEmpty(addrRegion) && !TextUtils.isEmpty(addrStreet) && !TextUtils.isEmpty(addrDetail)) {
				// Long street names are shortened for the label only. A 15-character street shows
				// its first 12 characters plus "...", while addrStreet keeps the full text for the
				// request.
				if (addrStreet.length() > 12) {
					tv_selected_address.setText(addrStreet.substring(0, 12) + "...");
				} else {
					tv_selected_address.setText(addrStreet + "");
				}
				// The detail field is prefilled with the region followed by the map's detail text,
				// and the cursor moves to its end so typing continues after it.
				et_detail_address.setText(addrRegion + addrDetail);
				et_detail_address.setSelection(et_detail_address.getEditableText().length());
			} else {
				tv_selected_address.setText(mContext.getResources().getString(R.string.tip_select_address));
				et_detail_address.setText("");
			}
		}
	}

	/**
	 * Request code that links the location permission prompt to its handling in
	 * onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
				// An empty grantResults array, as when the prompt is interrupted, is treated the
				// same as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityForResult(ACT_SelectAddress.class,QUE_SELECT_ADDRESS,ANIM_TYPE.RIGHT_IN);
				} else {
					showToastShort("定位权限被拒绝了，请先开启权限否则无法正确定位!");
				}
				return;
			}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
	}
	}
}
