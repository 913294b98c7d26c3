/*
 * Shows the user's bills as a paged list that supports pull-to-refresh and loading further pages.
 * init calls initData, setupListView and loadFirstPage in that order. That order matters because
 * setupListView creates loadingDialog, and loadBills shows it before it queues a request. Each
 * request is a GET that carries the stored token, a page number and a page size. Its response and
 * error listeners receive this activity and, for responses, the requested page. currentPage and
 * totalPages decide whether the list may load more: updateLoadMoreState applies that decision, and
 * finishLoading calls updateLoadMoreState again after a request.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.bean.BillBean;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.util.AppConfig;
import com.elmera.ewater.util.DataManager;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 账单列表
 */
public class ACT_Bill extends YiActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

	@ViewInject(value = R.id.back)
	private ImageView backButton;

	@ViewInject(value = R.id.lv_bill)
	private PullToRefreshSwipeMenuListView billLv;

	/**
	 * Stays -1 until a page is recorded; updateLoadMoreState keeps load-more off while it is -1.
	 */
	int currentPage = -1;
	long totalPages;
	long totalCount;

	/** 请求 pageSize */
	private final int pageSize = 12;
	BillAdapter adapter;
	List<BillBean> billList;
	List<BillBean> loadedBills;
	Dialog loadingDialog;
	private DataManager statusFormatter;

	private AdapterView.OnItemClickListener itemClickListener = new BillItemClickListener(this);

	/**
	 * Shows the loading dialog, then queues a GET on the shared request queue. The response
	 * listener is given pageNum, so it knows which page the reply belongs to. For example,
	 * loadBills(2, 12) asks for the second block of 12 bills.
	 */
	private void loadBills(int pageNum, int pageSize) {
		loadingDialog.show();
		String url = "https://mobile.waterapp.example/water-mobile/account/td/findBillList?token="
				+ SpUtil.getInstance(mContext).getToken() + "&pageNum=" + pageNum + "&pageSize=" + pageSize;
		YLog.d(this, "url:" + url);
		StringRequest billListRequest = new StringRequest(Method.GET, url,
				new BillResponseListener(this, pageNum), new BillErrorListener(this));
		mQueue.add(billListRequest);
	}

	/**
	 * Resets the list after a request ends: it stamps the refresh time and stops the refresh
	 * header. It also re-checks whether more pages may load before it stops the load-more footer.
	 */
	final void finishLoading(boolean isSuccess) {
		billLv.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		billLv.stopRefresh();
		updateLoadMoreState();
		billLv.stopLoadMore();
		billLv.stopRefresh();
	}

	private void setupListView() {
		billLv.setDividerHeight(0);
		billLv.getHeaderView().setContainerBackgroundColor(getResources().getColor(R.color.system_blue_1));
		billLv.getHeaderView().setTextColor(getResources().getColor(R.color.system_blue_2));
		billLv.setPullRefreshEnable(true);
		billLv.setPullLoadEnable(true);
		billLv.setAutoLoadEnable(true);
		// Runs right after load-more was switched on, so it immediately turns it off again while
		// currentPage is still -1.
		updateLoadMoreState();
		billLv.setXListViewListener(this);
		billLv.setOnItemClickListener(itemClickListener);
		billLv.setAdapter(adapter);
		backButton.setOnClickListener(this);
		// Creates loadingDialog here, because init calls loadFirstPage next and loadBills needs
		// the dialog.
		initLoadingDialog();
	}

	private void initData() {
		AppConfig.activityNeedsDestroy = false;
		adapter = new BillAdapter(this);
		billList = new ArrayList<BillBean>();
		loadedBills = new ArrayList<BillBean>();
		statusFormatter = new DataManager();
	}

	private void loadFirstPage() {
		loadBills(1, pageSize);
	}

	private void initLoadingDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "加载中..");
		// Reads the window attributes and writes them back after setting the gravity, so the
		// dialog window is centred.
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(lp);
	}

	private void updateLoadMoreState() {
		if (billLv != null) {
			// Example: with currentPage 2 and totalPages 5, loading stays on; with currentPage 5,
			// or with no page loaded yet (-1), it is switched off.
			if (currentPage < totalPages && currentPage != -1) {
				billLv.setPullLoadEnable(true);
				billLv.setAutoLoadEnable(true);
			}
			else {
				billLv.setPullLoadEnable(false);
				billLv.setAutoLoadEnable(false);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always reloads from page 1. The time is saved as an "MM-dd HH:mm" string,
		// which finishLoading later shows through RefreshTime.getRefreshTime.
		loadBills(1, pageSize);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		RefreshTime.setRefreshTime(mContext, sdf.format(new Date()));
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page only while pages remain. Otherwise it shows a toast, disables
		// load-more and stops the footer spinner itself, because no request will reach
		// finishLoading.
		if (currentPage < totalPages) {
			loadBills(currentPage + 1, pageSize);
		}
		else {
			ToastUtil.showToast("无更多数据了", Toast.LENGTH_SHORT);
			billLv.setPullLoadEnable(false);
			billLv.stopLoadMore();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_bill;
	}

	@Override
	public void init() {
		initData();
		setupListView();
		loadFirstPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;

		default:
			break;
		}
	}

}
