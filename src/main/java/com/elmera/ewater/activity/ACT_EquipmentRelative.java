/*
 * Binds a water purifier to the user's account. The user types a nickname, then taps the
 * device-number field to open a QR scanner. The scanned serial is POSTed together with the
 * nickname and the stored token. The nickname check runs before the scanner opens and stores the
 * trimmed nickname in a field, and the request reads that field when it builds its parameters. On
 * Android M and later the camera permission is requested first, and scanning resumes from
 * onRequestPermissionsResult. The scan comes back through onActivityResult.
 */
package com.elmera.ewater.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;
import com.zf.myzxing.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class ACT_EquipmentRelative extends YiActivity {

	private static final String TAG = "ACT_EquipmentRelative";
	/**
	 * Links the scanner launch to its branch in onActivityResult; the same value is passed by all
	 * three places that start CaptureActivity.
	 */
	private static final int REQ_SCANNING_EQUIPNUMBER = 2;
	private ImageView backIv;
	private TextView saveTv;
	private EditText deviceNickNameEt;
	private TextView deviceNumberTv;
	private String deviceNickName;
	private String deviceNumber;
	/**
	 * Matched in onRequestPermissionsResult; any other request code is passed to the superclass.
	 */
	protected static final int MY_PERMISSIONS_REQUEST_CAMERA = 0;

	/**
	 * Limits the nickname to characters accepted by the VerifyUtils number, Chinese and English
	 * checks by removing an offending character right after it is added.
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
			try {
				String text = s.toString();
				// Only the final character is tested. On empty text, such as after the field is
				// cleared, substring throws and the catch below logs it, leaving the text as it
				// is.
				String lastChar = text.substring(text.length() - 1, text.length());
				if (VerifyUtils.checkNum(lastChar)
						|| VerifyUtils.checkHZ(lastChar)
						|| VerifyUtils.checkEN(lastChar)) {

				} else {
					// Deleting from the Editable inside afterTextChanged re-invokes this watcher,
					// which then tests the new last character. The cursor is put back at the end
					// of the shortened text.
					s.delete(text.length() - 1, text.length());
					deviceNickNameEt.setSelection(s.length());
					showToastShort("设备名称只支持中英文和数字");
				}
			} catch (Exception e) {
				YLog.e(this, e);
			}
		}
	};
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.device_relative_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.device_relative_save_imageview:
				showToastShort("待定!");
				break;
			case R.id.device_relative_device_number_input_tv:
				// The nickname must pass before the scanner opens, because checkInput also stores
				// it for the activation request sent after the scan.
				if (checkInput()) {
					// Runtime permission is needed only from Android M; earlier versions launch
					// the scanner directly.
					if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(
								ACT_EquipmentRelative.this,
								Manifest.permission.CAMERA)
								!= PackageManager.PERMISSION_GRANTED) {
							// When the user grants the permission, onRequestPermissionsResult
							// launches the scanner instead of this branch.
							ActivityCompat
									.requestPermissions(
											ACT_EquipmentRelative.this,
											new String[] { Manifest.permission.CAMERA },
											MY_PERMISSIONS_REQUEST_CAMERA);
						} else {
							Intent openCameraIntent = new Intent(
									ACT_EquipmentRelative.this,
									CaptureActivity.class);
							startActivityForResult(openCameraIntent,
									REQ_SCANNING_EQUIPNUMBER);
						}
					} else {
						Intent openCameraIntent = new Intent(ACT_EquipmentRelative.this, CaptureActivity.class);
						startActivityForResult(openCameraIntent, REQ_SCANNING_EQUIPNUMBER);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.act_equipment_relative;
	}

	@Override
	public void init() {
		initResources();
		initView();
		initViewState();
	}

	private void initViewState() {

	}

	private void initResources() {

	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.device_relative_back);
		saveTv = (TextView) findViewById(R.id.device_relative_save_imageview);
		deviceNickNameEt = (EditText) findViewById(R.id.device_relative_nick_name_input_et);
		deviceNickNameEt.addTextChangedListener(textWatcher);
		deviceNumberTv = (TextView) findViewById(R.id.device_relative_device_number_input_tv);
		deviceNumberTv.setOnClickListener(mOnClickListener);

		backIv.setOnClickListener(mOnClickListener);
		saveTv.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and other request codes are ignored.
		if (requestCode == REQ_SCANNING_EQUIPNUMBER && resultCode == RESULT_OK) {// 扫设备编号
			String result = data.getStringExtra("result");
			// A code without key= is rejected. Otherwise the text between the first key= and any
			// later key= becomes the serial; for example, a code ending in ?key=ABC123 gives
			// ABC123.
			if (result.contains("key=")) {
				String serialNumber = result.split("key=")[1];
				activationEquipment(serialNumber);
			} else {
				showToastShort("请扫描净水器序列号，进行绑定");
			}
		}
	}


	/**
	 * 激活 设备.
	 */
	private void activationEquipment(final String deviceNumber) {
		// 设备激活
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.waterapp.example/app-mobile/mydm/activateWp", new Response.Listener<String>() {

			// Maps the server's result_code to a message. Codes other than the five listed show
			// nothing, and only HANDLE_SUCCESS opens ACT_MyEquipment and closes this screen.
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "activationEquipment. response = " + response);

				JsonResultBean bean = GsonUtil.fromJson(response,
						JsonResultBean.class);

				if (bean.result_code
						.equalsIgnoreCase("HANDLE_SUCCESS")) {
					ToastUtil.showToast("已激活", Toast.LENGTH_SHORT);
					startActivity(ACT_MyEquipment.class, ANIM_TYPE.RIGHT_IN);
					finish();
				} else if (bean.result_code
						.equalsIgnoreCase("WP_UNFOUND")) {
					ToastUtil.showToast("未查找到该净水机", Toast.LENGTH_LONG);
				} else if (bean.result_code
						.equalsIgnoreCase("WP_BOUND")) {
					ToastUtil.showToast("该净水机已被绑定过了", Toast.LENGTH_LONG);
				} else if (bean.result_code
						.equalsIgnoreCase("WP_NOT_SUPPORT_BIND")) {
					ToastUtil.showToast("该机型不支持绑定", Toast.LENGTH_SHORT);
				} else if (bean.result_code
						.equalsIgnoreCase("WP_BOUND_LIMIT")) {
					ToastUtil.showToast("绑定的水机数量超过了限制", Toast.LENGTH_SHORT);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast("网络错误", Toast.LENGTH_SHORT);
			}

		}) {
			// Volley calls this when it builds the form body, so the token is read from SpUtil at
			// send time and the nickname is whatever checkInput last stored.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", SpUtil.getInstance(mContext)
						.getToken());
				// The method parameter, which shadows the deviceNumber field, supplies the scanned
				// serial.
				map.put("serialNo", deviceNumber);
				map.put("wpOtherName", deviceNickName);
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 检测输入内容
	 */
	private boolean checkInput() {
		boolean ret = true;
		deviceNickName = deviceNickNameEt
				.getText().toString().trim();
		// The number text is stored, but only the nickname is validated.
		deviceNumber = deviceNumberTv.getText().toString().trim();

		if (TextUtils.isEmpty(deviceNickName)) {
			ToastUtil.showToast("设备昵称未输入!", Toast.LENGTH_SHORT);
			ret = false;
		}
		return ret;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			// An empty grantResults array, which Android returns when the request is interrupted,
			// is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent openCameraIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, REQ_SCANNING_EQUIPNUMBER);
			} else {
				Toast.makeText(this, "相机权限被拒绝了，请先开启权限否则无法扫描!", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
