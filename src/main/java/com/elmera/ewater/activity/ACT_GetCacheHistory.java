/*
 * Shows a paged list of withdrawal records fetched from the server, with pull-to-refresh and
 * load-more driven by the list widget through the IXListViewListener callbacks. init builds the
 * list and requests page 1. onRefresh asks again for page 1, and onLoadMore asks for the page
 * after nowPageNum. Every reply lands in requestDatas, which replaces datas on page 1 or appends
 * on later pages, stores the whole list as JSON in shared preferences, then calls onLoadOver to
 * switch load-more and stop the widget's indicators. The adapter reads the shared datas field
 * directly, so each change to it needs a notifyDataSetChanged before it shows.
 */
package com.elmera.ewater.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AccountWctdBean;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACT_GetCacheHistory extends YiActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{
	
	private static final String TAG = "ACT_GetCacheHistory";
	
	@ViewInject(R.id.recharge_history_back)
	private ImageView backImageView;
	private PullToRefreshSwipeMenuListView rhListview;
	private RhAdapter adapter;
	private List<AccountWctdBean> datas;
	private List<AccountWctdBean> newDatas;
	
	private long totalItemNum;
	private long totalPageNum;
	/**
	 * Rows requested per page; onLoadOver also compares the total list size against it to decide
	 * whether more pages can follow.
	 */
	private final int pageSize = 12;
	/**
	 * Page number the server last reported; it stays -1 until the first successful reply, and
	 * onLoadOver skips its last-page check while it is -1.
	 */
	private int nowPageNum = -1;
	
	private String cache = "";


	@Override
	protected int getLayoutId() {
		return R.layout.act_get_cache_history;
	}

	@Override
	public void init() {
		// initView runs first so the list and adapter exist before the page-1 reply reaches
		// onLoadOver.
		initView();	
		initResources();
		initViewState();
	}

	private void initView() {
		rhListview = (PullToRefreshSwipeMenuListView) findViewById(R.id.get_cache_history_listview);
		rhListview.setDividerHeight(0);
		rhListview.setPullRefreshEnable(true);
		rhListview.setPullLoadEnable(true);
		rhListview.setAutoLoadEnable(true);
		rhListview.setXListViewListener(this);
		rhListview.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		rhListview.getFooterView().setFooterBackgroundColor(getResources().getColor(R.color.black)).setTextColor(getResources().getColor(R.color.white));

		backImageView = (ImageView) findViewById(R.id.recharge_history_back);
		
		adapter = new RhAdapter();
		rhListview.setAdapter(adapter);
		
		backImageView.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recharge_history_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			default:
				break;
			}
		}
	};

	private void initResources() {
		// The reply comes back later through Volley's listener, so the two lists below are created
		// before it is handled.
		requestDatas(1, pageSize);
		datas = new ArrayList<AccountWctdBean>();
		newDatas = new ArrayList<AccountWctdBean>();
	}
	
	private void initViewState(){
		adapter = new RhAdapter();
		rhListview.setAdapter(adapter);
	}
	
	/**
	 * Restores rows saved as a JSON array in shared preferences, turning each element back into an
	 * AccountWctdBean through Gson and appending it to datas; a parse error is printed, and rows
	 * added before it are kept.
	 */
	private void getCache(){
		try {
			cache = SpUtil.getInstance(this).getString("rechargeHistoryCaches", "");
			JSONArray jsArray = new JSONArray(cache);
			for (int j = 0; j < jsArray.length(); j++) {
				JSONObject jsObj = jsArray.getJSONObject(j);
				datas.add(GsonUtil.fromJson(jsObj.toString(), AccountWctdBean.class));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	

	/**
	 * Sends a GET for one page with the login token from SpUtil; the listener below is where the
	 * paging fields and datas are updated.
	 */
	private void requestDatas(final int pageNum, final int pageSize) {
		Log.d(TAG, "pageNum = "+ pageNum +",pageSize = " +pageSize);
		String url = "https://mobile.water-app.example/app-mobile/account/wctd/findWithdrawCashTd" + "?token=" + SpUtil.getInstance(mContext).getToken() + "&pageNum=" + pageNum + "&pageSize=" + pageSize;

			StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG, "getUseData.. response = " + response);

					// A missing result code leaves resultCode empty, which counts as failure.
					Object code =JsonUtil.getValue(response, Constants.resultCode);
					String resultCode = "";
					if(code != null){
						resultCode = (String)code;
					}
					
					if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")){
						ResultPageBean page =JsonUtil.getPageData(response);
						Log.i(TAG, page.toString());
						
						// The paging counters come from the server's page block, e.g. pageNum 2 of
						// pages 3 lets onLoadMore still request page 3.
						nowPageNum = page.pageNum;
						totalPageNum = page.pages;
						totalItemNum = page.total;
						Log.v(TAG,"nowPageNum = "+nowPageNum +"  ,totalPageNum　＝　" + totalPageNum);
						
						// The first page replaces the list, later pages are appended
						newDatas = JsonUtil.getObjectList(response, AccountWctdBean.class);
						// A null list leaves datas as it was, but the reply still counts as a
						// success below.
						if (newDatas != null) {
							if (pageNum == 1) {
								datas = newDatas;
							} else {
								addDatas();
							}
						}
				
						// The whole list built so far, not just this page, is serialised and
						// stored after each successful page.
						String caches = GsonUtil.toJson(datas);
						SpUtil.getInstance(ACT_GetCacheHistory.this).putString("getCacheHistoryCaches", caches);
						
						onLoadOver(true);
						
						
						return;
					}
					onLoadOver(false);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "error:" + error.toString());
					// Network and HTTP errors take the same failure path as a bad result code, so
					// the indicators still stop.
					onLoadOver(false);
				}
			}) {
			};
			mQueue.add(request);
	}

	/**
	 * Appends each row of the latest page to datas in server order, with no check for duplicates.
	 */
	protected void addDatas() {
		if(newDatas != null){
			for(int i =0 ;i <newDatas.size();i++){
				AccountWctdBean rb = newDatas.get(i);
				datas.add(rb);
			}
		}
	}


	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh..");
		
		// Always restarts from page 1; the refresh time below is stamped when the request is sent,
		// not when the reply arrives.
		requestDatas(1, pageSize);
		
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
		RefreshTime.setRefreshTime(mContext, df.format(new Date()));
	}

	@Override
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore..");
		
		// Asks for the next page only while the reported page is below the total, e.g. page 2 of 3
		// requests page 3; otherwise a toast says there is no more data.
		if(nowPageNum < totalPageNum){
			requestDatas(nowPageNum+1, pageSize);
		}else{
			ToastUtil.showToast("无更多数据了", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Finishes a request. On success it decides whether load-more stays on and redraws the list,
	 * and on failure it shows a load-failed toast. In both cases it stops the refresh and
	 * load-more indicators.
	 */
	private void onLoadOver(boolean success) {

		rhListview.setRefreshTime(RefreshTime.getRefreshTime(mContext));

		if(success){
			// An empty list turns off load-more, reports that there are no withdrawal records and
			// returns early, which skips the last-page check and stopLoadMore.
			if (datas == null || datas.size() == 0) {
				rhListview.setPullLoadEnable(false);
				rhListview.setAutoLoadEnable(false);
				rhListview.stopRefresh();
				ToastUtil.showToast("无提现数据", Toast.LENGTH_SHORT);
				return;
			}
			// The check uses the size of the whole list: 7 rows, fewer than 12, turn load-more
			// off, while 24 rows keep it on.
			if (datas.size() < pageSize) {
				rhListview.setPullLoadEnable(false);
				rhListview.setAutoLoadEnable(false);
			} else {
				rhListview.setPullLoadEnable(true);
				rhListview.setAutoLoadEnable(true);
			}

			adapter.notifyDataSetChanged();

		}else{
			ToastUtil.showToast("加载失败", Toast.LENGTH_SHORT);
		}
		if(nowPageNum != -1){
			// Reaching the final page shows a last-page toast and turns off load-more, but not for
			// a single-page result, e.g. page 3 of 3 triggers it and page 1 of 1 does not.
			if(nowPageNum == totalPageNum && totalPageNum != 1){
				ToastUtil.showToast("已至最后一页", Toast.LENGTH_SHORT);
				rhListview.setPullLoadEnable(false);
				rhListview.setAutoLoadEnable(false);
			}
		}
		rhListview.stopRefresh();
		rhListview.stopLoadMore();
	}
	
	

	public class RhAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (datas == null ? 2 : (datas.size()));
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v = null;
			// A new row is inflated with its four TextViews cached in the tag, and a recycled row
			// reuses that holder.
			if (convertView == null) {
				v = View.inflate(ACT_GetCacheHistory.this, R.layout.adapter_get_cache_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView) v.findViewById(R.id.adapter_get_cache_item_title);
				holder.dateTv = (TextView) v.findViewById(R.id.adapter_get_cache_item_date);
				holder.moneyTv = (TextView) v.findViewById(R.id.adapter_get_cache_item_money);
				holder.statusTv = (TextView) v.findViewById(R.id.adapter_get_cache_item_status);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// Rows are filled only when position falls inside datas.
			if (datas != null && datas.size() > position) {
				holder.titleTv.setText(datas.get(position).subject);
				
				// DateUtil formats startTime as a year-month-day string using Chinese date
				// characters.
				String date =DateUtil.getFormatLongTime(datas.get(position).startTime, "yyyy年MM月dd日");
				holder.dateTv.setText(date);
				holder.moneyTv.setText("￥"+datas.get(position).wcAmount);
				// auditStatus values 0 to 4 show submitted, approved, transaction succeeded,
				// rejected and transaction failed.
				int status = datas.get(position).auditStatus;
				if(status ==0){
					holder.statusTv.setText("已提交");
				}else if(status ==1){
					holder.statusTv.setText("申请通过");
				}else if(status ==2){
					holder.statusTv.setText("交易成功");
				}else if(status ==3){
					holder.statusTv.setText("申请不通过");
				}else if(status ==4){
					holder.statusTv.setText("交易失败");
				}
				
			}


			return v;
		}
	}

	/**
	 * Holds a row's text views so getView does not repeat findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView titleTv;
		TextView dateTv;
		TextView moneyTv;
		TextView statusTv;
	}
	



}
