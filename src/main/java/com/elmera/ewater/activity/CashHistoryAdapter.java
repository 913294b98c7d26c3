/*
 * Builds one row per withdrawal record in ACT_GetCashHistory's dataList. Each row shows the
 * subject, the start date, the amount after a yuan sign, and the audit status. The status text
 * comes from the activity's dataManager.describe, so the adapter holds no status mapping of its
 * own.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.bean.AccountWctdBean;
import com.elmera.ewater.utils.DateUtil;

/**
 * 提现记录的行，与ACT_GetCacheHistory相同：名称、日期、金额、审核状态
 */
class CashHistoryAdapter extends BaseAdapter {

	private final ACT_GetCashHistory activity;

	CashHistoryAdapter(ACT_GetCashHistory activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null dataList counts as empty, so the list can be drawn before the first load.
		return activity.dataList == null ? 0 : activity.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; all four texts are overwritten on every
		// call, so no old record's data remains.
		View v = convertView != null ? convertView : View.inflate(activity, R.layout.adapter_get_cache_item, null);
		AccountWctdBean bean = activity.dataList.get(position);
		((TextView) v.findViewById(R.id.adapter_get_cache_item_title)).setText(bean.subject);
		((TextView) v.findViewById(R.id.adapter_get_cache_item_date)).setText(DateUtil.getFormatLongTime(bean.startTime, "yyyy年MM月dd日"));
		((TextView) v.findViewById(R.id.adapter_get_cache_item_money)).setText("￥" + bean.wcAmount);
		((TextView) v.findViewById(R.id.adapter_get_cache_item_status)).setText(activity.dataManager.describe(bean.auditStatus));
		return v;
	}
}
