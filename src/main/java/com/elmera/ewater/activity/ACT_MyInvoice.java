/*
 * Invoice menu screen: init routes taps on the back arrow and on both invoice entries to onClick,
 * which either closes the screen with a right-out animation or opens the add-invoice or
 * invoice-history screen with a right-in animation.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;

public class ACT_MyInvoice extends YiActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_act_my_invoice_back)
	ImageView backImageView;

	@ViewInject(R.id.iv_add_invoice)
	ImageView iv_add_invoice;

	@ViewInject(R.id.iv_invoice_record)
	ImageView iv_invoice_record;

	@ViewInject(R.id.rl_add_invoice)
	RelativeLayout rl_add_invoice;

	@ViewInject(R.id.rl_invoice_records)
	RelativeLayout rl_invoice_records;

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_invoice;
	}

	@Override
	public void init() {

		backImageView.setOnClickListener(this);
		iv_add_invoice.setOnClickListener(this);
		iv_invoice_record.setOnClickListener(this);
		rl_add_invoice.setOnClickListener(this);
		rl_invoice_records.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_act_my_invoice_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		// Each entry has a row layout and an icon, and both ids lead to the same screen, so a tap
		// anywhere on the row works.
		case R.id.rl_add_invoice:
		case R.id.iv_add_invoice:
			startActivity(ACT_AddInvoice.class, ANIM_TYPE.RIGHT_IN);
			break;
		case R.id.rl_invoice_records:
		case R.id.iv_invoice_record:
			startActivity(ACT_InvoiceHistory.class, ANIM_TYPE.RIGHT_IN);
			break;

		default:
			break;
		}
	}
}
