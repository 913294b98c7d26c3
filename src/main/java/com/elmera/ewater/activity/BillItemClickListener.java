/*
 * Opens the detail screen for a tapped bill, passing its id, data code and description as the
 * extras accountTdId, dataCode and billTitle.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elmera.ewater.base.YiActivity.ANIM_TYPE;
import com.elmera.ewater.bean.BillBean;

/**
 * 点击账单打开详情：购水(0001)打开用水账单详情，其余打开账单详情
 */
class BillItemClickListener implements AdapterView.OnItemClickListener {

	private final ACT_Bill activity;

	BillItemClickListener(ACT_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the list's refresh header, getItemAtPosition allows for it
		Object item = parent.getItemAtPosition(position);
		// A tap on anything that is not a BillBean, such as a header view, does nothing.
		if (!(item instanceof BillBean)) {
			return;
		}
		BillBean bill = (BillBean) item;
		activity.putExtra("accountTdId", bill.id);
		activity.putExtra("dataCode", bill.dataCode);
		activity.putExtra("billTitle", bill.tradeDesc);
		// Only a data code exactly equal to "0001" opens ACT_BillDetailForWaterUse; any other
		// code, null included, opens ACT_BillDetail.
		activity.startActivity("0001".equals(bill.dataCode) ? ACT_BillDetailForWaterUse.class : ACT_BillDetail.class,
				ANIM_TYPE.RIGHT_IN);
	}
}
