/*
 * Lets the user edit or delete one existing shipping address, which arrives as a serialized
 * AddressBean extra and fills the form in init. The chosen sex is kept as the tag ("1" or "0") of
 * the save button and is read back when the update request is built. The region and street start
 * from the bean and are replaced by whatever the map picker returns in onActivityResult. On
 * Android 6.0 and later, location permission is requested before the picker opens. Saving and
 * deleting each post one Volley request, and the screen closes only when the server answers
 * HANDLE_SUCCESS.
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
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改地址
 */
@SuppressWarnings("unused")
public class ACT_EditAddress extends YiActivity implements View.OnClickListener {

	@ViewInject(R.id.et_edit_consignee_name)
	EditText edit_consignee_name;//编辑——联系人

	@ViewInject(R.id.et_edit_consignee_number)
	EditText edit_consignee_number;//编辑——联系电话

	@ViewInject(R.id.et_edit_post_code)
	EditText edit_post_code;//邮政编码

	/**
	 * The male and female check marks are switched as a pair, and the save button's tag always
	 * matches whichever one shows the checked drawable.
	 */
	@ViewInject(R.id.iv_edit_selected_male)
	ImageView iv_selected_male;
	@ViewInject(R.id.iv_edit_selected_female)
	ImageView iv_selected_female;

	/**
	 * Bound to the same view id as iv_selected_female, so both fields point at one view.
	 */
	@ViewInject(R.id.iv_edit_selected_female)
	ImageView edit_selected_female;//打钩的 点击选择性别——女士

	/**
	 * Besides saving, this view carries the selected sex in its tag: "1" for male, "0" for female,
	 * sent as consigneeSex.
	 */
	@ViewInject(R.id.tv_edit_save_address)
	TextView tv_edit_save_address;//保存修改地址  和性别

	@ViewInject(R.id.iv_edit_into_map)
	ImageView iv_edit_into_map;// 跳转到选择的地图 ACT_SelectAddress

	@ViewInject(R.id.tv_edit_selected_address)
	TextView tv_edit_selected_address;//选择的地址

	@ViewInject(R.id.et_edit_detail_address)
	EditText edit_detail_address;//详细地址

	@ViewInject(R.id.tv_delete_address)
	TextView tv_delete_address;//删除按钮

	@ViewInject(R.id.iv_act_edit_address_back)
	ImageView backImageView;// 左上角返回 ImageView控件


	/**
	 * The address being edited; its id identifies the record in both the update and the delete
	 * request.
	 */
	private AddressBean bean;// 地址Bean类

	/**
	 * Starts as bean.addrRegion and is overwritten by the picker's "addrRegion" extra; it is sent
	 * unchanged in the update.
	 */
	private String addrRegion;//对应接口: addrRegion
	/**
	 * Holds the full street text even when the screen shows it shortened to 12 characters.
	 */
	private String addrStreet;//对应接口：addrStreet

	private  SimpleDialog mDialog;// 返回 弹窗
	
