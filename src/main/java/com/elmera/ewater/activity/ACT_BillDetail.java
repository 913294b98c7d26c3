/*
 * Shows the detail of one bill entry, picked by the accountTdId, dataCode and billTitle extras in
 * the starting intent. init calls bindViews first and then initArguments. That order matters
 * because bindViews creates loadingDialog, and initArguments goes straight on to loadBillDetail,
 * which shows that dialog. The reply goes to DetailResponseListener together with the dataCode of
 * the request. parseResponse uses that dataCode to decide which single bean field to fill.
 * fillViews then picks a layout by both the dataCode and whether that bean is non-null. The page
 * has five label/value rows: the first holds the bill name, the third and fourth are shown or
 * hidden per branch, and a branch with no matching data falls back to a "无数据" screen.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.bean.AccountWater;
import com.elmera.ewater.bean.AccountWaterItem;
import com.elmera.ewater.bean.AccountWctdBean;
import com.elmera.ewater.bean.ActivityCommissionBean;
import com.elmera.ewater.bean.BillBean;
import com.elmera.ewater.bean.RechargeBean;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.util.AppConfig;
import com.elmera.ewater.util.DataManager;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.YLog;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单详情
 */
public class ACT_BillDetail extends YiActivity implements View.OnClickListener {

	@ViewInject(value = R.id.titleTV)
	private TextView amountText;

	@ViewInject(value = R.id.detail_back)
	private ImageView backButton;

	@ViewInject(value = R.id.tv_status)
	private TextView statusText;

	@ViewInject(value = R.id.row_1)
	private LinearLayout firstRow;

	@ViewInject(value = R.id.row_2)
	private LinearLayout secondRow;

	@ViewInject(value = R.id.row_3)
	private LinearLayout thirdRow;

	@ViewInject(value = R.id.row_4)
	private LinearLayout fourthRow;

	@ViewInject(value = R.id.row_5)
	private LinearLayout fifthRow;

	@ViewInject(value = R.id.ll_detail_content)
	private LinearLayout contentLayout;

	/**
	 * The label and value views of each row, found inside that row's layout by bindViews.
	 */
	private TextView firstRowLabel;
	private TextView firstRowValue;

	private TextView secondRowLabel;
	private TextView secondRowValue;

	private TextView thirdRowLabel;
	private TextView thirdRowValue;

	private TextView fourthRowLabel;
	private TextView fourthRowValue;

	private TextView fifthRowLabel;
	private TextView fifthRowValue;

	Dialog loadingDialog;

	/**
	 * parseResponse fills at most one of these beans, the one that matches dataCode; the others
	 * stay null, and fillViews relies on that to choose its branch.
	 */
	private AccountWater accountWater;
	private AccountWaterItem accountWaterItem;
	private AccountWctdBean withdrawBean;
	private RechargeBean rechargeBean;
	private ActivityCommissionBean commissionBean;
	private BillBean billBean;

	private DataManager statusFormatter;

