/*
 * Shows the user's coupons in a pull-to-refresh list with swipe-to-delete, fetching them one page
 * at a time over HTTP through the shared Volley queue. init builds the dialogs, the adapter and
 * the empty lists, then requests page 1. Responses replace couponsDatas for page 1 or append to it
 * for later pages, and the adapter reads that list directly. Every load attempt ends in
 * onLoadOver, which hides the loading dialog, sets whether pull-up loading is allowed and stops
 * the list's indicators. Tapping an unused, in-date recharge card opens a confirm dialog that
 * credits its amount to the account, and a successful delete or credit reloads page 1.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.CouponsBean;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog.BtnType;
import com.elmera.ewater.widget.dialog.YiBaseDialog.OnButtonClickListener2;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView.IXListViewListener;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView.OnMenuItemClickListener;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenu;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenuCreator;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementing IXListViewListener lets the list call onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class ACT_MyCoupons extends YiActivity implements IXListViewListener{
	
	private static String TAG = "ACT_MyCoupons";
	@ViewInject(R.id.my_coupons_back) private ImageView backIv;
	@ViewInject(R.id.my_coupons_listview) private PullToRefreshSwipeMenuListView couponsListView;
	
	/**
	 * Read from SpUtil in initResources and sent with every request; it stays empty until then.
	 */
	private String token = "";
	private MAdapter mAdapter;
	private Dialog loadingDialog;
	private SimpleDialog useCouponsDialog;
	
	/**
	 * The list the adapter renders. A page-1 response replaces it and later pages are appended by
	 * addDatas.
	 */
	private List<CouponsBean> couponsDatas; 
	/**
	 * Set by the item click before the confirm dialog shows. getParams in increaseAmountToAccount
	 * reads its id, so it must be set before the right button is pressed.
	 */
	private CouponsBean nowClickCoupon;
	/**
	 * Sent as the page size and also used as a threshold in onLoadOver: fewer than 12 items in
	 * total turns pull-up loading off.
	 */
	private final int pageSize = 12;
	private List<CouponsBean> newDatas;
	/**
	 * Filled from the server's paging data. onLoadMore compares it with totalPageNum to decide
	 * whether a next page exists.
	 */
	private int nowPageNum;
	private long totalPageNum;
	private long totalItemNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_my_coupons;
	}

	@Override
	public void init() {
		initView();
		initResources();
		getCouponsData(1, pageSize);
		initViewState();
	}

	/**
	 * The list starts hidden and only onLoadOver(true) makes it visible, so a failed first load
	 * leaves it hidden.
	 */
	private void initViewState() {
		// listview 样式
		couponsListView.setDividerHeight(DisplayUtils.dip2px(this, 12));
		couponsListView.setDivider(getResources().getDrawable(R.drawable.transparent_divider));
		couponsListView.getHeaderView().setContainerBackgroundColor(getResources().getColor(R.color.transparent));
		couponsListView.getHeaderView().setTextColor(getResources().getColor(R.color.black));
		couponsListView.getFooterView().setFooterBackgroundColor(getResources().getColor(R.color.transparent)).setTextColor(getResources().getColor(R.color.black_text_color));
		
		// listview 属性 设置
		couponsListView.setPullRefreshEnable(true);
		couponsListView.setPullLoadEnable(true);
		couponsListView.setAutoLoadEnable(true);
		
		// listview 的监听事件
		couponsListView.setXListViewListener(this);
		couponsListView.setOnItemClickListener(itemClickListener );
		couponsListView.setOnMenuItemClickListener(menuItemClickListener );
		couponsListView.setAdapter(mAdapter);
		couponsListView.setMenuCreator(creator);
		
		// 第一次进入时 是隐藏状态
		couponsListView.setVisibility(View.GONE);
	}

	private void initResources() {
		token = SpUtil.getInstance(mContext).getToken();
		mAdapter = new MAdapter();
		couponsDatas = new ArrayList<CouponsBean>();
		newDatas = new ArrayList<CouponsBean>();
	}

	private void initView() {
		initLoadingDialog();
		initUseCouponDialog();
		
		backIv.setOnClickListener(clickListener );
	}

	private void initUseCouponDialog() {
		// Pressing either button dismisses the dialog; only the right button (confirm) starts the
		// credit request.
		useCouponsDialog = SimpleDialog.builder(this,"将该卡劵充值到账户中？" ,"取消" , "确定",new OnButtonClickListener2() {
			
			@Override
			public void onClick(YiBaseDialog dialog, BtnType type) {
				dialog.dismiss();
				if(type == BtnType.RIGHT){
					increaseAmountToAccount();
				}
			}
		});
	}

	private void initLoadingDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "");
		// The current window attributes are read here and written back after the gravity is set,
		// so the loading dialog shows centred.
		WindowManager.LayoutParams  params = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER); 
		loadingDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * 显示加载遮罩 
	 */
	private void showLoading() {
		if(loadingDialog != null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	/**
	 * 删除加载遮罩 
	 */
	private void dismissLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	/**
	 * 获得所有卡劵
	 */
	private void getCouponsData(final int pageNum , int pageSize) {
		showLoading();
		
		// 开线程 时间 等待，超时后 结束加载
		new Thread(loadingTimeCount).start();
		// 获取列表数据
		String url = "https://mobile.water-service.example/mobile-api/activity/findAllPrivilege?token="+ token + "&pageNum="+pageNum+"&pageSize="+pageSize;
		StringRequest request = new StringRequest(url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getCouponsData.. response = " + response);
				// getValue returns an Object, so the code is cast to String; a missing code stays
				// "" and counts as a failure.
				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String resultCode = "";
				if(code != null){
					resultCode = (String) code;
				}
				Log.v(TAG, "resultCode = " + resultCode);
				if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
					// 解析分页数据
					ResultPageBean page = JsonUtil.getPageData(response);
					Log.i(TAG, page.toString());
					nowPageNum = page.pageNum;
					totalPageNum = page.pages;
					totalItemNum = page.total;
					
					// 解析list
					newDatas = JsonUtil.getObjectList(response, CouponsBean.class);
					if(newDatas != null) {
						// pageNum is the page that was requested, not the one the server echoes
						// back. That choice decides between replacing and appending.
						if(pageNum == 1) {
							couponsDatas = newDatas;
						}else {
							addDatas();
						}
					}
					onLoadOver(true);
					
					if(couponsDatas != null) {
						Log.i(TAG, "list.size() = " + couponsDatas.size());
						for(int i=0; i<couponsDatas.size(); i++) {
							Log.i(TAG, couponsDatas.get(i).toString());
						}
					}else {
						Log.e(TAG, "list == null");
					}
				}else {
					onLoadOver(false);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onLoadOver(false);
			}
		});
		mQueue.add(request);
	}
	
	
	/**
	 * 删除 卡劵 接口
	 */
	protected void deleteCoupons(final CouponsBean coupons) {
		showLoading();
		String url = "https://mobile.water-service.example/mobile-api/activity/deletePrivilege?token="+ token + "&id="+coupons.id;
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "deleteCoupons.. response = " + response);
				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String resultCode = "";
				if(code != null){
					resultCode = (String) code;
				}
				Log.v(TAG, "resultCode = " + resultCode);
				if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
					ToastUtil.showToast("删除成功", Toast.LENGTH_SHORT);
					getCouponsData(1,pageSize);
				}else {
					ToastUtil.showToast("删除失败", Toast.LENGTH_SHORT);
					dismissLoading();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast("操作失败", Toast.LENGTH_SHORT);
				dismissLoading();
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * 将卡劵的金额充值到账户中
	 * 
	 */
	private void increaseAmountToAccount() {
		showLoading();
		StringRequest request = new StringRequest(Method.POST, "https://mobile.water-service.example/mobile-api/account/increaseAmountToAccount", new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "increaseAmountToAccount.. response = " + response);
				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String resultCode = "";
				if(code != null){
					resultCode = (String) code;
				}
				Log.v(TAG, "resultCode = " + resultCode);
				if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
					ToastUtil.showToast("充值成功", Toast.LENGTH_SHORT);
					getCouponsData(1,pageSize);
				}else {
					dismissLoading();
					ToastUtil.showToast("充值失败", Toast.LENGTH_SHORT);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast("操作失败", Toast.LENGTH_SHORT);
				dismissLoading();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("id", nowClickCoupon.id);
				return params;
			}
		};
		mQueue.add(request);
	}
	/**
	 * Appends each item of the last parsed page to the end of couponsDatas, keeping the server's
	 * order.
	 */
	protected void addDatas() {
		if(newDatas != null){
			for(int i=0; i<newDatas.size(); i++) {
				CouponsBean cb = newDatas.get(i);
				couponsDatas.add(cb);
			}
		}
	}

	/**
	 * Stays true until the last page is first reached, so the "last page" toast is not shown on
	 * the first load.
	 */
	private boolean firstLoad = true;
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_coupons_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * listview 的 创建 侧滑菜单
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.backgroud_title)));
			deleteItem.setWidth(AndroidUtil.dip2px(mContext, 70));// 设置宽度
			deleteItem.setTitle("删除");// 设置Title
			deleteItem.setTitleColor(Color.WHITE);// 设置Title颜色
			deleteItem.setTitleSize(18);// 设置title size
			menu.addMenuItem(deleteItem);// 添加项目到Creator
		}
	};
	/**
	 * listView的侧滑事件监听
	 */
	private OnMenuItemClickListener menuItemClickListener = new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			Log.d(TAG, "menuItemClickListener position = " + position);
			CouponsBean data = null;
			if(couponsDatas != null && couponsDatas.size() > position) {
				data = couponsDatas.get(position);
			}
			if(data != null) {
				deleteCoupons(data);
			}else {
				Log.e(TAG, "数据有误 所删除项 卡劵数据为空值！");
			}
		}
	};
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "itemClickListener  position = "+position+",id = "+id);
			if(id >= 0 && couponsDatas != null && couponsDatas.size() > id) {
				if("充值卡".equals(couponsDatas.get((int)id).activityPrivilegeType.name)){
					nowClickCoupon = couponsDatas.get((int)id);
					boolean isUsed = nowClickCoupon.isUsed;
					long startDate = nowClickCoupon.startDate;
					long endDate = nowClickCoupon.endDate;
					long nowDate = System.currentTimeMillis();
					// A card is in date when start <= now <= end, both ends included. For example,
					// with start 1000 and end 2000, now = 2000 is still valid and now = 2001 is
					// out of date.
					boolean isOutDate = !(nowDate >= startDate && nowDate <= endDate);
					// Used or expired cards are ignored silently; no dialog and no toast.
					if(!isUsed &&!isOutDate) {
						useCouponsDialog.show();
					}
				}
				
				
			}
			
		}
	};

	/**
	 * ListView 的 适配器
	 */
	public class MAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 when the list is null, so the adapter can be attached before any data has
			// loaded.
			return couponsDatas == null ? 0 : couponsDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; row data is always read from couponsDatas by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// 初始化 View 和 ViewHolder
			if(convertView == null) {
				v = View.inflate(ACT_MyCoupons.this, R.layout.my_coupons_adapter, null);
				holder = new ViewHolder();
				holder.baseView = v.findViewById(R.id.vertical_baseView);
				holder.container = (LinearLayout) v.findViewById(R.id.my_coupons_adapter_container);
				holder.couponsName = (TextView) v.findViewById(R.id.my_coupons_adapter_text_name);
				holder.textLeft = (TextView) v.findViewById(R.id.my_coupons_adapter_text_left);
				holder.couponsDate = (TextView) v.findViewById(R.id.my_coupons_adapter_text_date);
				holder.couponsDescribe = (TextView) v.findViewById(R.id.my_coupons_adapter_text_describe);
				v.setTag(holder);
			}else {
				holder = (ViewHolder) v.getTag();
			}
			
			// 数据
			if(couponsDatas != null && couponsDatas.size() > position) {
				CouponsBean nowData = couponsDatas.get(position);
				
				boolean isUsed = nowData.isUsed;
				long startDate = nowData.startDate;
				long endDate = nowData.endDate;
				long nowDate = System.currentTimeMillis();
				// Uses the same validity rule as the item click, so a row drawn as available is
				// the same kind of row the click handler will offer to credit.
				boolean isOutDate = !(nowDate >= startDate && nowDate <= endDate);
				String name = nowData.activityPrivilegeType.name;
				double privilegeAmount = nowData.activityPrivilege.privilegeAmount;
				
				// 卡劵名
				if(!TextUtils.isEmpty(name)) {
					holder.couponsName.setText(name);
				}
				// 数据 用途：是否可用，有没有截止日，描述文字的内容，金额单位
				// 可用
				if(!isOutDate && !isUsed) {
					holder.container.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_available));
					holder.couponsDate.setVisibility(View.VISIBLE);
					holder.textLeft.setTextColor(getResources().getColor(R.color.backgroud_title));
					String privilegeContent = nowData.activityPrivilege.privilegeContent;
					String startTime = DateUtil.getFormatLongTime(startDate, "yyyy.MM.dd");
					String endTime = DateUtil.getFormatLongTime(endDate, "yyyy.MM.dd");
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.baseView.getLayoutParams();
					// Available rows get a 30 px top margin and a 12 px bottom margin. The other
					// branch resets them to 0 because the row may have been recycled.
					params.setMargins(0, 30, 0, 12);
					holder.baseView.setLayoutParams(params);
					
					// 有效期
					if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
						holder.couponsDate.setText("有效期: " + startTime+" - "+endTime);
					}
					// 描述内容
					holder.couponsDescribe.setText(splitAddEnter(privilegeContent));
				}else {
					// 不可用
					holder.container.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon));
					holder.couponsDate.setVisibility(View.GONE);
					holder.textLeft.setTextColor(Color.parseColor("#969696"));
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.baseView.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					holder.baseView.setLayoutParams(params);
					// 描述内容
					if(isOutDate) {
						holder.couponsDescribe.setText("已过期");
					}else if(isUsed) {
						holder.couponsDescribe.setText("已使用");
					}
				}
				
				// 金额单位 Span
				if("充值卡".equals(name)) {
					SpannableString styledText = new SpannableString("￥" + privilegeAmount);
					styledText.setSpan(new TextAppearanceSpan(ACT_MyCoupons.this, R.style.style_small_textsize), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(ACT_MyCoupons.this, R.style.style_big_textsize), 1, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textLeft.setText(styledText, BufferType.SPANNABLE);
				}else if("折扣卡".equals(name)) {
					SpannableString styledText = new SpannableString(privilegeAmount+"折");
					styledText.setSpan(new TextAppearanceSpan(ACT_MyCoupons.this, R.style.style_big_textsize), 0, (privilegeAmount+"").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(ACT_MyCoupons.this, R.style.style_small_textsize), (privilegeAmount+"").length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.textLeft.setText(styledText, BufferType.SPANNABLE);
				}
				
			}
			return v;
		}
	}
	
	
	/**
	 * 包装内部 View
	 */
	private class ViewHolder {
		View baseView; //主体 View
		LinearLayout container; // 卡容器
		TextView couponsName; // 卡劵名
		TextView couponsDate; // 卡劵有效期
		TextView couponsDescribe; // 卡劵描述内容
		TextView textLeft; // 左边金额值
	}
	
	/**
	 * Puts each semicolon-separated part on its own line, with a newline after each part. For
	 * example, "a;b" gives "a\nb\n", and null or empty input gives "". String.split drops trailing
	 * empty parts, so "a;b;" also gives "a\nb\n".
	 */
	private String splitAddEnter(String str){
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(str)){
			String[] strs = str.split(";");
			for(int i=0;i<strs.length;i++){
				sb.append(strs[i]);
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh..");
			// XListView控件用户下拉刷新时，执行这个方法
			getCouponsData(1,pageSize);
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
			RefreshTime.setRefreshTime(mContext, df.format(new Date()));
	}
	
	@Override
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore..");
		// XListView控件用户上拉加载时，执行这个方法
		if(nowPageNum < totalPageNum) {
			// 获取下一页数据
			getCouponsData(nowPageNum+1,pageSize);
		}else {
			ToastUtil.showToast("无更多数据了", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Called after every success, failure or timeout. With 0 items it turns pull-up loading off
	 * and returns early, skipping the last-page check and stopLoadMore. With fewer than 12 items
	 * it turns pull-up off; with 12 or more it turns it on. After that, reaching the last page
	 * turns it off again: for example, with 24 items on page 2 of 2, it is turned on and then off.
	 */
	private void onLoadOver(boolean success) {
		Log.d(TAG, "onLoadMore..over");
		dismissLoading();
		couponsListView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		// 刷新和更新列表
		if(success){
			couponsListView.setVisibility(View.VISIBLE);
			if (couponsDatas == null || couponsDatas.size() == 0) { // 如果没有数据
				ToastUtil.showToast("无卡劵数据", Toast.LENGTH_SHORT);
				couponsListView.setPullLoadEnable(false);
				couponsListView.setAutoLoadEnable(false);
				mAdapter.notifyDataSetChanged();
				couponsListView.stopRefresh();
				return;
			}else {
				if(couponsDatas.size() < pageSize) { // 小于页数时 禁用上拉加载数据
					couponsListView.setPullLoadEnable(false);
					couponsListView.setAutoLoadEnable(false);
				}else { // 正常数据的话 允许 上拉 加载数据
					couponsListView.setPullLoadEnable(true);
					couponsListView.setAutoLoadEnable(true);
				}
				mAdapter.notifyDataSetChanged();
			}
		}else {
			ToastUtil.showToast("加载失败", Toast.LENGTH_SHORT);
		}
		
		// 最后 判断 是否到底
		if(nowPageNum == totalPageNum) { // 当前页 等于 总页数
			// The "last page" toast is skipped on the first load and when there is only one page.
			if(!firstLoad && totalPageNum != 1)
				ToastUtil.showToast("已至最后一页", Toast.LENGTH_SHORT);
			couponsListView.setPullLoadEnable(false);
			couponsListView.setAutoLoadEnable(false);
			firstLoad = false;
		}
		couponsListView.stopRefresh();
		couponsListView.stopLoadMore();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			couponsListView.autoRefresh();
		}
	}

	/**
	 * Runs on its own thread: it sleeps 2700 ms and then, if the loading dialog is still showing,
	 * posts onLoadOver(false) to the UI thread so the list is not left loading forever.
	 */
	Runnable loadingTimeCount = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(2700);
				if(loadingDialog.isShowing()) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							onLoadOver(false);
						}
					});
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
}