	/**
	 * Passed when launching the picker, but onActivityResult matches the picker's result code, not
	 * this request code.
	 */
	private static final int QUE_SELECT_ADDRESS = 9220;//请求码
	/**
	 * Matched in onRequestPermissionsResult so that other request codes fall through to the
	 * superclass.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION =0;	//请求权限的码
	@Override
	protected int getLayoutId() {
		return R.layout.act_edit_address;
	}

	@Override
	public void init() {
		//获取Bean
		bean = (AddressBean) getIntent().getSerializableExtra("consigneeAddressBean");

		// 联系人
		edit_consignee_name.setText(bean.consigneeName);
		// Puts the caret after the prefilled text so the user continues typing at the end.
		edit_consignee_name.setSelection(edit_consignee_name.getEditableText().length());
		// 详细地址
		edit_detail_address.setText(bean.addrDetail);
		edit_detail_address.setSelection(edit_detail_address.getEditableText().length());
		// 邮政编码
		edit_post_code.setText(bean.postalCode);
		edit_post_code.setSelection(edit_post_code.getEditableText().length());
		// 联系电话
		edit_consignee_number.setText(bean.phoneNumber);
		edit_consignee_number.setSelection(edit_consignee_number.getEditableText().length());
		//选择的地址 和 所在区域
		addrRegion = bean.addrRegion;
		addrStreet = bean.addrStreet;
		// For example, a 15-character street shows its first 12 characters plus "..."; shorter
		// streets show in full.
		if (addrStreet.length() > 12) {
			tv_edit_selected_address.setText(addrStreet.substring(0, 12) + "...");
		} else {
			tv_edit_selected_address.setText(addrStreet);
		}
		// 用户性别
		if (bean.consigneeSex.equals("1")) { // 先生
			iv_selected_female.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unchecked));
			iv_selected_male.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked));
			tv_edit_save_address.setTag("1");
		} else { // 女士
			iv_selected_male.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unchecked));
			iv_selected_female.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked));
			tv_edit_save_address.setTag("0");
		}
		//返回监听
		backImageView.setOnClickListener(this);
		//跳转到地图界面指定位置——监听 对应：ACT_SelectAddress
		iv_edit_into_map.setOnClickListener(this);
		//选择性别——监听
		iv_selected_male.setOnClickListener(this);
		iv_selected_female.setOnClickListener(this);

		//保存按钮
		tv_edit_save_address.setOnClickListener(this);
		//删除按钮
		tv_delete_address.setOnClickListener(this);
		//返回 弹窗
		mDialog = SimpleDialog.builder(mContext,"确定要放弃此次编辑?","取消","确定",new YiBaseDialog.OnButtonClickListener2() {
			@Override
			public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
				dialog.dismiss();
				if (type == YiBaseDialog.BtnType.RIGHT) {
					finish(ANIM_TYPE.RIGHT_OUT);
				}
			}
		});

		//实时限制联系人名称编辑
		edit_consignee_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Only the last character is inspected: typing "#" after "Ann" toasts and removes the
			// "#". The delete changes s, which runs this watcher again on the new last character.
			// Clearing the field makes substring start at -1; the exception is caught and logged,
			// and the text is left alone.
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString();
					String lastChar = text.substring(text.length() - 1, text.length());
					if (!VerifyUtils.checkNum(lastChar) && !VerifyUtils.checkHZ(lastChar) && !VerifyUtils.checkEN(lastChar)) {
						showToastShort("昵称暂时只支持中英文和数字");
						s.delete(text.length() - 1, text.length());
					}
				} catch (Exception e) {
					YLog.e(this, e);
				}
			}
		});

		//实时限制详细地址编辑
		edit_detail_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Same last-character filter as the name field, but it removes the character without a
			// toast.
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString();
					String lastChar = text.substring(text.length() - 1, text.length());
					if (!VerifyUtils.checkNum(lastChar) && !VerifyUtils.checkHZ(lastChar) && !VerifyUtils.checkEN(lastChar)) {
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
		// Views are told apart by id; each one handled here was registered with this listener in
		// init.
		switch (v.getId()) {
			case R.id.iv_act_edit_address_back://左上角返回
				mDialog.show();
				break;
			
			case R.id.tv_edit_save_address: // 保存修改地址//调用函数——》保存Shipping Address//对应函数：saveShippingAddress()
				saveShippingAddress();
				break;
			
			// The tag must change together with the check marks because saveShippingAddress reads
			// only the tag.
			case R.id.iv_edit_selected_male://点击选择性别——先生	
				iv_selected_female.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unchecked));
				iv_selected_male.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked));
				tv_edit_save_address.setTag("1");
				break;
			
			case R.id.iv_edit_selected_female://点击选择性别——女士
				iv_selected_male.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unchecked));
				iv_selected_female.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checked));
				tv_edit_save_address.setTag("0");
				break;
				
			case R.id.iv_edit_into_map://跳转到地图指定地址
				//如果Android版本大于等于6.0需要进行安全授权处理
				if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
					//如果没有权限就申请权限
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						//申请权限
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

					} else {
						//有权限直接调用ACT_SelectAddress
						startActivityForResult(ACT_SelectAddress.class, QUE_SELECT_ADDRESS, ANIM_TYPE.RIGHT_IN);
					}
				} else {
					//直接调用ACT_SelectAddress
					startActivityForResult(ACT_SelectAddress.class, QUE_SELECT_ADDRESS, ANIM_TYPE.RIGHT_IN);
				}
				break;
			case R.id.tv_delete_address: //删除//调用函数：showDeleteDialog()；
				showDeleteDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog() {
		SimpleDialog deleteDialog = SimpleDialog.builder(mContext, "您确定要删除该地址吗？", "取消", "确定",
				new YiBaseDialog.OnButtonClickListener2() {

					@Override
					public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
						dialog.dismiss();
						if (type == YiBaseDialog.BtnType.RIGHT) {
							deleteAddress();
						}
					}
				});
		deleteDialog.show();
	}

	// 删除地址
	private void deleteAddress() {
		final String url = "https://mobile.shop.example/shop-mobile/member/addr/deleteAddr";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				if (resultBean != null && resultBean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					showToastShort("删除成功!");
					finish(ANIM_TYPE.RIGHT_OUT);
				} else {
					showToastShort("删除失败!");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常，删除失败!");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", SpUtil.getInstance(mContext).getToken());
				map.put("id", bean.id);
				return map;
			}
		};

		mQueue.add(request);
	}

	/**
	 * 保存Shipping Address
	 */
	private void saveShippingAddress() {

		final String consigneeName = edit_consignee_name.getEditableText().toString().trim();//联系人
		final String consigneeNumber = edit_consignee_number.getEditableText().toString().trim();//联系电话
		final String addressDetail = edit_detail_address.getEditableText().toString().trim();//详细地址
		final String postalCode = edit_post_code.getEditableText().toString().trim();//邮政编码
		String selectedAddress = tv_edit_selected_address.getText().toString();//选择的地址
		//验证是否为空
		if (TextUtils.isEmpty(consigneeName)) {
			showToastShort("联系人不能为空");
			return;
		}
		//验证是否为空
		if (selectedAddress.equals(mContext.getResources().getString(R.string.tip_select_address))) {
			showToastShort("请选择收货地址");
			return;
		}
		//验证是否为空
		if (TextUtils.isEmpty(addressDetail)) {
			showToastShort("详细地址不能为空");
			return;
		}
		//验证字数		不清楚可不填写
		if (!TextUtils.isEmpty(postalCode) && postalCode.length() < 6) {
			showToastShort("邮政编码为6位数字（不清楚可不填写）");
			return;
		}
		//验证是否为空
		if (TextUtils.isEmpty(consigneeNumber)) {
			showToastShort("收货人联系号码不能为空");
			return;
		}
		//验证手机号码
		if (!VerifyUtils.checkMobile(consigneeNumber)) {
			showToastShort("请输入正确的手机号码");
			return;
		}
		
		//网络请求
		final String url = "https://mobile.shop.example/shop-mobile/member/addr/updateAddr";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean resultBean = GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				if (resultBean != null && resultBean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					showToastShort("保存成功!");
					finish(ANIM_TYPE.RIGHT_OUT);
				} else {
					showToastShort("保存失败!");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showToastLong("网络异常");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", SpUtil.getInstance(mContext).getToken());
				map.put("id", bean.id);
				map.put("consigneeName", consigneeName);
				map.put("addrRegion", addrRegion);
				map.put("addrStreet", addrStreet);
				map.put("addrDetail", addressDetail);
				map.put("phoneNumber", consigneeNumber);
				// The tag is an Object; concatenating "" turns it into the string "1" or "0".
				map.put("consigneeSex",  tv_edit_save_address.getTag() + "");
				map.put("postalCode", postalCode);
				return map;
			}
		};

