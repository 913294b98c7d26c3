/*
 * Renders each bill in the owning ACT_Bill's billList as one row. The adapter reads the list
 * straight from the activity, so changes made by BillResponseListener appear after
 * notifyDataSetChanged.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.bean.BillBean;
import com.elmera.ewater.utils.DateUtil;

/**
 * 账单列表的Adapter：交易描述、时间、带收支符号的金额
 */
class BillAdapter extends BaseAdapter {

	private final ACT_Bill activity;

	BillAdapter(ACT_Bill activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view can be drawn before any page has
		// loaded.
		return activity.billList == null ? 0 : activity.billList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.billList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; all three texts are set again below, so none
		// of the previous bill's values remain.
		View v = convertView != null ? convertView : View.inflate(activity, R.layout.item_bill, null);
		BillBean bill = activity.billList.get(position);
		((TextView) v.findViewById(R.id.tv_bill_desc)).setText(bill.tradeDesc);
		((TextView) v.findViewById(R.id.tv_bill_date)).setText(DateUtil.getFormatLongTime(bill.createDate, "yyyy-MM-dd HH:mm"));
		// 与详情页相同：只有"1"为收入
		((TextView) v.findViewById(R.id.tv_bill_amount)).setText(("1".equals(bill.incomeExpenses) ? "+" : "-") + bill.tradeAmount);
		return v;
	}
}
