/*
 * Handles the server reply for either one withdrawal or one page of withdrawal history. Which
 * constructor built the listener chooses the path. Both paths read the JSON result code first. The
 * withdrawal path shows a toast for each code, and on password codes it updates the lock info. The
 * history path writes the paging fields into the history screen, then replaces or extends its
 * list.
 */
package com.elmera.ewater.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.elmera.ewater.base.YiActivity.ANIM_TYPE;
import com.elmera.ewater.bean.AccountWctdBean;
import com.elmera.ewater.bean.ResultPageBean;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.ToastUtil;

/**
 * 提现的应答：申请提现(结果码同ACT_GetCache)或提现记录的一页(同ACT_GetCacheHistory)
 */
class WithdrawResponseListener implements Response.Listener<String> {

	private ACT_GetCash cashActivity;
	private ACT_GetCashHistory historyActivity;
	/**
	 * The requested page. Page 1 clears the list, and this value is the fallback for currentPage
	 * and pageCount when the reply has no page info.
	 */
	private int page;

	WithdrawResponseListener(ACT_GetCash activity) {
		cashActivity = activity;
	}

	WithdrawResponseListener(ACT_GetCashHistory activity, int page) {
		historyActivity = activity;
		this.page = page;
	}

	@Override
	public void onResponse(String response) {
		Object code = JsonUtil.getValue(response, Constants.resultCode);
		if (cashActivity != null) {
			onWithdraw(code, response);
		} else {
			onHistoryPage(code, response);
		}
	}

	private void onWithdraw(Object code, String response) {
		ACT_GetCash activity = cashActivity;
		if ("HANDLE_SUCCESS".equals(code)) {
			ToastUtil.showToast("操作成功", Toast.LENGTH_SHORT);
			activity.finish(ANIM_TYPE.RIGHT_OUT);
		} else if ("PAY_PASSWORD_ERROR".equals(code)) {
			activity.parseLockInfo(response);
			// parseLockInfo runs first so errorNumber and lockedTime reflect this reply. 4
			// failures gives the lock warning with the hours, any other count above 1 shows the
			// count, 1 shows a plain message, and 0 shows nothing.
			if (activity.errorNumber == 4) {
				ToastUtil.showToast("密码已连续错误" + activity.errorNumber + "次,再次输错，提现功能将被锁定"
						+ activity.lockedTime + "小时", Toast.LENGTH_LONG);
			} else if (activity.errorNumber > 1) {
				ToastUtil.showToast("密码已连续错误" + activity.errorNumber + "次", Toast.LENGTH_SHORT);
			} else if (activity.errorNumber == 1) {
				ToastUtil.showToast("支付密码错误.", Toast.LENGTH_SHORT);
			}
			activity.passwordInput.setText("");
			activity.passwordInput.requestFocus();
		} else if ("PAY_PASSWORD_LOCKED".equals(code)) {
			activity.parseLockInfo(response);
			ToastUtil.showToast("支付密码错误超过次数，已被锁定", Toast.LENGTH_LONG);
		} else if ("SMS_CODE_ERROR".equals(code)) {
			ToastUtil.showToast("验证码错误", Toast.LENGTH_SHORT);
		} else if ("SMS_CODE_NOT_EXISTS".equals(code)) {
			ToastUtil.showToast("验证码不存在", Toast.LENGTH_SHORT);
		} else {
			ToastUtil.showToast("提现失败", Toast.LENGTH_SHORT);
		}
		// Reached for every code, unknown ones included, so the dialog always closes.
		activity.loadingDialog.dismiss();
	}

	private void onHistoryPage(Object code, String response) {
		ACT_GetCashHistory activity = historyActivity;
		if (!"HANDLE_SUCCESS".equals(code)) {
			activity.onLoadResult(false);
			return;
		}
		ResultPageBean pageData = JsonUtil.getPageData(response);
		// With no page info, a request for page 2 sets both currentPage and pageCount to 2 and
		// totalRecords to 0.
		activity.currentPage = pageData == null ? page : pageData.pageNum;
		activity.pageCount = pageData == null ? page : pageData.pages;
		activity.totalRecords = pageData == null ? 0 : pageData.total;
		activity.cacheList = JsonUtil.getObjectList(response, AccountWctdBean.class);
		// 第1页替换列表，其后各页追加
		if (page == 1) {
			activity.dataList.clear();
		}
		activity.copyToDataList();
		activity.onLoadResult(true);
	}
}
