/*
 * Lets the user pick an address from an AMap map and returns it to the calling activity. The
 * device is located once, and that fix sets the city, the saved coordinates and the first nearby
 * POI search. Each later camera move away from the located point runs a new search around the map
 * centre. Results fill a paged list that shares its order with poisList. Choosing an item, or
 * getting an answer from ACT_SearchAddress, ends the activity with RESULT_CODE_ADDRESS and three
 * string extras: region, title and detail.
 */
package com.elmera.ewater.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView.IXListViewListener;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择地址---地图
 */
public class ACT_SelectAddress extends Activity implements LocationSource, AMapLocationListener, OnClickListener, OnPoiSearchListener, IXListViewListener, OnItemClickListener {

	private ImageView backImageView, img_marker;
	private MapView mapView;
	private AMap aMap;
	private EditText et_search_address;// 搜索地址
	private PullToRefreshSwipeMenuListView lv_searched_address;
	private RelativeLayout rl_search_refresh;
	private ImageView iv_search_refreshing;
	private TextView noDataView;
	private ImageView iv_check_network,icon_location;// 检查网络

	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	private String currentCity;
	/**
	 * Set only by the first successful fix. The camera-change check and the location icon both
	 * rely on it, so it stays null until a fix arrives.
	 */
	private LatLng latLng;// 当前地点（点击回退图标后需要使用）
	/**
	 * Stays true until the first successful fix and is never set back to true. Pausing and
	 * resuming the activity therefore never repeats the first search or resaves the location.
	 */
	private boolean once = true;
	/**
	 * Kept in step with poisList; convert compares each item against poisList's first element to
	 * pick the highlighted style.
	 */
	private QuickAdapter<PoiItem> quickAdapter;

	/* ********** poi查询 ********** */
	private Query query;// Poi查询条件类
	/**
	 * Holds the last accepted result; onLoadMore reads its page count to decide whether another
	 * page exists.
	 */
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;
	/**
	 * Reset to 0 by searchAround and raised by onLoadMore, so it always refers to a page of the
	 * current query.
	 */
	private int currentPage = 0;// 当前页面 默认从0开始，代表第一页
	/**
	 * Same order as the adapter's data; onItemClick indexes it directly after subtracting header
	 * views.
	 */
	private List<PoiItem> poisList = new ArrayList<PoiItem>();

	private Handler mHandler;

	/**
	 * Request code used when starting ACT_SearchAddress.
	 */
	public static final int QUE_SELECT_ADDRESS = 9127;
	/**
	 * Result code this activity sets for its own caller, whether the address came from the list or
	 * from ACT_SearchAddress.
	 */
	public static final int RESULT_CODE_ADDRESS = 9128;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersionStatus();// 沉浸式状态栏
		setContentView(R.layout.act_select_address);

