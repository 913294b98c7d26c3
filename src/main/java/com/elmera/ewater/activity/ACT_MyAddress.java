/*
 * Shows the user's saved addresses in a pull-to-refresh list with swipe-to-delete. Pages come from
 * the server over Volley, and a cached copy is used when there is no network. onResume and
 * onRefresh reset pageNum to 1 and call getMyAddressList, while onLoadMore advances it. Responses
 * fill mAddressList and the adapter together, because row positions index into both. Deleting goes
 * from the swipe menu to a confirm dialog, then a POST, then removal at the same position in both
 * lists. When started with flag 1, tapping a row hands the chosen address back to the caller.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AddressBean;
import com.elmera.ewater.bean.AddressListBean;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.YLog;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACT_MyAddress extends YiActivity implements OnClickListener,
		IXListViewListener, OnMenuItemClickListener, OnItemClickListener {
	public static final int REQ_SELECT_ADDRESS = 9322;
	@ViewInject(R.id.iv_act_my_address_back)
	ImageView backImageView;
	@ViewInject(R.id.tv_add_my_address)
	TextView addAddressView;
	@ViewInject(R.id.lv_my_address)
	PullToRefreshSwipeMenuListView mListView;

	/**
	 * Holds the same rows in the same order as mAddressList; every add, clear and remove in this
	 * class touches both so a position means the same address in each.
	 */
	private QuickAdapter<AddressBean> mAdapter;
	private List<AddressBean> mAddressList = new ArrayList<AddressBean>();
	/**
	 * One-based page index sent as pageNum; only page 1 replaces existing rows, later pages
	 * append.
	 */
	private int pageNum = 1;// 分页页数

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_address;
	}

	@Override
	public void init() {
		backImageView.setOnClickListener(this);
		addAddressView.setOnClickListener(this);

		mListView.setPullRefreshEnable(true);
		// Load-more starts off and is switched on only once a response shows there may be more
		// pages.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.getHeaderView().setContainerBackgroundColor(getResources().getColor(R.color.bg_content))
				.setTextColor(getResources().getColor(R.color.black));
		
		mAdapter = new QuickAdapter<AddressBean>(mContext,
				R.layout.item_my_address) {

			@Override
			protected void convert(BaseAdapterHelper helper, final AddressBean item) {
				helper.setText(R.id.tv_consignee_name, item.consigneeName);
				if(item.consigneeSex != null){
					if(item.consigneeSex.equals("1")){
						helper.setText(R.id.tv_consignee_gender,"先生");
					}else{
						helper.setText(R.id.tv_consignee_gender,"女士");
					}
				}
				
				helper.setText(R.id.tv_consignee_number, item.phoneNumber);
				helper.setText(R.id.tv_consignee_address,item.addrDetail);
				helper.getView(R.id.iv_edit_consignee_address).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Looks the bean up by the row's position at click time rather than using
						// the bound item, so it depends on mAddressList matching the adapter.
						putExtra("consigneeAddressBean", mAddressList.get(helper.getPosition()));
						startActivity(ACT_EditAddress.class,ANIM_TYPE.RIGHT_IN);
					}
				});
			}
		};
		mListView.setAdapter(mAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(getResources().getColor(
								R.color.backgroud_title)));
				// set item width
				deleteItem.setWidth(AndroidUtil.dip2px(mContext, 70));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(this);
		mListView.setOnItemClickListener(this);
		
		// Offline start: shows the last non-empty response stored under the phone-based key, or
		// hides the list when nothing is cached.
		if(!AndroidUtil.isNetworkValid(mContext)){
			SpUtil spUtil = SpUtil.getInstance(mContext);
    		String cacheJson = spUtil.getString(spUtil.getString("phone", "")+"_address","");
    		if(!TextUtils.isEmpty(cacheJson)){
    			AddressListBean bean = GsonUtil.fromJson(cacheJson, AddressListBean.class);
    			List<AddressBean> addressList = bean.result_data;
    			mListView.setPullLoadEnable(true);
    			// Uses <= here, unlike the < in the network path, so a cached page of exactly
    			// pageSize rows (say 10 of 10) also keeps load-more off.
    			if (addressList.size() <= bean.result_page.pageSize) {
    				mListView.setPullLoadEnable(false);
    			}
    
    			// pageNum is still 1 at this point, so this branch is skipped and the cached rows
    			// are appended.
    			if (pageNum > 1
    					&& mAddressList.size() == bean.result_page.total) {
    				mListView.setPullLoadEnable(false);
    				showToastShort("没有更多数据了");
    			} else {
    				mAddressList.addAll(addressList);
    				mAdapter.addAll(addressList);
    				mAdapter.notifyDataSetChanged();
    			}
    		}else{
    			mListView.setVisibility(View.GONE);
    		}
		}
	}
	
	private void getMyAddressList() {
		// Stamps the current time as the header's last-refresh text before the request goes out,
		// whatever its outcome.
		String time = DateUtil.getFormatDateTime(new Date(), "MM-dd HH:mm");

		RefreshTime.setRefreshTime(mContext, time);
		mListView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		// Token and page travel as query parameters of a GET.
		String url = "https://mobile.app.example/app-mobile/member/addr/findAddrList?token="
				+ SpUtil.getInstance(mContext).getToken() + "&pageNum="
				+ pageNum;
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						AddressListBean bean = GsonUtil.fromJson(response,
								AddressListBean.class);
						// A null parse or any result_code other than HANDLE_SUCCESS (case ignored)
						// changes no rows; only the refresh indicator is stopped.
						if (bean != null
								&& bean.result_code
										.equalsIgnoreCase("HANDLE_SUCCESS")) {
							List<AddressBean> addressBeanList = bean.result_data;
							if (addressBeanList.size() > 0) {
								mListView.setPullLoadEnable(true);
								mListView.setVisibility(View.VISIBLE);
								SpUtil spUtil = SpUtil.getInstance(mContext);
						    	// Caches the raw response for offline use; since every non-empty
						    	// page is written, the cache holds the most recent non-empty page,
						    	// not the whole list.
						    	spUtil.putString(spUtil.getString("phone", "")+"_address", response);

								YLog.e(this, "addressBeanList----"
										+ addressBeanList.size());
								// A short page means the last page: with pageSize 10, a page of 7
								// turns load-more and auto-load off.
								if (addressBeanList.size() < bean.result_page.pageSize) {
									mListView.setPullLoadEnable(false);
									mListView.setAutoLoadEnable(false);
								}

								// Example: total 20, two full pages already loaded (20 rows); a
								// further page with rows arrives, the count already equals total,
								// so nothing is appended and the handler returns before
								// stopRefresh.
								if (pageNum > 1
										&& mAddressList.size() == bean.result_page.total) {
									mListView.setPullLoadEnable(false);
									mListView.setAutoLoadEnable(false);
									showToastShort("没有更多数据了");
									return;
								} else {
									// Page 1 replaces the list, so a refresh after returning from
									// add or edit screens does not duplicate rows.
									if (pageNum == 1) {
										mAddressList.clear();
										mAdapter.clear();
									}
									mAddressList.addAll(addressBeanList);
									mAdapter.addAll(addressBeanList);
									mAdapter.notifyDataSetChanged();
								}
							} else {
								// An empty page disables load-more but leaves the existing rows
								// and visibility unchanged.
								mListView.setPullLoadEnable(false);
								showToastShort("暂无地址，马上添加吧！");
							}
						}
						mListView.stopRefresh();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops the refresh animation so the header does not spin after a failed
						// request.
						mListView.stopRefresh();
						showToastShort("网络异常");
					}
				});
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_my_address_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.tv_add_my_address:
			startActivity(ACT_NewAddress.class,ANIM_TYPE.RIGHT_IN);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarts paging so the next response clears and reloads from the first page.
		pageNum = 1;
		getMyAddressList();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; if the request fails the counter stays advanced.
		pageNum += 1;
		getMyAddressList();
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Only one swipe item (delete) is created, so the menu index is not checked.
		showDeleteDialog(position);
	}

	private void showDeleteDialog(final int position) {
		SimpleDialog deleteDialog = SimpleDialog.builder(mContext, "您确定要删除该地址吗？", "取消", "确定", new OnButtonClickListener2() {
					@Override
					public void onClick(YiBaseDialog dialog, BtnType type) {
						dialog.dismiss();
						// The right button is the confirm label; the left button only dismisses.
						if (type == BtnType.RIGHT) {
							deleteAddress(position);
						}
					}
				});
		deleteDialog.show();
	}

	// 参数：token，id(地址id)
	private void deleteAddress(final int position) {
		StringRequest request = new StringRequest(Method.POST,
				"https://mobile.app.example/app-mobile/member/addr/deleteAddr",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						JsonResultBean<String> bean = GsonUtil.fromJson(response, JsonResultBean.class);
						// Rows are removed only after the server reports HANDLE_SUCCESS, so a
						// failed delete leaves the list untouched.
						if (bean!=null && bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
							// Removes the same position from the adapter and mAddressList to keep
							// them aligned.
							mAdapter.remove(position);
							mAddressList.remove(position);
							mAdapter.notifyDataSetChanged();
							showToastShort("删除成功!");
						}else{
							showToastShort("删除失败!");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToastShort("网络异常，删除失败!");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends these as form fields of the POST body.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", SpUtil.getInstance(mContext).getToken());
				// Reads the id when the request is sent, before the response removes that row from
				// mAddressList.
				params.put("id",mAddressList.get(position).id);
				return params;
			}
		};
		mQueue.add(request);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, which picks up addresses added or edited in other
		// screens.
		pageNum = 1;
		getMyAddressList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// flag 1 marks selection mode; without it (default -1) tapping a row does nothing.
		int flag = getIntent().getIntExtra("flag", -1);
		if (flag == 1) {// 用于选择地址

			// ListView positions count header rows such as the pull-to-refresh header, so their
			// number is subtracted to index mAddressList.
			AddressBean bean = mAddressList.get(position - mListView.getHeaderViewsCount());
			
			Intent intent = new Intent(); 
			intent.putExtra("addressBean", bean);
			// Returns result code 1 with the chosen bean under "addressBean" and closes the
			// screen.
			this.setResult(1, intent); 
			finish(ANIM_TYPE.RIGHT_OUT); 
		}
	}
}
