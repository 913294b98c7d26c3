/*
 * Lets the user rename a device and choose whether it is the default device. The device id,
 * current nickname and default flag arrive as Intent char-sequence extras, and init reads them
 * before filling the field and checkbox. A text watcher limits input to 8 characters and removes a
 * last typed character that is not a digit, a Chinese character or an English letter. Save posts
 * the token, device id, trimmed name and a 1/0 default flag as form parameters, and closes the
 * screen only when the result is HANDLE_SUCCESS.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.ActivityItemView;

import java.util.HashMap;
import java.util.Map;

/***
 * @Description 修改设备昵称
 * 
 */
public class ACT_ModifyEqupNickName extends YiActivity implements View.OnClickListener {

	private static final String TAG = "ACT_ModifyEqupNickName";
	/**
	 * Filled from the Intent in initResources; sent as wpId.
	 */
	private String deviceId;
	private String deviceNickName;
	/**
	 * Expected as the string "true" when the device is the default; initViewState checks for that
	 * exact value.
	 */
	private String isDefaultDevice;
	private EditText nickNameEt;

	// 返回图片
	@ViewInject(R.id.iv_menn_back)
	private ImageView backIv;
	// 昵称输入
	@ViewInject(R.id.menn_nick_name_item)
	private ActivityItemView nickNameItem;

	// 默认checkBox
	@ViewInject(R.id.menn_check_box)
	private CheckBox defaultCheck;

	// 保存
	@ViewInject(R.id.tv_menn_save)
	private TextView save;

	@Override
	protected int getLayoutId() {
		return R.layout.act_modify_equip_nick_name;
	}

	@Override
	public void init() {
		// The watcher is attached before initViewState sets the starting text, so the passed-in
		// name also goes through the length and character checks.
		nickNameEt = (EditText) nickNameItem.getInputView();
		nickNameEt.addTextChangedListener(textWatcher);
		save.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// Must run before initViewState, which reads the fields set here.
		initResources();
		initViewState();
	}

	/**
	 * 初始化数据
	 */
	private void initResources() {
		Intent intent = getIntent();
		deviceNickName = (String) intent
				.getCharSequenceExtra("deviceNickName");
		deviceId = (String) intent.getCharSequenceExtra("deviceId");
		// The extra key is spelled "isDefaultDiveces", and a different key would leave this field
		// null and the box unchecked.
		isDefaultDevice = (String) intent
				.getCharSequenceExtra("isDefaultDiveces");

	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menn_back:// 后退按钮
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.tv_menn_save:
			// Saving goes ahead only when the field is not empty.
			if (!InputCheckUtil.isInputEmpty(nickNameEt)) {
				//保存并修改昵称
				changeNickName();
			} else {
				ToastUtil.showToast("昵称不能为空", Toast.LENGTH_SHORT);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称
	 */
	private void changeNickName() {

		final String token = SpUtil.getInstance(this).getToken();
		boolean ischeck = defaultCheck.isChecked();
		int isDefaultValue;
		// The checkbox state is sent as 1 when checked and 0 otherwise.
		if (ischeck) {
			isDefaultValue = 1;
		} else {
			isDefaultValue = 0;
		}
		final String newNickName = nickNameEt.getText().toString().trim();
		Log.d(TAG, "changeNickName..  isdefault = " +isDefaultValue+",newNickName = " + newNickName + ",deviceId = " + deviceId);
		// A final copy is needed so the anonymous request subclass can capture it in getParams.
		final int isdefault = isDefaultValue;
		String url = "https://mobile.service.example/service-mobile/mydm/modiWpOtherName";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonStr) {
						Log.i(TAG, "setPassword RESOPNSE jsonStr = " + jsonStr);
						JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
						String resultCode;
						// A response that fails to parse is treated as an empty result code, which
						// leads to the error toast.
						if(resultBean==null){
							resultCode = "";
						}else{
							resultCode = resultBean.result_code;
						}
						if (!TextUtils.isEmpty(resultCode)
								&& "HANDLE_SUCCESS".equals(resultCode)) {
							ToastUtil.showToast("设置成功", Toast.LENGTH_SHORT);
							// The screen closes only on success; on any other code it stays open
							// with the entered text.
							finish(ANIM_TYPE.RIGHT_OUT);
						} else {
							ToastUtil.showToast("设置出错", Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends these values as the form-encoded body of the POST.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("wpId", deviceId);
				params.put("wpOtherName", newNickName);
				params.put("isDefault", isdefault + "");
				return params;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 设备昵称文本框监听事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {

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
			// Text longer than 8 characters after trimming is cut to its first 8; "abcdefghij"
			// becomes "abcdefgh" with the cursor at the end. That setText runs the watcher again,
			// but 8 characters pass this check.
			if (s.toString().trim().length() > 8) {
				ToastUtil.showToast("昵称过长", Toast.LENGTH_SHORT);
				nickNameEt.setText(s.toString().trim().subSequence(0, 8));
				Selection.setSelection(nickNameEt.getText(), 8);
			}
			// Only the last character is checked, and a disallowed one is deleted with the cursor
			// moved to the end. On empty text, substring gets index -1 and throws, and the catch
			// logs it.
			try {
				String text = s.toString();
				String lastChar = text.substring(text.length() - 1, text.length());
				if (!VerifyUtils.checkNum(lastChar) && !VerifyUtils.checkHZ(lastChar)
						&& !VerifyUtils.checkEN(lastChar)) {
					s.delete(text.length() - 1, text.length());
					nickNameEt.setSelection(s.length());
					showToastShort("设备名称只支持中英文和数字");
				}

			} catch (Exception e) {	
				YLog.e(this, e);
			}
		}
	};

	/**
	 * 初始化页面状态
	 */
	private void initViewState() {
		nickNameEt.setText(deviceNickName);
		nickNameEt.setSelection(nickNameEt.getEditableText().length());
		// Only the exact string "true" checks the box; null or any other value leaves it
		// unchecked.
		if("true".equals(isDefaultDevice)){
			defaultCheck.setChecked(true);
		}else{
			defaultCheck.setChecked(false);
		}
		
	}
}