		mapView = (MapView) findViewById(R.id.map_select_address);
		// The map view gets the saved state here and later gets the matching lifecycle calls in
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// Must follow mapView.onCreate because init calls getMap and configures the map.
		init();

	}

	/* ****** 初始化view ****** */
	private void init() {

		backImageView = (ImageView) findViewById(R.id.iv_act_select_address_back);
		et_search_address = (EditText) findViewById(R.id.et_search_address);
		lv_searched_address = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_searched_address);
		rl_search_refresh = (RelativeLayout) findViewById(R.id.rl_search_refresh);
		iv_search_refreshing = (ImageView) findViewById(R.id.iv_search_refreshing);
		noDataView = (TextView) findViewById(R.id.tv_search_no_data);
		iv_check_network = (ImageView) findViewById(R.id.iv_check_network);
		icon_location = (ImageView) findViewById(R.id.icon_location);
		img_marker = (ImageView) findViewById(R.id.img_marker);

		iv_check_network.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		et_search_address.setOnClickListener(this);
		icon_location.setOnClickListener(this);

		// 设置上拉刷新
		lv_searched_address.setPullRefreshEnable(true);
		// Load-more stays on here; onPoiSearched later turns it off when a page has three items or
		// fewer.
		lv_searched_address.setPullLoadEnable(true);
		lv_searched_address.setAutoLoadEnable(true);
		lv_searched_address.setXListViewListener(this);
		lv_searched_address.setOnItemClickListener(this);
		lv_searched_address.getFooterView()
				.setFooterBackgroundColor(getResources().getColor(R.color.line_common))
				.setTextColor(getResources().getColor(R.color.black));
		mHandler = new Handler();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		// Stores the current time, formatted like "05-14 09:30", as the refresh label before the
		// list shows it.
		RefreshTime.setRefreshTime(ACT_SelectAddress.this, df.format(new Date()));
		lv_searched_address.setRefreshTime(RefreshTime.getRefreshTime(ACT_SelectAddress.this));

		// 初始化adapter
		quickAdapter = new QuickAdapter<PoiItem>(ACT_SelectAddress.this, R.layout.item_searched_address) {
			// Gives the item equal to poisList's first element the location_1 icon and the title
			// colour, and gives every other item the plain icon with black and light-grey text.
			@SuppressLint("NewApi")
			@Override
			protected void convert(BaseAdapterHelper helper, PoiItem item) {

				if (item.equals(ACT_SelectAddress.this.poisList.get(0))) {

					helper.setImageDrawable(R.id.iv_searched_address, getApplicationContext().getResources().getDrawable(R.drawable.location_1));
					helper.setText(R.id.tv_address_name, item.getTitle());
					helper.setTextColor(R.id.tv_address_name, getApplicationContext().getResources().getColor(R.color.backgroud_title));
					helper.setText(R.id.tv_address_location, item.getSnippet());
					helper.setTextColor(R.id.tv_address_location, getApplicationContext().getResources().getColor(R.color.backgroud_title));
				} else {

					helper.setImageDrawable(R.id.iv_searched_address, getApplicationContext().getResources().getDrawable(R.drawable.location));
					helper.setText(R.id.tv_address_name, item.getTitle());
					helper.setTextColor(R.id.tv_address_name, getApplicationContext().getResources().getColor(R.color.black));
					helper.setText(R.id.tv_address_location, item.getSnippet());
					helper.setTextColor(R.id.tv_address_location, getApplicationContext().getResources().getColor(R.color.font_gray_light));
				}
			}

		};

		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// setUpMap runs again in onResume because onPause clears aMap.
		setUpMap(aMap);

	}

	/**
	 * The accuracy circle is hidden by using fully transparent stroke and fill colours and a zero
	 * stroke width. Registering this activity as the location source and enabling the location
	 * layer lets the map start location through activate.
	 */
	private void setUpMap(AMap aMap) {

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.takeout_ic_map_location));
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.strokeWidth(0f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位。默认是false。
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次且将视角移动到地图中心点。

	}

	/**
	 * 动画效果
	 */
	private void doTranslateAnimation() {

		AccelerateInterpolator ai = new AccelerateInterpolator();
		DecelerateInterpolator di = new DecelerateInterpolator();

		final ObjectAnimator upAnimator = ObjectAnimator.ofFloat(img_marker, "translationY",
				0.0f, -10.0f, -30.0f, -50.0f);
		upAnimator.setInterpolator(di);
		upAnimator.setDuration(200);
		upAnimator.start();
		final ObjectAnimator downAnimator = ObjectAnimator.ofFloat(img_marker, "translationY",
				-50.0f, -30.0f, -10.0f, 0.0f);
		downAnimator.setInterpolator(ai);
		downAnimator.setRepeatCount(0);
		downAnimator.setDuration(50);
		// The drop is started only from the rise's end callback, so the two animators run one
		// after the other and never overlap.
		upAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				downAnimator.start();

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * 搜索指定点周边的POI
	 */
	private void searchAround(LatLng latLng) {

		// The spinner replaces the list until onPoiSearched calls stopRefresh.
		startRefresh();

		// Each area search starts from an empty list at the first page. Only next-page results
		// are appended to existing ones.
		if (poisList.size() > 0) {
			poisList.clear();
			quickAdapter.clear();
		}

		query = new PoiSearch.Query("", "", currentCity);// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串表示全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		// Paging restarts for the new area so that onLoadMore counts pages of this query only.
		currentPage = 0;
		query.setPageNum(currentPage);// 设置查询页码

		if (latLng != null) {

			LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
			// A new PoiSearch is made for each area. onPoiSearched drops any result whose query
			// does not equal the query field, which this method has just replaced.
			poiSearch = new PoiSearch(ACT_SelectAddress.this, query);
			poiSearch.setOnPoiSearchListener(ACT_SelectAddress.this);
			poiSearch.setBound(new SearchBound(latLonPoint, 2000, true));// 设置搜索区域为以中心点的半径范围内
			poiSearch.searchPOIAsyn();// 异步搜索

		}
	}

	/**
	 * 开始刷新
	 */
	private void startRefresh() {

		lv_searched_address.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		iv_check_network.setVisibility(View.GONE);
		rl_search_refresh.setVisibility(View.VISIBLE);

		Animation rotateAnimation = AnimationUtils
				.loadAnimation(ACT_SelectAddress.this, R.anim.loading_dialog_anim);
		iv_search_refreshing.startAnimation(rotateAnimation);

	}

	/**
	 * 停止刷新
	 */
	private void stopRefresh() {
		iv_search_refreshing.clearAnimation();
		rl_search_refresh.setVisibility(View.GONE);
		lv_searched_address.setVisibility(View.VISIBLE);
	}

	@SuppressLint("InlinedApi")
	private void setImmersionStatus() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {

		mListener = listener;
		if (mLocationClient == null) {

			mLocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mLocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			// 开始定位
			mLocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {

		mListener = null;
		if (mLocationClient != null) {

			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	/**
	 * 当定位位置发生改变时
	 * 
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {

				if (once) {

					// 显示系统小蓝点
					mListener.onLocationChanged(amapLocation);

					currentCity = amapLocation.getCity();
					latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

					// Coordinates are saved as decimal strings; onResume and the location icon
					// parse them back with Double.parseDouble.
					SpUtil.getInstance(ACT_SelectAddress.this).putString("last_latitude", amapLocation.getLatitude() + "");
					SpUtil.getInstance(ACT_SelectAddress.this).putString("last_longitude", amapLocation.getLongitude() + "");
					SpUtil.getInstance(ACT_SelectAddress.this).putString("current_city", currentCity);

					// The first fix sets zoom level 14, the same level onResume and the location
					// icon use.
					CameraUpdate update = CameraUpdateFactory.zoomTo(14);
					aMap.moveCamera(update);

					YLog.e(ACT_SelectAddress.this, "定位成功，搜索一次");
					// The first search runs only after currentCity and latLng are set, since the
					// query uses the city and the bound uses the point.
					searchAround(latLng);
					once = false;
				}
				YLog.e(ACT_SelectAddress.this, "定位成功：" + amapLocation.getLongitude() + "," + amapLocation.getLatitude());

				// 地图界面移动时触发
				aMap.setOnCameraChangeListener(new OnCameraChangeListener() {

					@Override
					public void onCameraChangeFinish(CameraPosition position) {

						double targetLat = position.target.latitude;
						double targetLong = position.target.longitude;

						// The reference is always the first located point and not the previous
						// camera target, so each stop away from that point searches again.
						double latitude = latLng.latitude;
						double longitude = latLng.longitude;

						// Both positions are compared as text padded with zeros and cut to a fixed
						// length, so a camera move counts only if it changes these leading
						// characters. For example, latitude 31.230416 becomes "31.2304", 31.23
						// becomes "31.2300" and longitude 121.473701 becomes "121.4737". Moving
						// back onto the located point starts no search.
						String tmpTargetLat = (String.valueOf(targetLat) + "0000000").substring(0, 7);
						String tmpTargetLong = (String.valueOf(targetLong) + "00000000").substring(0, 8);

						String tmpLat = (String.valueOf(latitude) + "0000000").substring(0, 7);
						String tmpLong = (String.valueOf(longitude) + "00000000").substring(0, 8);
						YLog.deBug = false;
						YLog.e(this, "onCameraChangeFinish--" + tmpLat);
						YLog.e(this, "onCameraChangeFinish--" + tmpTargetLat);
						YLog.e(this, "onCameraChangeFinish--" + tmpLong);
						YLog.e(this, "onCameraChangeFinish--" + tmpTargetLong);
						// A change in either coordinate is enough. The search centres on the
						// camera target, not on the device location.
						if (!tmpTargetLat.equals(tmpLat) || !tmpTargetLong.equals(tmpLong)) {

							YLog.e(this, "onCameraChangeFinish，搜索一次");
							doTranslateAnimation();// 页面改变弹跳动画
							searchAround(position.target);
						}
					}

					@Override
					public void onCameraChange(CameraPosition position) {
						
					}
				});
				
				
			} else {

				// 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				YLog.e(ACT_SelectAddress.this, errText);

				// The location error path reuses the list's empty-state views to point the user to
				// the settings screen.
				lv_searched_address.stopLoadMore();
				lv_searched_address.setVisibility(View.GONE);
				noDataView.setText("世界上最遥远的距离就是没网，检查设置");
				iv_check_network.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

		aMap = mapView.getMap();
		setUpMap(aMap);
		// 移动到上次定位的经纬度
		String latitude = SpUtil.getInstance(this).getString("last_latitude", "");
		String longitude = SpUtil.getInstance(this).getString("last_longitude", "");

		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {

			LatLng ll = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(ll));

			mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(14));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

		deactivate();
		aMap = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_check_network:

			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
			overridePendingTransition(R.anim.from_right_in, R.anim.none);

			break;

		case R.id.iv_act_select_address_back:
			finish();
			overridePendingTransition(R.anim.none, R.anim.from_right_out);
			break;

		case R.id.et_search_address:

			// With input type TYPE_NULL the field raises no keyboard, and the tap only opens
			// ACT_SearchAddress for a result.
			et_search_address.setInputType(InputType.TYPE_NULL);

			Intent actIntent = new Intent(ACT_SelectAddress.this, ACT_SearchAddress.class);
			startActivityForResult(actIntent, QUE_SELECT_ADDRESS);
			overridePendingTransition(R.anim.from_right_in, R.anim.none);

			break;

		case R.id.icon_location:

			// Returns to the first fix when there is one. Otherwise it falls back to the saved
			// coordinates, and with neither the camera does not move.
			if (latLng != null) {
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

				aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				
			} else {
				
				String latitude = SpUtil.getInstance(this).getString("last_latitude", "");
				String longitude = SpUtil.getInstance(this).getString("last_longitude", "");
				if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
					LatLng ll = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				}
				
			}
			
			
			break;
		}
	}

	/**
	 * 获取搜索页返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// ACT_SearchAddress answers with its RESULT_CODE_ADDRESS. The chosen address
		// is handed on to this activity's caller under RESULT_CODE_ADDRESS, with the same three
		// keys as onItemClick.
		if (resultCode == ACT_SearchAddress.RESULT_CODE_ADDRESS && data != null) {
			// 地址数据搜索返回数据entity
			Bundle extras = data.getExtras();
			Intent intent = new Intent();
			intent.putExtra("addrRegion", extras.getString("addrRegion"));
			intent.putExtra("selected_address", extras.getString("selected_address"));
			intent.putExtra("address_detail", extras.getString("address_detail"));
			setResult(RESULT_CODE_ADDRESS, intent);

			// Finishing here returns the chosen address straight to this activity's caller without
			// showing the list again.
			finish();
		}
	}

	/* ********** poi查询 start ********** */

	/**
	 * 周边POI搜索的返回结果
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		stopRefresh();
		if (rCode == 0) {

			if (result != null && result.getQuery() != null && result.getQuery().equals(query)) {

				// 获取结果
				poiResult = result;

				ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据

				if (poiItems != null && poiItems.size() > 0) {
					// The list and the adapter are appended together so their indexes stay
					// aligned. New areas start empty because searchAround cleared both.
					poisList.addAll(poiItems);
					quickAdapter.addAll(poiItems);
					lv_searched_address.setAdapter(quickAdapter);
					quickAdapter.notifyDataSetChanged();

					// 停止加载更多
					lv_searched_address.stopLoadMore();

					// A page with three items or fewer switches load-more off, and a larger page
					// switches it on. For example, a page of 2 items disables it and a full page
					// of 10 enables it.
					if (poiItems.size() <= 3) {
						lv_searched_address.setPullLoadEnable(false);
					} else {
						lv_searched_address.setPullLoadEnable(true);
					}

				} else {
					// An empty page, including one fetched by load-more, hides the whole list and
					// shows the not-found text.
					lv_searched_address.setVisibility(View.GONE);
					noDataView.setText("未找到相关地址");
					noDataView.setVisibility(View.VISIBLE);
				}

			}
		} else {
			// Any result code other than 0 ends the footer's loading state and shows a network
			// error toast.
			lv_searched_address.stopLoadMore();
			ToastUtil.showToast("网络异常", Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_searched_address.stopRefresh();
			}
		}, 2000);

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {

		if (query != null && poiSearch != null && poiResult != null) {
			// 如果当前的页面小于总页码，则加载下一页
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查询页码
				poiSearch.searchPOIAsyn();// 异步搜索
			} else {
				lv_searched_address.stopLoadMore();
				Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Item Click 搜索
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 减去头部视图数量得到数据下标
		int index = position - lv_searched_address.getHeaderViewsCount();
		// The city name and district name are joined without a separator.
		String addrRegion = poisList.get(index).getCityName() + poisList.get(index).getAdName();

		String addrStreet = poisList.get(index).getSnippet();

		Intent intent = new Intent();
		intent.putExtra("selected_address", poisList.get(index).getTitle());
		intent.putExtra("address_detail", addrStreet);
		intent.putExtra("addrRegion", addrRegion);
		setResult(RESULT_CODE_ADDRESS, intent);

		// The slide-out transition is applied after finish, the same pairing used by the back
		// icon.
		finish();
		overridePendingTransition(R.anim.none, R.anim.from_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.none, R.anim.from_right_out);
	}

	/* ********** poi查询 end ********** */

}