	private String accountTdId;
	private String dataCode;
	private String billTitle;

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		backButton.setOnClickListener(ACT_BillDetail.this);
		// Every row uses the same inner ids tv_label and tv_value, so each lookup is scoped to its
		// own row view rather than to the activity.
		firstRowLabel = (TextView) firstRow.findViewById(R.id.tv_label);
		firstRowValue = (TextView) firstRow.findViewById(R.id.tv_value);
		secondRowLabel = (TextView) secondRow.findViewById(R.id.tv_label);
		secondRowValue = (TextView) secondRow.findViewById(R.id.tv_value);
		thirdRowLabel = (TextView) thirdRow.findViewById(R.id.tv_label);
		thirdRowValue = (TextView) thirdRow.findViewById(R.id.tv_value);
		fourthRowLabel = (TextView) fourthRow.findViewById(R.id.tv_label);
		fourthRowValue = (TextView) fourthRow.findViewById(R.id.tv_value);
		fifthRowLabel = (TextView) fifthRow.findViewById(R.id.tv_label);
		fifthRowValue = (TextView) fifthRow.findViewById(R.id.tv_value);
		initLoadingDialog();
	}

	/**
	 * Sends a GET with the token, the entry id and the data code. The code is also handed to the
	 * response listener, so parsing follows the code that was actually requested.
	 */
	private void loadBillDetail(String accountTdId, String dataCode) {
		loadingDialog.show();
		String url = "https://mobile.waterapp.example/water-mobile/account/td/findBillTd?token="
				+ SpUtil.getInstance(mContext).getToken() + "&accountTdId=" + accountTdId +
				"&dataCode=" + dataCode;
		YLog.d(this, "url:" + url);
		StringRequest request = new StringRequest(Method.GET, url, new DetailResponseListener(this, dataCode), new DetailErrorListener(this));
		mQueue.add(request);
	}

	private void initArguments() {
		AppConfig.activityNeedsDestroy = false;
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra. A null dataCode matches none of the
		// string codes in parseResponse, so the reply is then parsed into billBean.
		accountTdId = intent.getStringExtra("accountTdId");
		dataCode = intent.getStringExtra("dataCode");
		billTitle = intent.getStringExtra("billTitle");
		statusFormatter = new DataManager();
		loadBillDetail(accountTdId, dataCode);
	}

	/**
	 * Parses the reply according to dataCode, and each branch keeps only the first element of the
	 * "dataObject" list. An empty list leaves that branch's bean null, which later sends fillViews
	 * to a different branch.
	 */
	final void parseResponse(String dataCode, String response) {
		if ("0001".equals(dataCode)) {
			List<AccountWater> waterList = JsonUtil.getObjectList(response, "dataObject", AccountWater.class);
			if (waterList.size() > 0) accountWater = waterList.get(0);
			// accountWaterItems can arrive either as a single object or as an array. An object is
			// read whole with Gson, and for an array only the first item is kept. Any other value,
			// including a missing key, leaves accountWaterItem null.
			Object itemObj = JsonUtil.getValue(response, "accountWaterItems");
			if (itemObj instanceof JSONObject) {
				accountWaterItem = GsonUtil.fromJson(itemObj.toString(), AccountWaterItem.class);
			}
			else if (itemObj instanceof JSONArray) {
				List<AccountWaterItem> items = JsonUtil.getObjectList((JSONArray) itemObj, AccountWaterItem.class);
				if (items.size() > 0) accountWaterItem = items.get(0);
			}
			YLog.i(this, accountWaterItem == null ? "accountWaterItem == null" : accountWaterItem.toString());
		}
		else if ("0002".equals(dataCode)) {
			List<AccountWctdBean> cashList = JsonUtil.getObjectList(response, "dataObject", AccountWctdBean.class);
			if (cashList.size() > 0) withdrawBean = cashList.get(0);
		}
		else if ("1001".equals(dataCode)) {
			List<RechargeBean> rechargeList = JsonUtil.getObjectList(response, "dataObject", RechargeBean.class);
			if (rechargeList.size() > 0) rechargeBean = rechargeList.get(0);
		}
		else if ("1002".equals(dataCode)) {
			List<ActivityCommissionBean> commissionList = JsonUtil.getObjectList(response, "dataObject", ActivityCommissionBean.class);
			if (commissionList.size() > 0) commissionBean = commissionList.get(0);
		}
		else {
			// Catches every other code, including a null dataCode; this is the only branch that
			// sets billBean.
			List<BillBean> billList = JsonUtil.getObjectList(response, "dataObject", BillBean.class);
			if (billList.size() > 0) billBean = billList.get(0);
		}
	}

	/**
	 * The first row always starts with the bill title, and each later branch fills rows two to
	 * five and the header. Example: a "0002" reply with an empty dataObject leaves withdrawBean
	 * null and never sets billBean, so the code falls through to "无数据" and the detail content is
	 * hidden.
	 */
	final void fillViews() {
		// 账单名称
		firstRowLabel.setText("账单名称");
		firstRowValue.setText(billTitle);

		// 购买商品消费：商品名称、消费水量、创建时间
		if ("0001".equals(dataCode) && accountWater != null && accountWaterItem != null) {
			thirdRow.setVisibility(View.VISIBLE);
			fourthRow.setVisibility(View.GONE);
			secondRowLabel.setText("商品名称");
			secondRowValue.setText(accountWaterItem.goodsName);
			thirdRowLabel.setText("消费水量");
			// goodsNumber is shown with a 毫升 (millilitre) suffix.
			thirdRowValue.setText(accountWaterItem.goodsNumber + "毫升");
			fifthRowLabel.setText("创建时间");
			// Every branch shows its creation date as yyyy-MM-dd HH:mm through DateUtil.
			String formatCreateDateTime = DateUtil.getFormatDateTime(new Date(accountWater.createDate), "yyyy-MM-dd HH:mm");
			fifthRowValue.setText(formatCreateDateTime);
			// 金额、状态
			amountText.setText("-" + accountWater.tradeAmount);
			statusText.setText(statusFormatter.describePaymentStatus(accountWater.paymentStatus));
		}
		// 账户提现：提现金额、创建时间
		else if ("0002".equals(dataCode) && withdrawBean != null) {
			thirdRow.setVisibility(View.GONE);
			fourthRow.setVisibility(View.GONE);
			secondRowLabel.setText("提现金额");
			secondRowValue.setText(withdrawBean.wcAmount);
			fifthRowLabel.setText("创建时间");
			String formatCreateDateTime = DateUtil.getFormatDateTime(new Date(withdrawBean.createDate), "yyyy-MM-dd HH:mm");
			fifthRowValue.setText(formatCreateDateTime);
			// 金额、状态
			amountText.setText("-" + withdrawBean.wcAmount);
			// Status and type codes are turned into text by DataManager; each bean type uses its
			// own describe method.
			statusText.setText(statusFormatter.describe(withdrawBean.auditStatus));
		}
		// 账户充值：充值金额、赠送金额、支付类型、创建时间
		else if ("1001".equals(dataCode) && rechargeBean != null) {
			thirdRow.setVisibility(View.VISIBLE);
			fourthRow.setVisibility(View.VISIBLE);
			secondRowLabel.setText("充值金额");
			secondRowValue.setText(rechargeBean.actualAmount + "");
			thirdRowLabel.setText("赠送金额");
			thirdRowValue.setText(rechargeBean.giveAmount + "");
			fourthRowLabel.setText("支付类型");
			fourthRowValue.setText(statusFormatter.describe(rechargeBean.paymentType) + "");
			fifthRowLabel.setText("创建时间");
			String formatCreateDateTime = DateUtil.getFormatDateTime(new Date(rechargeBean.createDate), "yyyy-MM-dd HH:mm");
			fifthRowValue.setText(formatCreateDateTime);
			// 金额、状态
			amountText.setText("+" + AndroidUtil.formatDouble((rechargeBean.actualAmount + rechargeBean.giveAmount)));
			statusText.setVisibility(View.GONE);
		}
		// 佣金、推荐人类型、推荐数量、创建时间
		else if ("1002".equals(dataCode) && commissionBean != null) {
			thirdRow.setVisibility(View.VISIBLE);
			fourthRow.setVisibility(View.VISIBLE);
			secondRowLabel.setText("佣金");
			secondRowValue.setText(commissionBean.commission + "");
			thirdRowLabel.setText("推荐人类型·");
			thirdRowValue.setText(statusFormatter.describeReferrerType(commissionBean.referrerType));
			fourthRowLabel.setText("推荐数量");
			fourthRowValue.setText(commissionBean.rcNumber + "");
			fifthRowLabel.setText("创建时间");
			String formatCreateDateTime = DateUtil.getFormatDateTime(new Date(commissionBean.createDate), "yyyy-MM-dd HH:mm");
			fifthRowValue.setText(formatCreateDateTime);
			// 金额、状态
			amountText.setText("+" + commissionBean.commission);
			statusText.setText(statusFormatter.describeRcStatus(commissionBean.rcStatus));
		}
		else if (billBean != null) {
			thirdRow.setVisibility(View.GONE);
			fourthRow.setVisibility(View.GONE);
			// In this fallback branch the first row shows the record's tradeDesc in place of the
			// title passed in the intent.
			firstRowValue.setText(billBean.tradeDesc);
			secondRowLabel.setText("金额");
			secondRowValue.setText(billBean.tradeAmount);
			fifthRowLabel.setText("创建时间");
			String formatCreateDateTime = DateUtil.getFormatDateTime(new Date(billBean.createDate), "yyyy-MM-dd HH:mm");
			fifthRowValue.setText(formatCreateDateTime);
			// Only the string "1" marks income and gets "+"; any other value, including null, is
			// shown as an expense with "-".
			if ("1".equals(billBean.incomeExpenses)) {
				amountText.setText("+" + billBean.tradeAmount);
			}
			else {
				amountText.setText("-" + billBean.tradeAmount);
			}
		}
		else {
			// Reached when no bean fits the code: the header says "无数据" and the whole detail block
			// is hidden.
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
		return R.layout.act_bill_detail;
	}

	@Override
	public void init() {
		bindViews();
		initArguments();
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
