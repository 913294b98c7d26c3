/*
 * Shows the user's devices, fetched from the server with the stored token, as a list of nicknames.
 * Tapping a row hands the device's serial number, id and nickname back to the caller with
 * GET_EQUIP_RESULT_CODE and closes the screen. The intent extra equipListTag chooses the mode:
 * EQUIP_LIST_EQUIPMENT hides the statistics button, and EQUIP_LIST_WATERUSE hides the per-row edit
 * icon. onResume fetches the list again and builds a new adapter each time, so a nickname changed
 * in ACT_ModifyEqupNickName shows up on return.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.WpItem;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.SystemBarTintManager;

import java.util.List;

@SuppressWarnings("deprecation")
public class ACT_EquipmentList extends YiActivity implements View.OnClickListener{
	private static final String TAG = "EquipmentList";
	@ViewInject(R.id.iv_act_equipment_list_back)		private ImageView		backIv;
	@ViewInject(R.id.act_equipment_list_listview)		private ListView 		listview;
	@ViewInject(R.id.act_equipment_list_use_statistics) private Button			waterUseStatistics;
	
	private MyEquipmentAdapter adapter;
	/**
	 * Stays null until the first successful response; getCount treats null as an empty list.
	 */
	private List<WpItem> machineItems;
	/**
	 * Defaults to -1 when the extra is missing, which matches neither mode, so the statistics
	 * button and edit icons both stay visible.
	 */
	private int listTag = -1;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_equipment_list;
	}

	@Override
	public void init() {
		initView();
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#358CCF"));
	}

	@Override
	protected void onResume() {
		// initResources must run first because it creates the adapter that initViewState attaches.
		// The request is asynchronous, so its callback notifies the adapter that is current when
		// the response arrives.
		initResources();
		initViewState();
		
		super.onResume();
	}
	
	private void initResources() {
		
		listTag = getIntent().getIntExtra("equipListTag", -1);
		getEquipmentList();
		adapter = new MyEquipmentAdapter();
		
	}

	
	private void initView() {
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(mItemClickListener);
		backIv.setOnClickListener(this);
		waterUseStatistics.setOnClickListener(this);
	}
	
	private void initViewState() {
		listview.setAdapter(adapter);
		if (listTag == ConstantValue.EQUIP_LIST_EQUIPMENT) {
			waterUseStatistics.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A GET request with the token in the query; on success the "wpItems" array replaces
	 * machineItems, and failures leave the previous list in place.
	 */
	private void getEquipmentList() {
		String url = "https://mobile.shop.example/shop-mobile/mydm/findWpItems?token=" +SpUtil.getInstance(mContext).getToken();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "response = "+response);
						if (returnSuccess(response)) {
							machineItems = JsonUtil.getObjectList(response, "wpItems", WpItem.class);
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络请求失败");
					}
				});
		mQueue.add(stringRequest);
		
	}
	
	/**
	 * A missing result code becomes "" and counts as failure; unlike the address screen, the
	 * comparison with HANDLE_SUCCESS is case-sensitive.
	 */
	private boolean returnSuccess(String response) {
		String resultCode = "";
		Object code = JsonUtil.getValue(response, Constants.resultCode);
		if (code != null) {
			resultCode = (String) code;
		}
		Log.v(TAG, "resultCode = "+resultCode);
		return !TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS") ;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "click position = "+position);
			Intent intent = new Intent();
			// The caller receives the serial number, id and nickname of the tapped device.
			intent.putExtra("selectMachineSerNo", machineItems.get(position).wpSerialNo);
			intent.putExtra("selectMachineItemId", machineItems.get(position).id);
			intent.putExtra("deviceNickName",machineItems.get(position).wpOtherName);
			setResult(ConstantValue.GET_EQUIP_RESULT_CODE, intent);
			finish(ANIM_TYPE.RIGHT_OUT);
			
		}
	};

	private class MyEquipmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return  machineItems == null ? 0 : machineItems.size();
		}

		@Override
		public String getItem(int position) {
			return machineItems.get(position).wpOtherName;
		}

		@Override
		public long getItemId(int position) {
			// Always 0, so row ids carry no meaning.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView.
			convertView = View.inflate(ACT_EquipmentList.this, R.layout.equipment_list_adapter, null);
			TextView equipNameTv = (TextView) convertView.findViewById(R.id.adapter_equip_list_equip_name_tv);
			ImageView iv = (ImageView) convertView.findViewById(R.id.adapter_equip_list_edit_iv);
			if (position < machineItems.size()) {
				equipNameTv.setText(machineItems.get(position).wpOtherName);
			}
			// Only the water-use mode hides the edit icon; every other listTag value, including
			// -1, makes the icon open the nickname editor.
			if (listTag == ConstantValue.EQUIP_LIST_WATERUSE) {
				iv.setVisibility(View.GONE);
			} else {
				setModifyClick(iv, position);//为ImageView设置修改事件，跳转到ACT_ModifyEqupNickName
			}
			return convertView;
		}
		
	}
	
	/**
	 * position is captured when the row is bound, and the item is looked up on click; the editor
	 * receives the serial, nickname, id and default flag.
	 */
	public void setModifyClick(ImageView iv, final int position) {
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click position = "+position);
				Intent intent = new Intent(ACT_EquipmentList.this,ACT_ModifyEqupNickName.class);
				intent.putExtra("deviceNumber",machineItems.get(position).wpSerialNo);
				intent.putExtra("deviceNickName", machineItems.get(position).wpOtherName);
				intent.putExtra("deviceId", machineItems.get(position).id);
				intent.putExtra("isDefaultDiveces", machineItems.get(position).isDefault);
				startActivity(intent);
				overridePendingTransition(R.anim.from_right_in,R.anim.from_left_out);
				
			}
		});
	}

	//item点击事件，点击后返回所选设备编号
	public void setMyEquipClick(TextView view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click position = "+position);
				Intent intent = new Intent();
				intent.putExtra("selectMachineSerNo", machineItems.get(position).wpSerialNo);
				setResult(ConstantValue.GET_EQUIP_RESULT_CODE, intent);
				finish(ANIM_TYPE.RIGHT_OUT);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_equipment_list_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
		case R.id.act_equipment_list_use_statistics:
			// Opens the statistics screen without closing the list.
			startActivity(ACT_WaterStatistics.class, ANIM_TYPE.RIGHT_IN);
			break;
		default:
			break;
		}
	}
}
