/*
 * Shows a tracking-detail screen whose list is drawn as a vertical timeline of delivery updates.
 * initResources fills datas with eight fixed sample messages and builds the adapter, and
 * initViewState then attaches that adapter to the list. The adapter reads datas directly for the
 * row count, the text, and whether a row is first or last, and it styles the first row as the
 * highlighted newest entry.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.widget.ActivityItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流追踪详情页面
 */
public class ACT_LogisticsTracking extends YiActivity implements OnClickListener {
	@ViewInject(R.id.iv_act_logistics_tracking_back) private ImageView backIv;
	@ViewInject(R.id.act_logistics_tracking_order_number_item) private ActivityItemView orderItemView;
	@ViewInject(R.id.act_logistics_tracking_carrier_item) private ActivityItemView carrierItemView;
	@ViewInject(R.id.act_logistics_tracking_listview) private ListView listView;

	/**
	 * Reads the outer datas list directly, so datas must be filled before the adapter is attached.
	 */
	private Myadapter mAdapter;
	private List<String> datas;

	@Override
	protected int getLayoutId() {
		return R.layout.act_logistics_tracking;
	}

	@Override
	public void init() {
		// The order matters: initResources creates datas and mAdapter, which initViewState then
		// puts on the list.
		initView();
		initResources();
		initViewState();
	}

	private void initView() {
		backIv.setOnClickListener(this);
	}

	private void initResources() {
		datas = new ArrayList<String>();
		// Cycles three messages by i%3: rows 0, 3 and 6 get the first, rows 1, 4 and 7 the second,
		// and rows 2 and 5 the long one.
		for (int i = 0; i < 8; i++) {
			if(i%3 == 0){
				datas.add("【深圳市】快件已到达 深圳福田西丽大学城,派件员：王小明13000000000正在为您派件");
			}else if(i%3 == 1){
				datas.add("【深圳市】快件已到达 深圳福田西丽大学城");
			}else{
				datas.add("【深圳市】快件已到达 深圳南山西丽街道新围村社区,派件员：王小明13000000000正在为您派件,感谢您使用韵达快递，期待再次为您服务。如有任何问题，请拨打：000-00000000客服电话");
			}
		}

		mAdapter = new Myadapter();
	}

	private void initViewState() {
		listView.setAdapter(mAdapter);
		// The list's own divider is turned off because each row draws its own divide view.
		listView.setDividerHeight(0);

		// Colours the carrier value with the same colour as the highlighted first row.
		carrierItemView.getInputView().setTextColor(getResources().getColor(R.color.backgroud_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_logistics_tracking_back: // 返回
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		default:
			break;
		}
	}

	private class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list gives an empty timeline instead of a crash.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder;
			// Recycled rows reuse the holder kept in the view tag, so the branches below must
			// reset every styled property or a reused row would keep another position's look.
			if (convertView == null) { // 不存在缓存的view
				v = View.inflate(ACT_LogisticsTracking.this, R.layout.logistics_tracking_adapter, null);
				holder = new ViewHolder();
				holder.point = (ImageView) v.findViewById(R.id.lt_point);
				holder.logisticsInfo = (TextView) v.findViewById(R.id.lt_logistics_info);
				holder.time = (TextView) v.findViewById(R.id.lt_time);
				holder.lineUp = (View) v.findViewById(R.id.lt_line_up);
				holder.lineDown = (View) v.findViewById(R.id.lt_line_down);
				holder.divide = (View) v.findViewById(R.id.lt_view_divide);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			// Row 0 hides the line above and uses highlighted text and the large point with a 21dp
			// top margin; every other row shows the line and uses the small point at 27dp,
			// converted to pixels by dip2px.
			if(position ==0){
				holder.lineUp.setVisibility(View.INVISIBLE);
				holder.logisticsInfo.setTextColor(getResources().getColor(R.color.backgroud_title));
				holder.point.setBackgroundResource(R.drawable.point);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.point.getLayoutParams();
				params.topMargin = DisplayUtils.dip2px(ACT_LogisticsTracking.this, 21);
			}else{
				holder.lineUp.setVisibility(View.VISIBLE);
				holder.logisticsInfo.setTextColor(getResources().getColor(R.color.black_text_color));
				holder.point.setBackgroundResource(R.drawable.small_point);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.point.getLayoutParams();
				params.topMargin = DisplayUtils.dip2px(ACT_LogisticsTracking.this, 27);
			}
			
			//最后一项不显示分隔线
			if(position ==datas.size()-1){
				holder.divide.setVisibility(View.INVISIBLE);
			}else{
				holder.divide.setVisibility(View.VISIBLE);
			}
			
			holder.logisticsInfo.setText(datas.get(position));
			
			return v;
		}
	}

	/**
	 * Child views of one row, looked up once and stored as that row's tag.
	 */
	private class ViewHolder {
		public ImageView point;
		public View lineUp;
		public View lineDown;
		public TextView logisticsInfo;
		public TextView time;
		public View divide;
	}
}
