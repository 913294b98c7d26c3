/*
 * Shows the device's current position on an AMap map by making this activity the map's own
 * location source. init registers the activity as the LocationSource and enables the my-location
 * layer, and the map then calls activate. activate builds and starts one high-accuracy
 * AMapLocationClient with this activity as its listener. Each successful fix is forwarded to the
 * map's OnLocationChangedListener. deactivate stops and frees the client, and onDestroy calls it
 * before the MapView is destroyed.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;

/**
 * 找水机：地图显示当前位置
 */
public class ACT_SearchWaterMachine extends YiActivity implements LocationSource, AMapLocationListener {

	@ViewInject(R.id.iv_act_search_back)
	private ImageView iv_act_search_back;
	@ViewInject(R.id.map)
	private MapView mapView;

	private AMap aMap;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mLocationClient;

	@Override
	protected int getLayoutId() {
		return R.layout.act_search_water_machine;
	}

	@Override
	public void init() {
		// The MapView must get onCreate before getMap is used below; null means no saved map state
		// is restored.
		mapView.onCreate(null);
		iv_act_search_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(ANIM_TYPE.RIGHT_OUT);
			}
		});
		aMap = mapView.getMap();
		// From here on, the map takes its position fixes from this activity through activate and
		// onLocationChanged.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// This guard stops a repeated activate call from building a second client while one is
		// still running.
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationClient.setLocationListener(this);
			mLocationClient.setLocationOption(option);
			mLocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		// Set to null so that a later activate builds a fresh client.
		mLocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes with a nonzero error code are dropped, and so are fixes that arrive after
		// deactivate has set mListener to null.
		if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == 0) {
			mListener.onLocationChanged(amapLocation);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped and freed before the map it feeds is destroyed.
		deactivate();
		mapView.onDestroy();
	}
}
