/*
 * Shows the user's recharge history as a paged pull-to-refresh list backed by a server endpoint.
 * At startup the last saved first page is read from shared preferences, so the list has rows
 * before any network reply. Refreshing asks for page 1 and loading more asks for the next page.
 * requestDatas sends a Volley GET, stores the paging counters, then replaces or extends the list
 * and posts a message to MyHandler. MyHandler updates the adapter and footer state, and its start
 * message launches a six-second watchdog thread.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.RechargeBean;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the list listener routes the list's refresh and load-more gestures to onRefresh and
 * onLoadMore below.
 */
public class ACT_RecargeHistory extends YiActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	
	private static final String TAG = "ACT_RecargeHistory";
	
	private PullToRefreshSwipeMenuListView rhListview;
	/**
	 * The adapter reads this field on every call, so assigning a new list here is picked up after
	 * notifyDataSetChanged.
	 */
	private List<RechargeBean> datas;
	/**
	 * Holds only the most recently parsed page, which addDatas appends to datas.
	 */
	private List<RechargeBean> newDatas;
	/**
	 * totalPageNum comes from the response's page count and is compared with nowPageNum to decide
	 * whether another page exists.
	 */
	private long totalPageNum,totalItemNum;
	/**
	 * Stays -1 until the first successful response, and onLoadOver uses that value to skip the
	 * last-page check.
	 */
	private int nowPageNum = -1;
	/**
	 * Also used as a threshold in onLoadOver: fewer accumulated rows than this disables loading
	 * more.
	 */
	private final int pageSize = 12;

	private RhAdapter adapter;
	
	private MyHandler mHandler;
	
	private ImageView backImageView;
	private Dialog loadingDialog;
	
	/**
	 * The message codes sent to MyHandler only need to differ from each other.
	 */
	private static final int GETDATA_FAILED = 711;
	private static final int GETDATA_SUCCESS = 713;
	private static final int AT_BOTTOM = 717;
	private static final int AT_TOP = 719;
	private static final int GET_DATA_START = 709;
	/**
	 * Static, so one flag is shared by every instance of this activity for the life of the
	 * process.
	 */
	private static boolean firstGet = true;
	
	private String cache = "";

	@Override
	protected int getLayoutId() {
		return R.layout.act_recharge_history;
	}
	@Override
	public void init() {
		initView();
		initResources();
		initViewState();
	}
	
	private void initViewState() {
	}
	private void initResources(){
		datas = new ArrayList<RechargeBean>();
		newDatas = new ArrayList<RechargeBean>();
		mHandler = new MyHandler(this);
		getCache();

	}
	/**
	 * Parses the JSON array that requestDatas saves after a page-1 response. If the stored text is
	 * not such an array, the exception is caught and datas keeps whatever rows were added before
	 * the failure.
	 */
	private void getCache(){
		try {
			cache = SpUtil.getInstance(this).getString(
					"rechargeHistoryCaches", "");
			JSONArray jsArray = new JSONArray(cache);
			for (int j = 0; j < jsArray.length(); j++) {
				JSONObject jsObj = jsArray.getJSONObject(j);
				datas.add(GsonUtil.fromJson(jsObj.toString(),RechargeBean.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The adapter is created here before initResources fills datas, which works because getCount
	 * returns 0 while datas is null.
	 */
	private void initView(){
		rhListview = (PullToRefreshSwipeMenuListView)findViewById(R.id.recharge_history_listview);
		rhListview.setDividerHeight(0);
		
		rhListview.getFooterView().setFooterBackgroundColor(getResources().getColor(R.color.bg_content));
		rhListview.getFooterView().setTextColor(getResources().getColor(R.color.black_text_color));
		rhListview.setPullRefreshEnable(true);
		rhListview.setPullLoadEnable(true);
		rhListview.setAutoLoadEnable(true);
		rhListview.setXListViewListener(this);
		// Shows the timestamp that onRefresh saved last time.
		rhListview.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		
		backImageView = (ImageView)findViewById(R.id.recharge_history_back);
		adapter = new RhAdapter();
		rhListview.setAdapter(adapter);
		initLoadingDialog();
		backImageView.setOnClickListener(mOnClickListener);
	}
	private void initLoadingDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "加载中..");
		// The window attributes are read and written back unchanged; only the gravity call alters
		// placement.
		WindowManager.LayoutParams params = loadingDialog.getWindow()
				.getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(params);
	}

	private void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	@Override
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore..");
		// Asks for the next page only while pages remain. For example, after page 2 of 5, page 3
		// is requested.
		if(nowPageNum<totalPageNum){
			requestDatas(nowPageNum+1, pageSize);
		}else{
			ToastUtil.showToast("无更多数据了", Toast.LENGTH_SHORT);
		}
	}
	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh..");
		// A refresh always restarts at page 1, whose reply replaces the whole list rather than
		// appending.
		requestDatas(1, pageSize);
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		// The time is saved when the request is sent, so it is recorded even if the request later
		// fails.
		RefreshTime.setRefreshTime(mContext, df.format(new Date()));
	}
	
	/**
	 * Runs on the main thread through MyHandler and sets whether the footer may load more, based
	 * on the size of the whole accumulated list rather than the last page.
	 */
	private void onLoadOver(boolean success) {
		Log.d(TAG, "loadMore..over");
		rhListview.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		rhListview.stopLoadMore();
		if (success) {
			if(datas == null || datas.size() == 0){
				rhListview.setPullLoadEnable(false);
				rhListview.setAutoLoadEnable(false);
				rhListview.stopRefresh();
				ToastUtil.showToast("无充值数据", Toast.LENGTH_SHORT);
				return;
			}
			// With 7 rows in total, loading more is turned off. With 24 rows, it stays on.
			if (datas.size() < pageSize) {
				rhListview.setPullLoadEnable(false);
				rhListview.setAutoLoadEnable(false);
			} else {
				rhListview.setPullLoadEnable(true);
				rhListview.setAutoLoadEnable(true);
			}
		}else {
			ToastUtil.showToast("加载失败", Toast.LENGTH_SHORT);
		}
		// When nowPageNum and totalPageNum are both 3, this shows the last-page toast and disables
		// loading more. It is skipped before any response and when the result has only one page.
		if(nowPageNum != -1 && nowPageNum == totalPageNum && totalPageNum != 1){
			ToastUtil.showToast("已至最后一页", Toast.LENGTH_SHORT);
			rhListview.setPullLoadEnable(false);
			rhListview.setAutoLoadEnable(false);
		}
		rhListview.stopRefresh();
		rhListview.stopLoadMore();
		
	}
	/**
	 * The session token from preferences and the page arguments are passed as query parameters.
	 */
	private void requestDatas(final int pageNum, int pageSize) {
		Log.d(TAG, "pageNum = " + pageNum + ",pageSize = "+pageSize);
		// The start message makes MyHandler launch the timeout watchdog for this request.
		mHandler.sendEmptyMessage(GET_DATA_START);
		String url = "https://mobile.service.example/mobile/account/findRechargeReord?token="
				+ SpUtil.getInstance(mContext).getToken() + "&pageNum="
				+ pageNum + "&pageSize=" + pageSize;
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "getUseData.. response = " + response);
						Object code = JsonUtil.getValue(response,Constants.resultCode);
						String resultCode = "";
						if(code!=null){
							resultCode = (String)code;
						}
						Log.v(TAG, "resultCode = "+resultCode);
						// A missing result code or any code other than HANDLE_SUCCESS is treated
						// as a failed load.
						if (TextUtils.isEmpty(resultCode)
								|| !resultCode.equals("HANDLE_SUCCESS")) {
							mHandler.sendEmptyMessage(GETDATA_FAILED);
							return;
						}

						ResultPageBean page = JsonUtil.getPageData(response);
						Log.i(TAG, page.toString());
						// The paging counters are updated before the list is parsed, so onLoadMore
						// and onLoadOver see the server's latest values.
						nowPageNum = page.pageNum;
						totalPageNum = page.pages;
						totalItemNum = page.total;

						newDatas = JsonUtil.getObjectList(response, RechargeBean.class);
						
						// If the list is null, datas is left as it was, yet success is still
						// reported below.
						if (newDatas != null) {
							// Only page-1 results are saved, so the cache holds the newest first
							// page that getCache reads on the next launch.
							if (pageNum == 1) {
								datas = newDatas;
								String caches = GsonUtil.toJson(datas);
								SpUtil.getInstance(ACT_RecargeHistory.this)
										.putString("rechargeHistoryCaches",
												caches);
							} else {
								addDatas();
							}
						}
						Log.i(TAG,"datas.size() = "+datas.size());
						for(int i=0;i<datas.size();i++){
							Log.i(TAG,datas.get(i).toString());
						}
						mHandler.sendEmptyMessage(GETDATA_SUCCESS);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "error:" + error.toString());
						mHandler.sendEmptyMessage(GETDATA_FAILED);
					}
				}) {
		};

		// Volley delivers these listeners on the main thread, so datas is only changed there.
		mQueue.add(request);
	}
	/**
	 * Appends the last parsed page to the end of datas, keeping the server's order.
	 */
	protected void addDatas() {
		if(newDatas != null){
			for(int i=0;i<newDatas.size();i++){
				RechargeBean rb = newDatas.get(i);
				datas.add(rb);
			}
		}else{
			return;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window regains focus, the list is asked to refresh again.
		if(hasFocus){
			rhListview.autoRefresh();
		}
	}
	
	
	
	public class RhAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas == null?0:datas.size();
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
			View v = null;
			ViewHolder holder = null;
			if (convertView == null) {
				v = View.inflate(ACT_RecargeHistory.this, R.layout.recharge_history_adapter,
						null);
				holder = new ViewHolder();
				holder.rechargeExplain = (TextView)v.findViewById(R.id.recharge_explain);
				holder.rechargeTime = (TextView)v.findViewById(R.id.recharge_time);
				holder.rechargeMoney = (TextView)v.findViewById(R.id.recharge_money);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// Skips filling the row if datas has shrunk below this position since the list last
			// asked.
			if(datas!= null && datas.size()>position){
				holder.rechargeExplain.setText(datas.get(position).tradeBody);
				holder.rechargeMoney.setText("￥"+datas.get(position).actualAmount);
				// createDate is passed to the Date constructor as milliseconds since the epoch and
				// shown as month and day.
				String time = DateUtil.getFormatDateTime(new Date(datas.get(position).createDate), "MM月dd日");
				holder.rechargeTime.setText(time);
			}
			return v;
		}
		
		
	}
	private class ViewHolder{
		TextView rechargeExplain;
		TextView rechargeMoney;
		TextView rechargeTime;
		
	}

	/**
	 * Created on the main thread in initResources, so every message, including those from the
	 * watchdog thread, is handled there.
	 */
	static class MyHandler extends Handler{
		WeakReference<ACT_RecargeHistory> rechargeHistoryReference;
		ACT_RecargeHistory rechargeHistory;
		public MyHandler(ACT_RecargeHistory recargeHistoryAct){
			rechargeHistoryReference = new WeakReference<ACT_RecargeHistory>(recargeHistoryAct);
			// The activity is read from the weak reference once, and that result is kept in an
			// ordinary field.
			rechargeHistory = rechargeHistoryReference.get();
		}
		@Override
		public void handleMessage(Message msg) {
			if(rechargeHistory != null){
				switch (msg.what) {
				case GETDATA_FAILED:
					rechargeHistory.onLoadOver(false);
					rechargeHistory.dismissLoading();
					break;
				case GETDATA_SUCCESS:
					rechargeHistory.adapter.notifyDataSetChanged();
					rechargeHistory.onLoadOver(true);
					rechargeHistory.dismissLoading();
					break;
				case AT_BOTTOM:
					rechargeHistory.dismissLoading();
					ToastUtil.showToast("已到底部", Toast.LENGTH_SHORT);
					rechargeHistory.rhListview.stopLoadMore();
					rechargeHistory.rhListview.setPullLoadEnable(false);
					break;
				case AT_TOP:
					rechargeHistory.dismissLoading();
					ToastUtil.showToast("已到顶部", Toast.LENGTH_SHORT);
					rechargeHistory.rhListview.stopRefresh();
					break;
				case GET_DATA_START:
					if(firstGet){
						firstGet = false;
					}
					// Every start message spawns a new thread, so each request gets its own
					// six-second timer.
					new Thread(rechargeHistory.loadingTimeCount).start();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
	// Reports a failed load if the loading dialog is still showing after six seconds.
	Runnable loadingTimeCount = new Runnable() {
		
		@Override
		public void run() {
			try {
				// The sleep runs on the spawned thread, not the main thread.
				Thread.sleep(6000);
				if(loadingDialog.isShowing()){
					mHandler.sendEmptyMessage(GETDATA_FAILED);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recharge_history_back:
				// The back button closes the screen using the base class's right-out animation.
				finish(ANIM_TYPE.RIGHT_OUT);
				break;

			default:
				break;
			}
		}
	};
}
