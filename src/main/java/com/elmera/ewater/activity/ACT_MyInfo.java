/*
 * Shows and edits the signed-in user's profile: nickname, gender, phone number and avatar, with
 * saving, logout and a full-screen avatar preview. init loads cached values from SpUtil, fetches
 * the phone number from the server, and wires every clickable view, including the avatar chooser
 * popup's buttons, to the single onClick switch. An avatar change flows from camera or gallery
 * (after runtime permission checks) into ACT_ClipImage, back through onActivityResult, then to an
 * asynchronous OSS upload. A successful upload deletes the previous object and posts the new path
 * to the server; only after the server accepts it is "user_icon_url" updated in preferences. The
 * gender choice lives in the save button's tag, which every gender setter writes and saveUserInfo
 * sends.
 */
package com.elmera.ewater.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.aliyun.oss.STSGetter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.UserInfoBean;
import com.elmera.ewater.image.preview.Info;
import com.elmera.ewater.image.preview.PhotoView;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.ImageUtils;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.RoundImageView;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ACT_MyInfo extends YiActivity implements OnClickListener {

	/**
	 * Extra keys for the crop frame width and height in pixels handed to ACT_ClipImage;
	 * onActivityResult fills both with 120 dp converted to pixels.
	 */
	public static final String WIDGET_W = "widget_w";
	public static final String WIDGET_H = "widget_h";
	/**
	 * Result code the crop screen must return together with the "bitmap_data" extra;
	 * onActivityResult matches on it without checking the request code.
	 */
	public static final int IMAGE_RESULT_CODE = 100;

	@ViewInject(R.id.iv_act_my_info_back)
	ImageView backImageView;
	@ViewInject(R.id.bg)
	View mBg;
	@ViewInject(R.id.parent)
	View mParent;
	@ViewInject(R.id.img)
	PhotoView mPhotoView;

	@ViewInject(R.id.iv_setting_user_icon)
	ImageView setUserIcon;
	@ViewInject(R.id.rlv_set_user_icon)
	RoundImageView rlv_set_use_icon;
	@ViewInject(R.id.et_set_user_name)
	EditText et_set_user_name;
	@ViewInject(R.id.tv_gender_male)
	TextView tv_gender_male;
	@ViewInject(R.id.tv_gender_female)
	TextView tv_gender_female;
	@ViewInject(R.id.btn_modify_phone)
	Button btn_modify_phone;
	@ViewInject(R.id.tv_phone_number)
	TextView tv_phone_number;
	@ViewInject(R.id.tv_save_user_info)
	TextView tv_save_user_info;
	@ViewInject(R.id.btn_exit)
	Button btn_exit;
	/**
	 * Holds the most recently created avatar chooser; dissmissPop and the popup button branches
	 * act on it.
	 */
	private PopupWindow popWindow;
	/**
	 * Set just before the camera is launched and read back in onActivityResult, because the camera
	 * branch takes its path from this field rather than from the returned intent.
	 */
	private Uri takeImageUri;
	/**
	 * Start geometry of the preview, captured in preview and reused by both the tap-to-close
	 * handler and onBackPressed to shrink the image back.
	 */
	private Info mInfo;
	/**
	 * The in and out fades are shared by preview, its close handler and onBackPressed.
	 */
	private AlphaAnimation in;
	private AlphaAnimation out;
	private Bitmap clippedBitmap;
	private Bitmap initialBitmap;
	/**
	 * Stays true until a crop succeeds; preview uses it to choose between initialBitmap and
	 * clippedBitmap.
	 */
	private boolean isFirstIn = true;
	private String userIconUrl;

	private SpUtil spUtil;

	private SimpleDialog simpleDialog;

	/**
	 * Request codes tell onRequestPermissionsResult whether to resume taking a photo or picking
	 * one once access is granted.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA_TAKE = 0;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA_PICK = 1;

	private OSSClient oss;
	/**
	 * The same bucket is used for both uploading the new avatar and deleting the old one.
	 */
	private static final String bucket = "app-images"; // bucket名称
	private static final String endpoint = "https://oss-cn-beijing.aliyuncs.com";

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_info;
	}

	@Override
	public void init() {
		// 初始化隐藏动画和显示动画
		in = new AlphaAnimation(0, 1);
		out = new AlphaAnimation(1, 0);
		in.setDuration(300);
		out.setDuration(300);
		// The OSS client must exist before any crop result can start an upload.
		initOSS(endpoint, bucket);

		backImageView.setOnClickListener(this);
		rlv_set_use_icon.setOnClickListener(this);
		setUserIcon.setOnClickListener(this);
		tv_gender_male.setOnClickListener(this);
		tv_gender_female.setOnClickListener(this);
		tv_save_user_info.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		et_set_user_name.setOnClickListener(this);
		btn_modify_phone.setOnClickListener(this);

		spUtil = SpUtil.getInstance(mContext);
		// Shows the stored phone number at once; getUserInfo may replace it with the server's
		// value later.
		tv_phone_number.setText(spUtil.getString("phone", ""));
		et_set_user_name.setCursorVisible(false);
		et_set_user_name.setText(spUtil.getString("nickname", ""));
		tv_save_user_info.setTag(""); // 未选性别时为空，不是"null"
		// "0" restores female, any other non-empty value restores male, and an empty value leaves
		// both options unhighlighted with the tag still "".
		String gender = spUtil.getString("gender", "");
		if (!TextUtils.isEmpty(gender)) {
			if ("0".equals(gender)) {
				setFemaleSelected();
			} else {
				setMaleSelected();
			}
		}
		//设置用户头像，如果缓存中没有就重新加载，默认显示“头像”图片(预览需要的bitmap就是现在设置显示的头像图片)
		File file = ImageLoader.getInstance().getDiskCache().get("http://images.example" + spUtil.getString("user_icon_url", ""));
		// The cache key is a fixed host prefix plus the stored "user_icon_url"; a non-empty cached
		// file is decoded once and used both for the avatar and as the first preview image.
		if (file != null && file.length() > 0) {
			Bitmap diskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			rlv_set_use_icon.setImageBitmap(diskBitmap);
			initialBitmap = diskBitmap;
		} else {
			rlv_set_use_icon.setImageResource(R.drawable.head_portrait);
			initialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_portrait);
		}
		//添加监听器，过滤表情
		et_set_user_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				// Only the last character is inspected, so each typed character is judged as it
				// arrives. For example, typing "ab!" fails all three VerifyUtils checks on "!",
				// deletes it to leave "ab" and shows the toast; the deletion fires this watcher
				// again, and "b" passes. Empty text makes substring throw, and the catch only logs
				// it, so the field can be cleared.
				try {
					String text = edt.toString();
					String lastChar = text.substring(text.length() - 1, text.length()); // 最后一位
					if (VerifyUtils.checkNum(lastChar) || VerifyUtils.checkHZ(lastChar) || VerifyUtils.checkEN(lastChar)) {
					} else {
						edt.delete(text.length() - 1, text.length());
						showToastShort("昵称暂时只支持中英文和数字");
					}
				} catch (Exception e) {
					YLog.e(this, e);
				}
			}
		});


		//获取用户信息
		getUserInfo();

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The token travels in the query string. Only the phone number from the reply is
		// displayed, and it is not written to preferences, so onResume later shows the stored
		// value again.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.water.example/mobile/member/findMemberInfo?token=" + spUtil.getToken(), new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {

				UserInfoBean userInfoBean = GsonUtil.fromJson(jsonStr, UserInfoBean.class);
				// When parsing yields null or the code is not "HANDLE_SUCCESS", the screen keeps
				// its current values and no message is shown.
				if (userInfoBean != null && userInfoBean.result_code.equals("HANDLE_SUCCESS")) {
					//显示用户信息
					UserInfoBean.InfoBean infoBean = userInfoBean.result_data;
					tv_phone_number.setText(infoBean.phone);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToastShort("网络异常");
			}
		});

		mQueue.add(stringRequest);

	}

	/**
	 * Each selection setter recolors both options and writes the gender code ("1" male, "0"
	 * female) into the save button's tag for saveUserInfo.
	 */
	private void setMaleSelected() {
		tv_gender_male.setTextColor(getResources().getColor(R.color.selected_gender_text));
		tv_gender_female.setTextColor(getResources().getColor(R.color.font_black));
		tv_gender_male.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_box));
		tv_gender_female.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_box));
		tv_save_user_info.setTag("1");
	}

	private void setFemaleSelected() {
		tv_gender_female.setTextColor(getResources().getColor(R.color.selected_gender_text));
		tv_gender_male.setTextColor(getResources().getColor(R.color.font_black));
		tv_gender_female.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_box));
		tv_gender_male.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_box));
		tv_save_user_info.setTag("0");
	}

	/**
	 * Resets only the visuals; the tag is left alone, and the gender click branches call
	 * setChecked right after to write the new code.
	 */
	private void setUnSelected() {
		tv_gender_male.setTextColor(getResources().getColor(R.color.font_black));
		tv_gender_female.setTextColor(getResources().getColor(R.color.font_black));
		tv_gender_male.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_box));
		tv_gender_female.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_box));
	}

	@Override
	public void onClick(View v) {
		// The chooser popup's buttons also report here, because showChoseIconPop registers this
		// activity as their listener.
		switch (v.getId()) {
			case R.id.iv_act_my_info_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.tv_save_user_info:
				//保存用户信息，仅用户昵称和性别
				saveUserInfo();
				break;
			case R.id.rlv_set_user_icon: //预览
				preview();
				break;
			case R.id.iv_setting_user_icon: //选择图片、拍照
				showChoseIconPop();
				break;
			case R.id.et_set_user_name:
				// The cursor is hidden in init and appears only once the field is tapped, placed
				// after the last character.
				et_set_user_name.setCursorVisible(true);
				//最后一个位置
				et_set_user_name.setSelection(et_set_user_name.getText().length());
				break;
			case R.id.tv_gender_male: //性别男
				setUnSelected();
				setChecked(R.id.tv_gender_male);
				break;
			case R.id.tv_gender_female: ///性别女
				setUnSelected();
				setChecked(R.id.tv_gender_female);
				break;
			case R.id.btn_modify_phone: //修改手机号
				startActivity(ACT_ModifyPhoneNumber.class, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.btn_exit: //退出登录
				showExitDialog();
				break;
			case R.id.btn_item1: //拍摄图片
				// On API M and above, missing permissions trigger a request with code 0. The popup
				// then stays open until onRequestPermissionsResult repeats the same
				// dismiss-and-capture steps.
				if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) { // 6.0才用动态权限
					// 当 前 没 有 申 请 权 限 ， 则 申 请 权 限
					if (ContextCompat.checkSelfPermission(ACT_MyInfo.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ACT_MyInfo.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(ACT_MyInfo.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA_TAKE);
					} else {
						dissmissPop();
						// A new output file is chosen for each capture and kept in takeImageUri
						// for onActivityResult.
						takeImageUri = Uri.fromFile(ImageUtils.getOutputFile(this));
						YLog.e(this, "拍照onClick--takeImageUri--" + takeImageUri);
						ImageUtils.takeImage(this, takeImageUri);
					}
				} else { // 6.0以下不用动态权限
					dissmissPop();
					takeImageUri = Uri.fromFile(ImageUtils.getOutputFile(this));
					ImageUtils.takeImage(this, takeImageUri);
				}

				break;
			case R.id.btn_item2: // 从相册选择图片
				if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) { // 6.0才用动态权限
					// 当 前 没 有 申 请 权 限 ， 则 申 请 权 限
					if (ContextCompat.checkSelfPermission(ACT_MyInfo.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(ACT_MyInfo.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA_PICK);
					} else {
						dissmissPop();
						ImageUtils.pickImage(ACT_MyInfo.this);
					}
				} else { // 6.0以下不用动态权限
					dissmissPop();
					ImageUtils.pickImage(ACT_MyInfo.this);
				}

				break;
			case R.id.btn_cancel_select: //取消
				dissmissPop();
				break;
		}
	}

	/**
	 * 退出登录dialog
	 */
	private void showExitDialog() {
		// The dialog is built on the first request and reused afterwards.
		if (simpleDialog == null) {
			simpleDialog = SimpleDialog.builder(this, "你确定要退出登录？", "取消", "确定", new YiBaseDialog.OnButtonClickListener2() {
				@Override
				public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType btnType) {
					dialog.dismiss();
					if (btnType == YiBaseDialog.BtnType.RIGHT) { //点击确定
						exitLogin();
					}
				}
			});
		}
		simpleDialog.show();
	}

	/**
	 * 确定退出,清除token,跳转至登录界面
	 */
	private void exitLogin() {
		// Clearing the token and the login flag before starting the login screen means no
		// signed-in state is left behind; finish then removes this screen from the back stack.
		spUtil.setToken("");
		spUtil.putBoolean("isLogin", false);
		startActivity(ACT_Login.class, ANIM_TYPE.LEFT_IN);
		finish();
	}

	/**
	 * 保存用户信息，仅昵称和性别两个属性
	 */
	private void saveUserInfo() {
		// The name is trimmed, and an empty result is rejected before any request is sent.
		final String userName = et_set_user_name.getEditableText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showToastShort("昵称不能为空!");
			return;
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.water.example/mobile/member/modifyMemberInfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JsonResultBean bean = GsonUtil.fromJson(result, JsonResultBean.class);
				// On success both values go to preferences, so init restores them next time;
				// gender is stored as the tag string, which is "" if none was chosen.
				if (bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					SpUtil.getInstance(mContext).putString("nickname", userName);
					SpUtil.getInstance(mContext).putString("gender", tv_save_user_info.getTag() + "");
					showToastShort("保存成功!");
					// 延迟1秒后关闭界面
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish(ANIM_TYPE.RIGHT_OUT);
						}
					}, 1000);
				} else {
					showToastShort("保存失败!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToastLong("网络异常，保存失败!");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as form parameters; appending "" to the tag gives "0", "1" or "".
				Map<String, String> map = new HashMap<>();
				map.put("token", spUtil.getToken());
				map.put("nickname", userName);
				map.put("sex", tv_save_user_info.getTag() + "");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 设置用户性别选中状态
	 *
	 * @param id
	 */
	private void setChecked(int id) {
		switch (id) {
			case R.id.tv_gender_male: //男
				setMaleSelected();
				break;
			case R.id.tv_gender_female: //女
				setFemaleSelected();
				break;
		}
	}

	/**
	 * 功能描述: 大图预览
	 */
	private void preview() {

		// The avatar's on-screen rectangle becomes PhotoView's starting rect, so animaFrom grows
		// the preview out of the avatar; mInfo keeps that geometry for animaTo to shrink back
		// into.
		int[] location = new int[2];
		rlv_set_use_icon.getLocationOnScreen(location);
		// 图片的绝对大小
		RectF rectF = new RectF(location[0], location[1], location[0] + rlv_set_use_icon.getWidth(), location[1]
				+ rlv_set_use_icon.getHeight());
		mPhotoView.setImgRect(rectF);
		mInfo = mPhotoView.getInfo();
		// After any successful crop, the preview shows the cropped bitmap rather than the one
		// loaded at startup.
		if (isFirstIn) {    // 第一次放大预览，从上一次的界面上截取图片
			if (initialBitmap != null) {
				mPhotoView.setImageBitmap(initialBitmap);
			} else {
				mPhotoView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.head_portrait));
			}
		} else {    // 放大预览过程中本地截取过图片，直接放大截取后得图片
			mPhotoView.setImageBitmap(clippedBitmap);
		}
		mBg.startAnimation(in);
		mParent.setVisibility(View.VISIBLE);

		mPhotoView.animaFrom(mInfo);
		mPhotoView.enable();
		// Tapping the enlarged image fades the background and hides the overlay once the shrink
		// animation ends.
		mPhotoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBg.startAnimation(out);
				mPhotoView.animaTo(mInfo, new Runnable() {
					@Override
					public void run() {
						mParent.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * 加载拍照、相册返回的图片data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crop intent is prepared on every call but is started only by the gallery and camera
		// branches.
		super.onActivityResult(requestCode, resultCode, data);
		//裁剪Activity
		Intent clipIntent = new Intent(this, ACT_ClipImage.class);
		clipIntent.putExtra(WIDGET_W, AndroidUtil.dip2px(this, 120));
		clipIntent.putExtra(WIDGET_H, AndroidUtil.dip2px(this, 120));

		if (requestCode == ImageUtils.REQUEST_PICK && resultCode == RESULT_OK) { // 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				clipIntent.putExtra("image_path", ImageUtils.getImageAbsolutePath(this, uri));
				// Request code 1 launches the crop; its reply is recognised by the third branch
				// through IMAGE_RESULT_CODE, not through this code.
				startActivityForResult(clipIntent, 1);
			}
		} else if (requestCode == ImageUtils.REQUEST_TAKE && resultCode == RESULT_OK) { // 拍照返回
			String imageAbsolutePath = ImageUtils.getImageAbsolutePath(this, takeImageUri);
			YLog.e(this, "imageAbsolutePath: " + imageAbsolutePath);
			YLog.e(this, "takeImageUri: " + takeImageUri);
			clipIntent.putExtra("image_path",
					imageAbsolutePath);
			startActivityForResult(clipIntent, 1);
		} else if (IMAGE_RESULT_CODE == resultCode && data != null) { // 获取本地剪切的图片
			dissmissPop();
			byte[] bytes = data.getByteArrayExtra("bitmap_data"); // 裁剪后的图片
			if (bytes != null && bytes.length > 0) {
				clippedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// 设置预览图片
				isFirstIn = false;
				rlv_set_use_icon.setImageBitmap(clippedBitmap);
				// 上传至阿里云服务器
				String userId = spUtil.getUserId();
				String currentTimeStr = System.currentTimeMillis() + "";
				// userId needs at least five characters or substring throws. For example, userId
				// "1234567" with millis 42 gives "header/pic1234542.png".
				String objectKey = "header/pic" + userId.substring(0, 5) + currentTimeStr + ".png";
				YLog.e(this, "上传图片objectKey：" + objectKey);
				asyncPutImage(objectKey, bytes);
			}

		}
	}

	/**
	 * Deletes synchronously. Client or service errors are only printed, so the old object can
	 * remain while the new path is still saved.
	 */
	private void deleteUploadedImage(String objectKey) {

		// 创建删除对象
		DeleteObjectRequest delete = new DeleteObjectRequest(bucket, objectKey);
		// 删除Object
		DeleteObjectResult deleteResult = null;
		try {
			deleteResult = oss.deleteObject(delete);
			int statusCode = deleteResult.getStatusCode();
			YLog.d(this, "删除结果statusCode:" + statusCode);
		} catch (ClientException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}

	}

	// 根据endpoint初始化OSS对象
	public void initOSS(String endpoint, final String bucket) {
		// Credentials come from STSGetter pointed at the token endpoint. Connection and socket
		// timeouts are 15 s, with at most 5 parallel requests and 2 retries per failure.
		OSSCredentialProvider credentialProvider = new STSGetter("https://api.water.example/mobile/member/getOssToken", this);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
	}

	// 异步OSS上传
	public void asyncPutImage(final String objectKey, byte[] bytes) {
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, bytes);
		// Success removes the previous avatar object and then reports the new path to the server;
		// failure only logs, leaving the stored URL unchanged.
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				//删除服务器中已上传的图片
				String upLoadedIconUrl = spUtil.getString("user_icon_url", "");
				if (!TextUtils.isEmpty(upLoadedIconUrl)) {
					// Stored URLs have the form "/header/pic…png", so the last "h" is the one
					// starting "header". For example, "/header/pic1234542.png" gives index 1 and
					// the key "header/pic1234542.png". This relies on no later "h", which the
					// digits and ".png" satisfy.
					int startIndex = upLoadedIconUrl.lastIndexOf("h");
					String upLoadedObjectKey = upLoadedIconUrl.substring(startIndex);
					deleteUploadedImage(upLoadedObjectKey);
				}
				// The leading slash matches the format init appends to the cache host prefix and
				// the format the delete step strips.
				userIconUrl = "/" + objectKey;
				saveUserIcon(userIconUrl);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion,
			                      ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

	/**
	 * Preferences record the new avatar path only after the server reports "HANDLE_SUCCESS".
	 */
	private void saveUserIcon(final String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.water.example/mobile/member/modifyMemberInfo", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				JsonResultBean bean = GsonUtil.fromJson(result, JsonResultBean.class);
				if (bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
					showToastShort("上传图片成功!");
					spUtil.putString("user_icon_url", url);
				} else {
					showToastShort("上传图片失败!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToastShort("网络异常，上传图片失败!");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("token", spUtil.getToken());
				map.put("photoUrl", url);
				return map;
			}
		};
		mQueue.add(stringRequest);

	}

	/**
	 * Safe to call when no popup was ever created or when it is already closed.
	 */
	private void dissmissPop() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

	/**
	 * 选择用户头像popWindow
	 */
	private void showChoseIconPop() {
		// A fresh layout and PopupWindow are created on each call, replacing the previous
		// popWindow reference.
		View contentView = getLayoutInflater().inflate(R.layout.pop_chose_user_icon, null);
		Button btn_tack_photo = (Button) contentView.findViewById(R.id.btn_item1);
		Button btn_select_picture = (Button) contentView.findViewById(R.id.btn_item2);
		Button btn_cancel_select = (Button) contentView.findViewById(R.id.btn_cancel_select);
		//监听事件
		btn_tack_photo.setOnClickListener(this);
		btn_select_picture.setOnClickListener(this);
		btn_cancel_select.setOnClickListener(this);

		//创建并显示popWindow
		popWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(mContext, 260), true);

		popWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		popWindow.setAnimationStyle(R.style.style_pop_anim);
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Dims the window to half opacity while the chooser is shown; the dismiss listener
		// restores full opacity.
		DisplayUtils.setBackgroundAlpha(mContext, 0.5f);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				DisplayUtils.setBackgroundAlpha(mContext, 1.0f);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the phone number from preferences, for example after returning from
		// ACT_ModifyPhoneNumber.
		tv_phone_number.setText(SpUtil.getInstance(mContext).getString("phone", ""));
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA_TAKE:
				// Both grants are required, in the same order as the request array: camera first,
				// then storage.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					// 返回结果0，允许权限
					dissmissPop();
					takeImageUri = Uri.fromFile(ImageUtils.getOutputFile(this));
					ImageUtils.takeImage(this, takeImageUri);
				} else {
					showToastShort("相机权限被拒绝了，请先开启权限否则无法拍照!");
				}
				// The capture case returns here and skips the super call below; the pick case
				// breaks and reaches it.
				return;
			case MY_PERMISSIONS_REQUEST_CAMERA_PICK:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 返回结果0，允许权限
					dissmissPop();
					ImageUtils.pickImage(this);
				} else {
					showToastShort("读取SD卡权限被拒绝了，请先开启权限否则无法从相册获取照片!");
				}
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// While the preview is open, Back closes it with the shrink animation instead of leaving
		// the screen.
		if (mParent.getVisibility() == View.VISIBLE) {
			mBg.startAnimation(out);
			mPhotoView.animaTo(mInfo, new Runnable() {
				@Override
				public void run() {
					mParent.setVisibility(View.GONE);
				}
			});
		} else {
			super.onBackPressed();
		}
	}

}
