/*
 * Applies one page of bill data to ACT_Bill. After the dialog is dismissed, any result code other
 * than HANDLE_SUCCESS gives a toast and ends loading with false. On success, the paging figures
 * and the page's bills are stored on the activity and merged into billList, the adapter is
 * refreshed, and loading ends with true.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.elmera.ewater.bean.BillBean;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.ToastUtil;

/**
 * 账单列表一页的应答：第1页替换列表，其后各页追加
 */
class BillResponseListener implements Response.Listener<String> {

	private final ACT_Bill activity;
	private final int pageNum;

	BillResponseListener(ACT_Bill activity, int pageNum) {
		this.activity = activity;
		this.pageNum = pageNum;
	}

	@Override
	public void onResponse(String response) {
		activity.loadingDialog.dismiss();
		if (!"HANDLE_SUCCESS".equals(JsonUtil.getValue(response, Constants.resultCode))) {
			ToastUtil.showToast("加载失败", Toast.LENGTH_SHORT);
			activity.finishLoading(false);
			return;
		}
		ResultPageBean page = JsonUtil.getPageData(response);
		// Without page data, the requested page number stands in for both the current page and the
		// page count. For example, a page-1 request with no paging gives currentPage 1 and
		// totalPages 1.
		activity.currentPage = page == null ? pageNum : page.pageNum;
		activity.totalPages = page == null ? pageNum : page.pages;
		activity.totalCount = page == null ? 0 : page.total;
		activity.loadedBills = JsonUtil.getObjectList(response, BillBean.class);
		// Page 1 clears the list first, so reloading page 1 replaces the rows instead of
		// duplicating them.
		if (pageNum == 1) {
			activity.billList.clear();
		}
		activity.billList.addAll(activity.loadedBills);
		activity.adapter.notifyDataSetChanged();
		// This check runs after the merge, so the toast appears only when the whole list is empty,
		// not just this page.
		if (activity.billList.isEmpty()) {
			ToastUtil.showToast("暂无账单", Toast.LENGTH_SHORT);
		}
		activity.finishLoading(true);
	}
}
