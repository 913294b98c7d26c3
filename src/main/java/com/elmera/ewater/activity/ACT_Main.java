/*
 * The main screen of the app: it wires up the home buttons and a side drawer, and sends each tap
 * either to the login screen or to a feature screen, based on a stored "isLogin" flag. On Android
 * M and later, camera and location permissions are requested at runtime, and granted requests
 * resume in onRequestPermissionsResult. init queues two GET requests. One fills centerBean, which
 * decides the equipment entry; the other compares the server version code with the installed one
 * and may show an update dialog that starts UpdateApkService. Opening the drawer unbinds the
 * content click listeners and closing it rebinds them, while pressing back twice within 2000 ms
 * exits the process.
 */
package com.elmera.ewater.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AppVersionBean;
import com.elmera.ewater.bean.UserCenterBean;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.service.UpdateApkService;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.StringUtil;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;
import com.zf.myzxing.CaptureActivity;

import java.util.List;

/*
 * 描述：主页面，可按返回键退出。
 */
public class ACT_Main extends YiActivity implements View.OnClickListener,
		DrawerLayout.DrawerListener {

	private DrawerLayout mDrawerLayout;
	private ImageView iv_user;
	private LinearLayout ll_search_water_machine;
	private LinearLayout ll_recharge;
	private LinearLayout ll_mall;
	private ImageView iv_water_mall;
	private ImageView iv_recharge;
	private ImageView iv_scan_for_water;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstClick;
	/**
	 * Reported back through onActivityResult; it shares the value 1 with
	 * MY_PERMISSIONS_REQUEST_CAMERA without clashing, because permission results arrive through a
	 * separate callback.
	 */
	private static final int REQ_SCANNING = 1;
	/**
	 * Stays null until getMyDatas gets a HANDLE_SUCCESS answer; the equipment click depends on it.
	 */
	private UserCenterBean.CenterBean centerBean;
	private RelativeLayout rl_to_my_equipment;
	/**
	 * The installed version code, compared against the server's versionCode in checkVersion.
	 */
	private int nowVersion;

	@Override
	protected int getLayoutId() {
		return R.layout.act_main;
	}

	@Override
	public void init() {

		/*
		 * 版本更新检测
		 */
		nowVersion = AndroidUtil.getCurrentAppVersionCode(this);
		// nowVersion is set before the request is queued, so the asynchronous response always
		// compares against it.
		checkVersion();

		// Dark status bar mode matches the closed-drawer state; onDrawerOpened switches it off and
		// onDrawerClosed restores it.
		DisplayUtils.setStatusBarDarkMode(true, ACT_Main.this);
		DisplayUtils.setStatusBarDarkIcon(getWindow(), true);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		ll_search_water_machine = (LinearLayout) findViewById(R.id.ll_search_water_machine);
		ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
		ll_mall = (LinearLayout) findViewById(R.id.ll_mall);
		iv_water_mall = (ImageView) findViewById(R.id.iv_water_mall);
		iv_recharge = (ImageView) findViewById(R.id.iv_recharge);
		iv_scan_for_water = (ImageView) findViewById(R.id.iv_scan_for_water);
		rl_to_my_equipment = (RelativeLayout) findViewById(R.id.rl_to_my_equipment);

		// Each content listener set here is also cleared in onDrawerOpened and set again in
		// onDrawerClosed, so a new clickable view must be added in all three places.
		rl_to_my_equipment.setOnClickListener(this);
		iv_scan_for_water.setOnClickListener(this);
		iv_user.setOnClickListener(this);
		iv_water_mall.setOnClickListener(this);
		iv_recharge.setOnClickListener(this);
		ll_search_water_machine.setOnClickListener(this);
		ll_recharge.setOnClickListener(this);
		ll_mall.setOnClickListener(this);
		mDrawerLayout.setDrawerListener(this);
		getMyDatas();


	}

	@Override
	public void onClick(View v) {
		// The login flag is read on every click, so a login finished elsewhere takes effect
		// without recreating this screen.
		SpUtil sp = SpUtil.getInstance(ACT_Main.this);
		final boolean isLogin = sp.getBoolean("isLogin", false);
		YLog.e(this, isLogin);

		switch (v.getId()) {
		case R.id.iv_user:
			if (isLogin) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			} else {
				Intent intent = new Intent(ACT_Main.this, ACT_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_left_in,R.anim.none);
			}
			break;
		case R.id.iv_scan_for_water:
			if (isLogin) {
				// Below M, permissions are granted at install, so the scanner opens directly.
				if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
					int hasCameraPermission = ContextCompat.checkSelfPermission(ACT_Main.this,
							Manifest.permission.CAMERA);
					if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
						// The answer comes to onRequestPermissionsResult, which calls scanForWater
						// on grant.
						ActivityCompat.requestPermissions(ACT_Main.this,
								new String[] { Manifest.permission.CAMERA },
								MY_PERMISSIONS_REQUEST_CAMERA);
					} else {
						scanForWater();
					}
				} else {
					scanForWater();
				}
			} else {
				Intent intent = new Intent(ACT_Main.this, ACT_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_left_in,R.anim.none);
			}
			break;
		case R.id.rl_to_my_equipment:
			if (isLogin) {
				// A null centerBean means the common-args request has failed or not yet answered,
				// so only a network-error toast is shown.
				if (centerBean != null) {
					// With wpNumber above 0 the user goes to ACT_MyEquipment; with 0 or less, to
					// ACT_EquipmentRelative.
					if (centerBean.wpNumber > 0) {
						Intent intent = new Intent(ACT_Main.this,
								ACT_MyEquipment.class);
						startActivity(intent);
						overridePendingTransition(R.anim.from_right_in,R.anim.none);
					} else {
						Intent intent = new Intent(ACT_Main.this,
								ACT_EquipmentRelative.class);
						startActivity(intent);
						overridePendingTransition(R.anim.from_right_in,R.anim.none);
					}
				} else {
					showToastShort("网络异常");
				}
			} else {
				Intent intent = new Intent(ACT_Main.this, ACT_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_left_in,R.anim.none);
			}

			break;
		case R.id.ll_search_water_machine:
			if (isLogin) {

				// The same runtime-permission pattern as the scanner, here for fine location
				// before searching machines.
				if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
					int hasAccessFine = ContextCompat
							.checkSelfPermission(
									ACT_Main.this,
									Manifest.permission.ACCESS_FINE_LOCATION);
					if (hasAccessFine != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(
								ACT_Main.this,
								new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
								MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
					} else {
						Intent intent = new Intent(ACT_Main.this,
								ACT_SearchWaterMachine.class);
						startActivity(intent);
                        overridePendingTransition(R.anim.from_right_in,R.anim.none);
					}
				} else {
					Intent intent = new Intent(ACT_Main.this,
							ACT_SearchWaterMachine.class);
					startActivity(intent);
                    overridePendingTransition(R.anim.from_right_in,R.anim.none);
				}
			} else {
				Intent intent = new Intent(ACT_Main.this, ACT_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_left_in,R.anim.none);
			}
			break;
		// Both mall views share one branch; the order type is set with putExtra just before the
		// base-class startActivity that opens the mall.
		case R.id.ll_mall:
		case R.id.iv_water_mall:
			if (isLogin) {
				putExtra("orderType", ConstantValue.ORDER_TYPE_MONEY_BUY);
				startActivity(ACT_WaterMall.class, ANIM_TYPE.RIGHT_IN);
			} else {
				Intent intent = new Intent(ACT_Main.this, ACT_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_left_in,R.anim.none);
			}
			break;
		case R.id.ll_recharge:
		case R.id.iv_recharge:
			if (isLogin) {
				Intent intent = new Intent(ACT_Main.this, ACT_Recharge.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_right_in,R.anim.none);
			} else {
				Intent intent = new Intent(ACT_Main.this, ACT_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_left_in,R.anim.none);
			}
			break;
		default:
			break;
		}

	}


	private void getMyDatas() {
		// Sends the stored token as a query parameter; Volley calls back on the main thread, so
		// centerBean is written on the UI thread.
		StringRequest request = new StringRequest(Request.Method.GET,"https://mobile.water-app.example/water-mobile/common/findCommonArgs?token=" + SpUtil.getInstance(mContext).getToken(), new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				UserCenterBean bean = GsonUtil.fromJson(jsonStr, UserCenterBean.class);
				if (bean != null) {
					// Any other result code leaves centerBean as it was, which is null on first
					// load.
					if (bean.result_code.equals("HANDLE_SUCCESS")) {
						centerBean = bean.result_data;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}

	/**
	 * 扫码取水
	 */
	private void scanForWater() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// Uses startActivityForResult so the decoded text comes back under REQ_SCANNING.
		startActivityForResult(openCameraIntent, REQ_SCANNING);
        overridePendingTransition(R.anim.from_right_in,R.anim.none);
	}

	/**
	 * 扫码结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans are ignored; a successful scan's "result" extra is shown as a toast and
		// logged.
		if (requestCode == REQ_SCANNING && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");
			showToastShort(result);
			YLog.e(this, "扫描结果---" + result);
		}
	}

	/**
	 * 点击退出应用事件 点击两次需要在2000毫秒内件才可以成功退出！
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondClick = System.currentTimeMillis();
			// Example: with firstClick 0, a press at 10000 ms differs by 10000 (> 2000), so the
			// hint is shown and firstClick becomes 10000; a press at 11500 differs by 1500 and
			// exits; a press at 12500 would show the hint again.
			if (secondClick - firstClick > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstClick = secondClick;
			} else {
				if (UpdateApkService.notificationManager != null) {
					// 如果退出按钮的时候，通知栏上仍然存在，则将它清除！
					UpdateApkService.notificationManager.cancel(UpdateApkService.NOTIFICATION_ID);
				}
				ACT_Main.this.finish();
				System.exit(0);//退出整个应用程序
			}
			// Consuming the key stops the default back handling from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.epx.action.finishactivity");
		// Registered on each resume so that a finish broadcast sent by another screen can close
		// this one.
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null)
			unregisterReceiver(finishReceiver);
	}

	/**
	 * Listens only for the "com.epx.action.finishactivity" action and finishes this activity when
	 * it arrives.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.epx.action.finishactivity")) {
				ACT_Main.this.finish(); // 触发关闭主页面事件
			}
		}
	};

	@Override
	public void onDrawerClosed(View drawerView) {
		// Restores the dark status bar and rebinds the listeners removed when the drawer opened.
		DisplayUtils.setStatusBarDarkMode(true, ACT_Main.this);
		DisplayUtils.setStatusBarDarkIcon(getWindow(), true);
		iv_scan_for_water.setOnClickListener(this);
		rl_to_my_equipment.setOnClickListener(this);
		iv_water_mall.setOnClickListener(this);
		iv_recharge.setOnClickListener(this);
		ll_search_water_machine.setOnClickListener(this);
		ll_recharge.setOnClickListener(this);
		ll_mall.setOnClickListener(this);
	}

	@Override
	public void onDrawerOpened(View drawerView) {

		// While the drawer is open, content listeners are cleared so taps on the main screen
		// launch nothing; iv_user keeps its listener.
		DisplayUtils.setStatusBarDarkMode(false, ACT_Main.this);
		DisplayUtils.setStatusBarDarkIcon(getWindow(), false);
		iv_scan_for_water.setOnClickListener(null);
		rl_to_my_equipment.setOnClickListener(null);
		iv_water_mall.setOnClickListener(null);
		iv_recharge.setOnClickListener(null);
		ll_search_water_machine.setOnClickListener(null);
		ll_recharge.setOnClickListener(null);
		ll_mall.setOnClickListener(null);
	}

	/**
	 * DrawerListener requires these callbacks; sliding and state changes need no handling here.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			// An empty grantResults array is treated as a denial, just like an explicit refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				scanForWater();
			} else {
				Toast.makeText(ACT_Main.this, "相机权限被拒绝了，请先开启权限否则无法扫描!", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(ACT_Main.this,
						ACT_SearchWaterMachine.class);
				startActivity(intent);
				overridePendingTransition(R.anim.from_right_in,R.anim.none);
			} else {
				Toast.makeText(ACT_Main.this, "定位权限被拒绝了，请先开启权限否则无法正确定位!", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Request codes not handled here go to the base class.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	private static final String TAG = "ACT_Main";

	/**
	 * 请求版本更新
	 */
	public void checkVersion() {
		// The token is read at call time, so it reflects the login state when init runs.
		String token = SpUtil.getInstance(mContext).getToken();
		String url = "https://mobile.water-app.example/water-mobile/ass/findAppVersion?token="
				+ token + "&systemType=android";

		// 日志中不输出 token
		Log.d(TAG, "checkVersion url = " + url.replace("token=" + token, "token=***"));

		StringRequest request = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "checkVersion.. response = " + response);
				// The result code is read from the raw JSON under Constants.resultCode; when it is
				// missing, res stays empty and nothing more happens.
				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String res = "";
				if (code != null) {
					res = (String) code;
				}
				Log.v(TAG, "resultCode = " + res);
				if (!TextUtils.isEmpty(res)) {
					if (res.equals("HANDLE_SUCCESS")) {
						// Only the first AppVersionBean in the returned list is used.
						List<AppVersionBean> datas = JsonUtil.getObjectList(
								response, AppVersionBean.class);
						if (datas != null && datas.size() > 0) {
							versionData = datas.get(0);
							Log.d(TAG, ""+versionData.toString());
							// If parsing fails, vCode stays 0, so no update dialog appears for any
							// positive installed version.
							int vCode = 0;
							try {
								vCode = Integer
										.parseInt(versionData.versionCode);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Example: with nowVersion 12, a server versionCode of "13" shows the
							// dialog, while "12" or "11" does nothing.
							if (nowVersion < vCode) {
								// updateContent is passed to StringUtil.splitAndLineBreak with ";"
								// as the separator, and the result becomes the dialog body.
								String content = StringUtil.splitAndLineBreak(
										versionData.updateContent, ";");
								// The dialog is rebuilt on every check that finds a newer version,
								// replacing any earlier instance.
								initResultYesDialog(content);
								resultYesDialog.show();
							}
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "checkVersion error = " + error);
			}
		});
		mQueue.add(request);
	}

	/**
	 * These request codes tell the camera and location results apart in
	 * onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1,
			MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
	/**
	 * Kept so the dialog's update button can read updateUrl after the response handler has
	 * returned.
	 */
	private AppVersionBean versionData;

	private SimpleDialog resultYesDialog;
	/**
	 * The left button ("暂不更新") only dismisses the dialog; the right button ("立即更新") first starts
	 * UpdateApkService with versionData.updateUrl as the "updateUrl" extra, then dismisses.
	 */
	private void initResultYesDialog(String content) {
		resultYesDialog = SimpleDialog.builder(ACT_Main.this, "新版本特性", content,
				"暂不更新", "立即更新", new YiBaseDialog.OnButtonClickListener2() {

					@Override
					public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
						if (type == YiBaseDialog.BtnType.LEFT) {
							resultYesDialog.dismiss();
						} else if (type == YiBaseDialog.BtnType.RIGHT) {
							Intent intent = new Intent(ACT_Main.this,
									UpdateApkService.class);
							intent.putExtra("updateUrl", versionData.updateUrl);
							startService(intent);
							resultYesDialog.dismiss();
						}
					}
				});
		resultYesDialog.setContentGravity(Gravity.LEFT);
		// The 15 dp padding is converted to pixels for the current screen and applied on all four
		// sides of the left-aligned content.
		int padding = DisplayUtils.dip2px(ACT_Main.this, 15);
		resultYesDialog.setContentPadding(padding, padding, padding, padding);
	}
}
