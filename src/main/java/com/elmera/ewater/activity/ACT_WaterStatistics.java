/*
 * Shows water-use statistics for the user's bound machines: a bound count, a total and one bar per
 * machine. init starts a GET carrying the token in the query. A successful reply fills the count,
 * total and machine list, turns each machine's total into a double and takes the largest value.
 * initViewState then attaches the adapter and sets the header texts. Each row's bar is that
 * machine's use as a percentage of the largest, so the top machine shows 100; on a network error
 * only a log line is written.
 */
package com.elmera.ewater.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.CateStatistics;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.RecentageView;

import java.util.ArrayList;
import java.util.List;

public class ACT_WaterStatistics extends YiActivity implements OnClickListener {
	private static final String TAG = "ACT_WaterStatistics";

	// 标题栏的返回按钮
	@ViewInject(R.id.water_statistics_back)
	private ImageView backIv;

	@ViewInject(R.id.water_statistics_bind_machine_number_tv)
	// 绑定机器数目的文本
	private TextView bindNumTv;

	@ViewInject(R.id.water_statistics_total_use_water_tv)
	// 总用水量的文本
	private TextView totalUseTv;

	@ViewInject(R.id.act_water_statistics_listview)
	// 统计数据的列表
	private ListView listView;

	private MyAdapter adapter;

	// 绑定机器的数目
	private String bindNumber;

	// 总的用水量
	private String totalUse;

	// 所有机器的用水量的集合
	private List<CateStatistics> machineList;

	// 所有机器的用水量数值集合
	private List<Double> useDataList;

	// 所有机器里面最大的用水量,做为基准,那么各个用水量占最大值得多少就成了间接的百分比
	private double maxUseData;

	@Override
	protected int getLayoutId() {
		return R.layout.act_water_statistics;
	}

	@Override
	public void init() {
		initView();
		// initResources creates the adapter right after queuing the request, but the adapter is
		// attached only later in initViewState, once data has arrived.
		initResources();
	}

	private void initView() {
		listView.setDividerHeight(0);
		backIv.setOnClickListener(this);
	}

	// 取得统计需要用到的数据
	private void initResources() {
		getMachineList();
		adapter = new MyAdapter();
	}

	// 初始化界面
	private void initViewState() {
		listView.setAdapter(adapter);
		bindNumTv.setText("绑定数量：" + bindNumber + "台");
		totalUseTv.setText("总用水量：" + totalUse + "L");
	}

	// 获取每个机器的用水量集合
	private List<Double> getUseDataList(List<CateStatistics> list) {
		// Keeps the list's order, so index i here matches machine i in getView; a null list gives
		// an empty result.
		List<Double> ret = new ArrayList<Double>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String totalStr = list.get(i).totalClearwater;
				// Every totalClearwater must parse as a double, or parseDouble throws and the
				// callback stops before the screen is filled.
				double d = Double.parseDouble(totalStr);
				ret.add(d);
			}
			return ret;
		} else {
			return ret;
		}
	}

	// 获取所有机器的用水量里面的最大值
	private double getMaxUseData(List<Double> list) {
		double max = 0;
		if (list != null && list.size() > 0) {
			// Starts from the first element instead of 0, so the true maximum is found even if
			// values are negative; null or empty gives 0.
			max = list.get(0);
			for (int i = 0; i < list.size(); i++) {
				double d = list.get(i);
				if (max < d) {
					max = d;
				}
			}
			return max;
		} else {
			return max;
		}
	}

	// 获取所有机器集合
	private void getMachineList() {
		StringRequest request = new StringRequest(
				"https://api.water-service.example/water-mobile/account/uw/findStatistics?token="
						+ SpUtil.getInstance(mContext).getToken(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "getUseData.. response = " + response);
						String resultCode = "";
						Object code = JsonUtil.getValue(response,
								Constants.resultCode);
						if (code != null) {
							resultCode = (String) code;
						}
						Log.v(TAG, "resultCode = " + resultCode);
						// Any other code, or a missing one, leaves the screen unfilled and the
						// list without an adapter.
						if (!TextUtils.isEmpty(resultCode)
								&& resultCode.equals("HANDLE_SUCCESS")) {
							bindNumber = JsonUtil.getValue(response,
									"bindNumber").toString();
							totalUse = JsonUtil.getValue(response, "totalSts")
									.toString();
							machineList = JsonUtil.getObjectList(response,
									"list", CateStatistics.class);

							// Derived values are computed before initViewState, so the adapter's
							// first getView already has useDataList and maxUseData.
							useDataList = getUseDataList(machineList);
							maxUseData = getMaxUseData(useDataList);

							initViewState();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "获取日用水数据,网络请求失败");
					}
				});
		mQueue.add(request);
	}

	// ListView Adapter
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// machineList is null until a successful reply, so the list reports no rows until
			// then.
			return machineList == null ? 0 : machineList.size();
		}

		@Override
		public String getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(ACT_WaterStatistics.this,
					R.layout.total_use_water_item_adapter, null);

			// 设备(机器)的名字的文本
			TextView equipName = (TextView) v
					.findViewById(R.id.tuwia_machine_name);

			// 设备(机器)的用水量
			TextView waterUse = (TextView) v.findViewById(R.id.tuwia_water_use);

			// 各个设备用水量,一个长条
			RecentageView stripView = (RecentageView) v
					.findViewById(R.id.tuwia_long_strip);

			if (position < machineList.size()) {
				String name = machineList.get(position).wpOtherName;
				// A name longer than four characters keeps its first four and gets ".." appended,
				// e.g. six characters become four plus ".."; shorter names show whole.
				if (name.length() > 4) {
					name = name.substring(0, 4) + "..";
				}
				equipName.setText(name);
				waterUse.setText(machineList.get(position).totalClearwater
						+ "L");
				// Example: use 30 against a maximum of 120 gives 25.0, so the bar is 25; the int
				// cast truncates, so 33.3 shows as 33. If every value is 0, 0/0 gives NaN, which
				// the cast turns into 0.
				double percent = (useDataList.get(position) / maxUseData) * 100;
				Log.d(TAG, "percent = " + percent);
				stripView.setPercentage((int) percent);
			}
			return v;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.water_statistics_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;

		default:
			break;
		}
	}

}
