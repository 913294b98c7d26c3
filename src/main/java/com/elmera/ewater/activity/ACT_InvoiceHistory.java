/*
 * Lists the member's invoices page by page. It shows the cached first page at once, then replaces
 * it with server data when the network is available. pageNum is shared state: onRefresh resets it
 * to 1, onLoadMore increments it before requesting, and failures step it back so the next attempt
 * asks for the same page. Each reply feeds mDatas and the QuickAdapter together, so the two lists
 * are cleared and filled in step, and only a first-page reply is written back to the cache.
 */
package com.elmera.ewater.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.InvoiceListBean;
import com.elmera.ewater.bean.InvoiceListBean.MemberInvoice;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.MyToast;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ACT_InvoiceHistory extends YiActivity implements View.OnClickListener,PullToRefreshSwipeMenuListView.IXListViewListener{
	
	@ViewInject(R.id.iv_invoice_history_back)
	ImageView backImageView;
	@ViewInject(R.id.invoice_list)
	PullToRefreshSwipeMenuListView mListView;
	private QuickAdapter<MemberInvoice> mAdapter;
	private int pageNum = 1;
	private int pageSize =10;
	private List<MemberInvoice> mDatas = new ArrayList<MemberInvoice>();

	@Override
	protected int getLayoutId() {
		return R.layout.act_invoice_history;
	}

	@Override
	public void init() {
		backImageView.setOnClickListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(ACT_InvoiceHistory.this);
		// Binds one invoice to a row: status 0 shows under review, 1 shows mailed, and any other
		// value shows signed for.
		mAdapter = new QuickAdapter<MemberInvoice>(mContext, R.layout.item_invoice) {
			@Override
			protected void convert(BaseAdapterHelper helper, MemberInvoice item) {
				helper.setText(R.id.tv_item_invoice_title, item.invoiceTitle);
				helper.setText(R.id.tv_item_invoice_money, new StringBuilder().append(item.invoiceAmount).toString());
				helper.setText(R.id.tv_invoice_date, DateUtil.getCurrentDate(item.createDate));
				if(item.invoiceStatus ==0){
					helper.setText(R.id.tv_item_invoice_status, "审核中");
				}else if(item.invoiceStatus ==1){
					helper.setText(R.id.tv_item_invoice_status, "已邮寄");
				}else {
					helper.setText(R.id.tv_item_invoice_status, "已签收");
				}
				// addrInfo is "name,phone,address"
				String name = item.addrInfo.split(",")[0];
				// addrInfo must hold at least three comma-separated parts, or indexing throws
				// ArrayIndexOutOfBoundsException; any text after a third comma is not shown.
				String phone = item.addrInfo.split(",")[1];
				String address = item.addrInfo.split(",")[2];
				
				helper.setText(R.id.tv_item_receiver_name, name);
				helper.setText(R.id.tv_item_receiver_number, phone);
				helper.setText(R.id.tv_item_receiver_address, address);
			}
		};
		mListView.setAdapter(mAdapter);
		// The refresh time is stamped with the moment the screen opens, in month-day hour:minute
		// form.
		String formatDateTime = DateUtil.getFormatDateTime(new Date(), "MM-dd HH:mm");
		RefreshTime.setRefreshTime(mContext, formatDateTime);
		mListView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		
		// A saved first page is shown right away and is cleared when page 1 arrives from the
		// network.
		String jsonStr =mCache.getAsString("invoice_jsonStr");
		if(!TextUtils.isEmpty(jsonStr)){
			pageNum=1;
			InvoiceListBean invoiceListBean = GsonUtil.fromJson(jsonStr, InvoiceListBean.class);
			mDatas.addAll(invoiceListBean.result_data);
			mAdapter.addAll(invoiceListBean.result_data);
			mAdapter.notifyDataSetChanged();
		}
		
		if(AndroidUtil.isNetworkValid(mContext)){
			pageNum=1;
			getInvoiceList();
		}else{
			MyToast.show(mContext, "当前网络不可用，请检查设置！", R.drawable.network_error, MyToast.TOP_MARGIN, false);
		}
		
	}

	private void getInvoiceList() {
		StringRequest request = new StringRequest(Request.Method.GET, "https://mobile.water-app.example/app-mobile/member/invoice/findMemberInvoiceList" + "?token="	+ SpUtil.getInstance(mContext).getToken() + "&pageNum="+pageNum+"&pageSize="+pageSize, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				InvoiceListBean invoiceListBean = GsonUtil.fromJson(jsonStr, InvoiceListBean.class);
				// A result code other than success is treated as a server error and rolls pageNum
				// back.
				if(invoiceListBean !=null && invoiceListBean.result_code.equals("HANDLE_SUCCESS")){
				List<MemberInvoice> invoiceList = invoiceListBean.result_data;
				if(invoiceList != null && invoiceList.size()>0){
					mListView.setPullLoadEnable(true);
					// A short page, e.g. 6 items with pageSize 10, means no more pages, so
					// load-more is turned off.
					if(invoiceList.size()<pageSize){
						mListView.setPullLoadEnable(false);
					}
					// On page 1, cached or earlier rows are cleared from both lists before the new
					// rows are added.
					if(pageNum==1){
						if(mDatas.size()>0){
						mDatas.clear();
						mAdapter.clear();
						}
					}
					// When the list already holds the server's total, e.g. 20 rows of 20, the page
					// is not added and the method returns with a toast saying all data is loaded.
					if(mDatas.size()==invoiceListBean.result_page.total){
						showToastShort("数据已全部加载完毕");
						mListView.setPullLoadEnable(false);
						return;
					}else{
						mDatas.addAll(invoiceList);
						mAdapter.addAll(invoiceList);
						mAdapter.notifyDataSetChanged();
						if (pageNum == 1) {
							// Only the first page's raw JSON is cached, which matches what init
							// restores.
							mCache.put("invoice_jsonStr", jsonStr);
						}
					}
				}else{
					showToastShort("暂无开票记录");
				}
				}else{
					showToastShort("服务器异常，请稍后重试");
					if(pageNum>1){
						pageNum--;
					}
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				
			}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Undoes the page step that onLoadMore made, so a retry asks for the same
					// page.
					if(pageNum>1){
						pageNum--;
					}
					mListView.stopRefresh();
					mListView.stopLoadMore();
					MyToast.show(mContext, "网络异常", MyToast.TOP_MARGIN, false);
				}
			});
		mQueue.add(request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_invoice_history_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;

		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		pageNum=1;
		getInvoiceList();
	}
	@Override
	public void onLoadMore() {
		if(AndroidUtil.isNetworkValid(mContext)){
			// Moves to the next page before requesting; both failure paths step it back.
			pageNum++;
			getInvoiceList();
		}else{
			showToastShort("当前网络不可用，请检查设置");
		}
	}
	
}
