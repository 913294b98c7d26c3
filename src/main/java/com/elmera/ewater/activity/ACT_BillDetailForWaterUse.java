/*
 * Shows the detail of one water-use bill, with its consumption items listed through
 * WaterItemAdapter. init calls initLoadingDialog, then initArguments, then setupList. The dialog
 * must exist before initArguments calls loadBillDetail, and initArguments also creates the adapter
 * that setupList attaches to the list. The reply goes to WaterUseResponseListener along with the
 * requested dataCode. parseResponse only handles the "0001" code and the empty code, and fillViews
 * turns whatever was parsed into the header amount and status.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.bean.AccountWater;
import com.elmera.ewater.bean.AccountWaterItem;
import com.elmera.ewater.bean.BillBean;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.util.AppConfig;
import com.elmera.ewater.util.DataManager;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.YLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用水账单详情
 */
public class ACT_BillDetailForWaterUse extends YiActivity implements View.OnClickListener {

	@ViewInject(value = R.id.titleTV)
	private TextView amountText;

	@ViewInject(value = R.id.detail_back)
	private ImageView backButton;

	@ViewInject(value = R.id.tv_status)
	private TextView statusText;

	@ViewInject(value = R.id.ll_detail_content)
	private LinearLayout contentLayout;

	@ViewInject(value = R.id.lv_waterUseBill)
	private ListView waterItemList;

	Dialog loadingDialog;

	/**
	 * initArguments creates the item list empty and leaves the beans null, so that a reply without
	 * data shows 无数据.
	 */
	AccountWater accountWater;
	/**
	 * Holds the parsed consumption items. It starts as an empty list but may be swapped for a new
	 * list object when an array arrives.
	 */
	List<AccountWaterItem> waterItems;
	private BillBean billBean;
	/**
	 * Created in initArguments and attached to the ListView in setupList.
	 */
	WaterItemAdapter waterItemAdapter;

	private DataManager statusFormatter;

	private String accountTdId;
	private String dataCode;
	String billTitle;

	/**
	 * 绑定视图
	 */
	private void setupList() {
		backButton.setOnClickListener(ACT_BillDetailForWaterUse.this);
		// The adapter must already exist, so this runs after initArguments.
		waterItemList.setAdapter(waterItemAdapter);
		waterItemList.setDividerHeight(0);
	}

	private void loadBillDetail(String accountTdId, String dataCode) {
		loadingDialog.show();
		String url = "https://mobile.waterapp.example/water-mobile/account/td/findBillTd?token="
				+ SpUtil.getInstance(mContext).getToken() + "&accountTdId=" + accountTdId +
				"&dataCode=" + dataCode;
		YLog.d(this, "url:" + url);
		// The listener gets dataCode, so the reply is parsed by the code that was requested.
		StringRequest request = new StringRequest(Method.GET, url, new WaterUseResponseListener(this, dataCode), new WaterUseErrorListener(this));
		mQueue.add(request);
	}

	private void initArguments() {
		AppConfig.activityNeedsDestroy = false;
		Intent intent = getIntent();
		accountTdId = intent.getStringExtra("accountTdId");
		dataCode = intent.getStringExtra("dataCode");
		billTitle = intent.getStringExtra("billTitle");
		statusFormatter = new DataManager();
		waterItemAdapter = new WaterItemAdapter(this);
		waterItems = new ArrayList<AccountWaterItem>();
		accountWater = null;
		billBean = null;
		loadBillDetail(accountTdId, dataCode);
	}

	final void parseResponse(String dataCode, String response) {
		// Handles the "0001" code: it keeps the first "dataObject" record, if there is one, and
		// reads accountWaterItems as either one object or an array.
		if ("0001".equals(dataCode)) {
			List<AccountWater> waterList = JsonUtil.getObjectList(response, "dataObject", AccountWater.class);
			if (waterList.size() > 0) {
				accountWater = waterList.get(0);
			}

			Object itemObj = JsonUtil.getValue(response, "accountWaterItems");
			if (itemObj instanceof JSONObject) {
				// A single object replaces the list contents with one item, reusing the existing
				// list.
				waterItems.clear();
				waterItems.add(GsonUtil.fromJson(itemObj.toString(), AccountWaterItem.class));
			}
			else if (itemObj instanceof JSONArray) {
				// An array replaces the list reference itself with the newly parsed list.
				waterItems = JsonUtil.getObjectList((JSONArray) itemObj, AccountWaterItem.class);
				Log.d("", waterItems.size() + "");
			}
		}
		else if ("".equals(dataCode)) {
			List<BillBean> billList = JsonUtil.getObjectList(response, "dataObject", BillBean.class);
			if (billList.size() > 0) {
				billBean = billList.get(0);
			}
		}
	}

	final void fillViews() {
		// waterItems is created in initArguments, so in practice only the accountWater record
		// decides whether this branch is taken.
		if ("0001".equals(dataCode) && accountWater != null && waterItems != null) {
			// 消费金额、状态
			amountText.setText("-" + accountWater.tradeAmount);
			statusText.setText(statusFormatter.describePaymentStatus(accountWater.paymentStatus));
		}
		else if (billBean != null) {
			// Only "1" shows the amount as income with "+"; every other value shows it with "-".
			if ("1".equals(billBean.incomeExpenses)) {
				amountText.setText("+" + billBean.tradeAmount);
			}
			else {
				amountText.setText("-" + billBean.tradeAmount);
			}
		}
		else {
			amountText.setText("无数据");
			contentLayout.setVisibility(View.GONE);
		}
	}

	private void initLoadingDialog() {
		loadingDialog = DialogUtils.createLoadingDialog(mContext, "加载中..");
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setAttributes(lp);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_bill_detail_for_wateruse;
	}

	@Override
	public void init() {
		initLoadingDialog();
		initArguments();
		setupList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;

		default:
			break;
		}
	}

}