		mQueue.add(request);
	}
	

	/**
	 * Reacts only to the picker's RESULT_CODE_ADDRESS with non-null data. addrRegion and
	 * addrStreet are overwritten before the emptiness check, so after an incomplete result they
	 * hold whatever empty values came back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//成功得到数据进行相关操作
		if (resultCode == ACT_SelectAddress.RESULT_CODE_ADDRESS && data != null) {
			Bundle bundle = data.getExtras();
			addrRegion = bundle.getString("addrRegion");//所在区域
			addrStreet = bundle.getString("selected_address");//选择的地址
			String detailAddress = bundle.getString("address_detail");//详细地址
			
			if (!TextUtils.isEmpty(addrRegion) && !TextUtils.isEmpty(addrStreet) && !TextUtils.isEmpty(detailAddress)) {
				/*对该字符串进行相关处理*/
				if (addrStreet.length() > 12) {
					tv_edit_selected_address.setText(addrStreet.substring(0, 12) + "...");
				} else {
					tv_edit_selected_address.setText(addrStreet + "");
				}
				// Replaces the detail text with region plus detail, which also runs the detail
				// watcher on the new last character.
				edit_detail_address.setText(addrRegion + detailAddress);
				edit_detail_address.setSelection(edit_detail_address.getEditableText().length());

			} else {
				// Restoring the placeholder makes saveShippingAddress refuse to save until a new
				// address is picked.
				tv_edit_selected_address.setText(mContext.getResources().getString(R.string.tip_select_address));
				edit_detail_address.setText("");
			}
		}
	}
	/**
	 * A cancelled request yields an empty grantResults array, which is handled as a denial.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//权限授权成功进行下一步操作
				startActivityForResult(ACT_SelectAddress.class, QUE_SELECT_ADDRESS, ANIM_TYPE.RIGHT_IN);
			} else {
				showToastShort("定位权限被拒绝了，请先开启权限否则无法正确定位!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The system back key shows the same confirmation as the back icon instead of closing at once.
	 */
	@Override
	public void onBackPressed() {
		//返回弹窗
		mDialog.show();
	}
}
