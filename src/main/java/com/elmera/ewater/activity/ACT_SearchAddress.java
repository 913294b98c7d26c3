/*
 * An Android screen where the user picks an address from AMap point-of-interest search results. On
 * start it searches within 2000 m of the last saved location, in the current city read from
 * SpUtil. Typing non-empty text switches to a city-wide keyword search and clears the list.
 * Results arrive asynchronously in onPoiSearched, which appends them to mDatas and the adapter
 * only when they answer the latest query; onLoadMore asks for the next page of that same query.
 * Tapping an item, the back icon or the back key returns RESULT_CODE_ADDRESS with an Intent of
 * extras.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.AMapUtil;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.util.ArrayList;
import java.util.Date;

public class ACT_SearchAddress extends YiActivity implements View.OnClickListener, 
 PoiSearch.OnPoiSearchListener, PullToRefreshSwipeMenuListView.IXListViewListener ,AdapterView.OnItemClickListener {

	/**
	 * Result code passed to setResult by each of the three exit paths below.
	 */
	public static final int RESULT_CODE_ADDRESS = 9129;

	@ViewInject(R.id.et_want_search_address)
	EditText et_want_search_address;// 输入需要搜索的小区

	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Reset to 0 whenever a new search starts, and increased only by onLoadMore.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	@ViewInject(R.id.iv_act_search_address_back)
	ImageView backImageView;

	// 下拉刷新---------------------------

	@ViewInject(R.id.lv_current_address)
	PullToRefreshSwipeMenuListView mListView;

	/**
	 * Holds the same items, in the same order, as quickAdapter. onItemClick indexes this list by
	 * row position, so both are appended together in onPoiSearched and cleared together when the
	 * text changes.
	 */
	private ArrayList<PoiItem> mDatas;
	private Handler mHandler; 
	private String deepType;// 兴趣点类型
	private QuickAdapter<PoiItem> quickAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.act_search_address;
	}

	@Override
	public void init() {

		mDatas = new ArrayList<PoiItem>();
		mHandler = new Handler();
		backImageView.setOnClickListener(this);// 点击返回，得到输入的字符串，返回调用的页面

		// 下拉刷新---------------------------

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.getFooterView().setFooterBackgroundColor(getResources().getColor(R.color.line_common)).setTextColor(getResources().getColor(R.color.black));//设置刷新颜色
		
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// 刷新结束

		et_want_search_address.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

						// Only the last non-blank character is checked. If it fails all three
						// VerifyUtils checks, its last occurrence is deleted. That deletion fires
						// afterTextChanged again with the shorter text.
						try {
							String text = s.toString().trim();
							// 输入为空时没有最后一个字符可校验
							String lastChar = text.length() > 0 ? text
									.substring(text.length() - 1, text.length()) : "";
							if (text.length() == 0
									|| VerifyUtils.checkNum(lastChar)
									|| VerifyUtils.checkHZ(lastChar)
									|| VerifyUtils.checkEN(lastChar)) {
								YLog.e(this, "temp--" + text) ;
								// Non-empty text runs a keyword search and empty text runs the
								// nearby search again. Either way paging restarts at page 0.
								if (text.length() > 0) {
									currentPage = 0;
									poiKeywordSearch(text);
								} else {
									currentPage = 0;
									searchAround();
								}
								// The list is emptied right after the search is started; the
								// asynchronous results arrive later and refill it.
								quickAdapter.clear();
								mDatas.clear() ;
								quickAdapter.notifyDataSetChanged();
							} else {
								int at = s.toString().lastIndexOf(lastChar);
								s.delete(at, at + 1);
							}
						} catch (Exception e) {
							YLog.e(this, e);
						}

					}
				});

		// Read once here, so the adapter's distance fallback keeps using the location saved when
		// the screen opened.
		String latitude = SpUtil.getInstance(mContext).getString("last_latitude", "");
		String longitude = SpUtil.getInstance(mContext).getString("last_longitude", "");

		// Built after the text watcher is registered, but the watcher only uses it on later edits.
		quickAdapter = new QuickAdapter<PoiItem>(ACT_SearchAddress.this,R.layout.item_searched_address) {
			@Override
			protected void convert(BaseAdapterHelper helper, PoiItem item) {

				helper.setImageDrawable(R.id.iv_searched_address, 
						getApplicationContext().getResources().getDrawable(R.drawable.location));
				helper.setText(R.id.tv_address_name, item.getTitle());
				helper.setTextColor(R.id.tv_address_name, 
						getApplicationContext().getResources().getColor(R.color.black));
				helper.setText(R.id.tv_address_location,item.getSnippet());
				helper.setTextColor(R.id.tv_address_location, getApplicationContext().getResources().getColor(R.color.font_gray_light));
				
				// Items without a positive distance get a straight-line distance from the saved
				// location. For example 356.8 m is cut to 356 by the int cast before formatting.
				// With no saved location the distance view is left untouched.
				if (item.getDistance() > 0) {
					helper.setText(R.id.tv_search_address_distance, item.getDistance() + "m");
				} else {
					LatLonPoint latLonPoint = item.getLatLonPoint();
					if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
						LatLng startLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
						LatLng endLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
						float distance = AMapUtils.calculateLineDistance(startLatLng ,endLatLng);
						String distanceStr = AMapUtil.getFriendlyLength((int)distance) ;
						helper.setText(R.id.tv_search_address_distance, distanceStr) ;
					}
				}
				
				helper.setTextColor(R.id.tv_search_address_distance,
						getApplicationContext().getResources().getColor(R.color.font_gray_light));
			}

		};

		// First search, so the list starts with nearby places.
		searchAround();

	}

	/***
	 * 
	 * 附近兴趣点搜索
	 */
	private void searchAround() {
		// 刷新时间
		String formatDateTime = DateUtil.getFormatDateTime(new Date(),"MM-dd HH:mm");
		RefreshTime.setRefreshTime(mContext, formatDateTime); // 保存刷新时间
		mListView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		 
		// 按兴趣点类型在当前城市搜索
		query = new PoiSearch.Query("", deepType, SpUtil.getInstance(mContext).getString("current_city", ""));
		query .setPageSize(15); // 设置每页最多返回多少条poiItem
		query .setPageNum(currentPage); // 设置查第几页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		String latitude = SpUtil.getInstance(mContext).getString("last_latitude", "");
		String longitude = SpUtil.getInstance(mContext).getString("last_longitude", "");
		
		// Without a saved location no search is sent, even though query and poiSearch were already
		// replaced; poiResult then stays unset, so onLoadMore does nothing.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			return ;
		} 
		
		LatLonPoint lp = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));// 设置搜索区域为以lp点为圆心，其周围2000米范围
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 根据关键字搜索
	 * 
	 */
	private void poiKeywordSearch(String keyStr) {
		query = new PoiSearch.Query(keyStr, "", SpUtil.getInstance(mContext).getString("current_city", ""));
		query.setPageSize(15); // 设置每页最多返回多少条poiItem
		query.setPageNum(currentPage); // 设置查第几页
		// No bound is set here, so the keyword search covers the whole city.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn(); // 异步搜索
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_search_address_back: // 返回按钮
			// Leaving by the back icon returns only the typed text as selected_address, with no
			// region, detail or coordinates.
			String address = et_want_search_address.getText().toString().trim();
			Intent intent = new Intent();
			 
			intent.putExtra("selected_address", address);
			mContext.setResult(RESULT_CODE_ADDRESS, intent);
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		}
	}

	/**
	 * poi搜索回调 onPoiSearched
	 */
	@Override
	public void onPoiSearched(com.amap.api.services.poisearch.PoiResult result,
			int rCode) {
		// Any code other than 0 is reported as a network error.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {

				// A result for a query that a newer search has since replaced is dropped, so late
				// pages cannot mix into the current list.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result; 
					ArrayList<PoiItem> poisList = poiResult.getPois() ;
					if (poisList != null && poisList.size() > 0) {
						mDatas.addAll(poisList) ;
						
						quickAdapter.addAll(poiResult.getPois());
						// 下拉刷新-----------------------------------
						mListView.setAdapter(quickAdapter);
						quickAdapter.notifyDataSetChanged();
						mListView.stopLoadMore();
					} else {
						mListView.stopLoadMore();
						// An empty page turns off pull-to-load-more for this list.
						mListView.setPullLoadEnable(false);
						showToastShort("未搜索到数据");
					}					
				}
			} else {
				mListView.stopLoadMore();
				showToastShort("未搜索到数据");
			}
		} else {
			mListView.stopLoadMore();
			showToastShort("网络异常");
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

	/***
	 * 
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		//刷新 
		 mHandler.postDelayed(new Runnable() {
			@Override
			public void run() { 
				mListView.stopRefresh() ; 
			}
		}, 2000);

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {		 
		if (query != null && poiSearch != null && poiResult != null) {
			// The next page is loaded only while one remains. With 3 pages and currentPage 1, 2 >
			// 1 loads page 2; at page 2, 2 > 2 is false and loading stops.
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				// Runs the existing search object again after moving query to the next page
				// number.
				poiSearch.searchPOIAsyn();
			} else {
				mListView.stopLoadMore();
			}
		}
	}

	/**
	 * item点击，返回选中的地址
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Converts the row position to a data index. With one header, position 1 gives index 0.
		// Header and footer rows fall outside 0..size-1 and are ignored.
		int index = position - mListView.getHeaderViewsCount() ;
		// 点击的是头部或底部视图
		if (index < 0 || index >= mDatas.size()) {
			return;
		}

		YLog.d(this, "poiList.size(): " + mDatas.size() );
		// The region is the city name followed directly by the district name, with no separator.
		String addrRegion = mDatas.get(index).getCityName()
				+ mDatas.get(index).getAdName();
		YLog.d(this, "addrRegion: " + addrRegion );
		
		Intent intent = new Intent();
		intent.putExtra("addrRegion", addrRegion); // 区域
		intent.putExtra("selected_address", mDatas.get(index).getTitle());
		intent.putExtra("address_detail", mDatas.get(index).getSnippet());
		// The coordinates are sent as the LatLonPoint's toString text, not as numbers.
		intent.putExtra("LanLonPoint",
				mDatas.get(index).getLatLonPoint().toString());
		mContext.setResult(RESULT_CODE_ADDRESS, intent);
		// Finishes without the RIGHT_OUT animation used by the back icon.
		finish();
	}
	
	
	@Override
	public void onBackPressed() {
		// The hardware back key returns the same typed text as the back icon before the default
		// back handling closes the screen.
		String address = et_want_search_address.getText().toString().trim();
		Intent intent = new Intent();		 
		intent.putExtra("selected_address", address);
		mContext.setResult(RESULT_CODE_ADDRESS, intent);
		super.onBackPressed() ;
	}
}
