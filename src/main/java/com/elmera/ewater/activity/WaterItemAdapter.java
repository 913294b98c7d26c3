/*
 * Lays out the water-use detail as label/value rows built from ACT_BillDetailForWaterUse's state
 * rather than from a list of its own. Row 0 is the bill title, the following rows are the
 * waterItems, and an optional last row holds the creation date.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.bean.AccountWaterItem;
import com.elmera.ewater.utils.DateUtil;

/**
 * 用水明细：首行账单名称，然后每个商品的名称与水量，有创建时间时末行为创建时间
 */
class WaterItemAdapter extends BaseAdapter {

	private final ACT_BillDetailForWaterUse activity;

	WaterItemAdapter(ACT_BillDetailForWaterUse activity) {
		this.activity = activity;
	}

	private boolean hasDate() {
		// A missing accountWater, or a createDate of 0 or less, means there is no date row.
		return activity.accountWater != null && activity.accountWater.createDate > 0;
	}

	@Override
	public int getCount() {
		// For example, 3 items with a date give 1 + 3 + 1 = 5 rows, and no items with no date give
		// 1 row.
		return 1 + (activity.waterItems == null ? 0 : activity.waterItems.size()) + (hasDate() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, because rows come from several sources.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : View.inflate(activity, R.layout.item_label_value, null);
		TextView label = (TextView) v.findViewById(R.id.tv_label);
		TextView value = (TextView) v.findViewById(R.id.tv_value);
		int items = activity.waterItems == null ? 0 : activity.waterItems.size();
		if (position == 0) {
			label.setText("账单名称");
			value.setText(activity.billTitle);
		} else if (position <= items) {
			AccountWaterItem item = activity.waterItems.get(position - 1);
			label.setText(item.goodsName);
			value.setText(item.goodsNumber + "毫升");
		} else {
			label.setText("创建时间");
			value.setText(DateUtil.getFormatLongTime(activity.accountWater.createDate, "yyyy-MM-dd HH:mm"));
		}
		return v;
	}
}
