/*
 * Shows water-use figures for one selected machine: a header with today's, this month's and total
 * use, plus a curve chart of either the last seven days or the monthly values. Loading is a chain
 * of Volley requests. The machine list comes first, then the single-machine statistics, and then
 * the day or month series for the current mode. Each callback stores its parsed data in fields and
 * posts a message to MyHandler, which pushes the fields into the views. The chosen chart mode is
 * saved with SpUtil under "showModel" and read back on the next launch.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.CateStatistics;
import com.elmera.ewater.bean.DaysStatistics;
import com.elmera.ewater.bean.MonthWaterUseBean;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DataUtil;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.StringUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.view.CurveChartView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *	用水日志
 */
public class ACT_WaterUseLog extends YiActivity {
	
	private static final String TAG = "ACT_UseLog";
	
	/**
	 * Message codes for MyHandler. GETDATA rebuilds the chart from the stored series, and
	 * GET_NORMAL_DATA refreshes the header numbers and the title.
	 */
	private static final int GETDATA = 0x14b;
	private static final int GET_NORMAL_DATA = 0x14f;

	/**
	 * Chart mode codes. One of them is held in nowShowModel and persisted, so the saved int must
	 * match one of these two values.
	 */
	private static final int dataLastSevenDayModel = 0x71;
	private static final int dataMonthModel = 0x73;
	
	private MyHandler mHandler;
	
	/**
	 * Current chart mode. It decides which series request is sent and which branch getShowDatas
	 * and setShowDatas take.
	 */
	private int nowShowModel;
	/**
	 * Set by MyHandler on its first message so that views are re-bound and header state is applied
	 * only once.
	 */
	private boolean isFirstInit = false;
	private final String spModelDataKey = "showModel";
	
	/**
	 * Machine whose statistics are shown. It starts as the server's default from the first
	 * single-statistics response, and is replaced by the one chosen in the equipment list.
	 */
	private String nowMachineItemId;
	private String nowMachineNickName;
	/**
	 * Filled from the "list" field of the statistics response. It is only used to look up a
	 * nickname for an item id; it stays null if that request fails.
	 */
	private List<CateStatistics> machineList;
	
	/**
	 * Header figures parsed from the single-machine response by getNormalData.
	 */
	private double monthUseData = 0;
	private double totalUseData = 0;
	private double dayUseData = 0;

	private PopupWindow popWindow;
	private ImageView arrowDown;

	private TextView rightUseTv;

	private TextView centerUseTv;

	private TextView leftUseTv;

	private CurveChartView curveChartView;
	
	/**
	 * Y values handed to the chart, shared by both modes. setListToZero resets it to 7 or 12 zeros
	 * before each rebuild.
	 */
	private ArrayList<Double> logDatas;
	
	private TextView centerTextTv;

	private TextView rightTextTv;

	private TextView titleTv;

	private ImageView backImageView;

	private ImageView menuImageView;
	
	/**
	 * Parsed series from the last day or month response, kept until the GETDATA message turns them
	 * into chart points.
	 */
	private List<DaysStatistics> weekDataList;
	private List<MonthWaterUseBean> monthDataList;
	/**
	 * X-axis labels matching logDatas index by index: "month-day" in seven-day mode and the month
	 * number in month mode.
	 */
	private String[] sevenDayDateDatas;
	private String[] monthDateDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate..");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_use_log;
	}

	@Override
	public void init() {
		initResources();
		initView();
		initViewState();
	}

	/**
	 * Writes the stored header figures into the text views. The total and month values pass
	 * through DataUtil.getDoublePointThree, while today's value is shown as stored. The title
	 * falls back to the fixed log caption when no nickname is known.
	 */
	private void initViewState() {
		Log.v(TAG, "initViewState..    monthUseData = " + monthUseData + ",,dayUseData = " + dayUseData);
		
		double totalUse = DataUtil.getDoublePointThree(totalUseData);
		centerUseTv.setText(totalUse + "");
		double monthUse = DataUtil.getDoublePointThree(monthUseData);
		Log.v(TAG, "monthUse = " + monthUse );
		rightUseTv.setText(monthUse + "");
		leftUseTv.setText(dayUseData + "");
		if(!TextUtils.isEmpty(nowMachineNickName)){
			titleTv.setText(nowMachineNickName );
		}else{
			titleTv.setText("用水日志");
		}
		
		setShowModel();
	}
	
	/**
	 * Any mode other than seven-day switches the chart to its month layout.
	 */
	private void setShowModel() {
		if(nowShowModel == dataLastSevenDayModel){
			curveChartView.setShowModel(CurveChartView.MODEL_LAST_SEVEN_DAY);
		}else{
			curveChartView.setShowModel(CurveChartView.MODEL_MONTH);
		}		
	}
	
	/**
	 * Turns the stored server series into logDatas and the label array for the current mode. It
	 * returns early, leaving only the zeroed list, if that mode's series hasn't arrived yet.
	 */
	public void getShowDatas() {
		setListToZero(nowShowModel);
		
		if(nowShowModel == dataLastSevenDayModel){
			if(weekDataList == null) return;
			
			int size = weekDataList.size();
			
			// In seven-day mode the zeros from setListToZero are replaced with one slot per
			// returned entry, so the point count follows the response size until the trim below.
			logDatas.clear();
			sevenDayDateDatas = new String[size];
			
			for (int j = 0; j < weekDataList.size(); j++) {
				logDatas.add(0d);				
			}
			
			// Each entry is placed by its age in days, so the newest date lands in the last slot,
			// whatever order the server returns entries in.
			int nowDayofYear = StringUtil.getDayOfYear();
			double data;
			for (int i = 0; i < size; i++) {
				
				String date = weekDataList.get(i).sumDate;
				
				int dayOfYear = StringUtil.getDayOfYear(date, "yyyy-MM-dd");
				
				int daysAgo = nowDayofYear - dayOfYear;
				// When the entry is from the previous year, the day difference goes negative;
				// adding that year's length fixes it. Example: today is day 2 of the year and the
				// entry is day 364 of a 365-day year, so 2 - 364 = -362, and -362 + 365 = 3 days
				// ago.
				if (daysAgo < 0) { // 跨年：日期在去年
					daysAgo += StringUtil.getCalendar(date, "yyyy-MM-dd").getActualMaximum(Calendar.DAY_OF_YEAR);
				}
				// Example with 7 entries: an entry from today gives 7 - 0 - 1 = 6, the last slot,
				// and one from 2 days ago gives slot 4. Entries at least `size` days old give a
				// negative position and are dropped.
				int position = size - daysAgo - 1;
								
				if(position >= 0){
					
					data = weekDataList.get(i).dayClearwater;
					logDatas.set(position, data);
					
					Calendar calendar = StringUtil.getCalendar(date, "yyyy-MM-dd");
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					
					Log.i(TAG, "getShowDatas month = " + month + ",day = " + day);
					
					sevenDayDateDatas[position] = month + "-" + day;
					
					Log.i(TAG, "getShowDatas date = " + date + ",nowDayofYear = " + nowDayofYear + ",dayOfYear = "+ dayOfYear + ",position = " + position + ",dayClearwater = " + weekDataList.get(i).dayClearwater + ",i = " + i );
				}				
			}
			
			// Only the newest 7 values and labels are kept when the response had more entries.
			if(logDatas.size() > 7){
				logDatas = removeOlderData(logDatas);
				
				sevenDayDateDatas = removeOlderData(sevenDayDateDatas);
			}

			for (int k = 0; k < logDatas.size(); k++) {
				logDatas.set(k, DataUtil.getDoublePointThree(logDatas.get(k)));
			}
			
			// Slots that no entry filled keep a zero value, and their label is blanked so the
			// chart never receives a null label.
			for (int j = 0; j < sevenDayDateDatas.length; j++) {
				if(sevenDayDateDatas[j] == null){		
					sevenDayDateDatas[j] = "";
				}
				
				Log.v(TAG,"getShowDatas  j = " + j + ",sevenDayDateDatas = " + sevenDayDateDatas[j] + ",,logData = " + logDatas.get(j));
			}
		
			
		}else{
			// In month mode, values go into the 12 zeroed slots by their position in the response,
			// not by their month.
			if(monthDataList == null) return;
			
			double waterUse;
			monthDateDatas = new String[monthDataList.size()];
			for (int i = 0; i < monthDataList.size(); i++) {
				String date = monthDataList.get(i).monthNum;
				waterUse = monthDataList.get(i).monthClearwater;
				
				Log.i(TAG, "monthNum" + date + ",waterUse = " + waterUse);

				// Calendar months are 0-based, so a parsed month index of 2 is stored as the label
				// "3".
				int month = StringUtil.getCalendar(date, "yyyy-MM").get(Calendar.MONTH);

				if(month >= 0){				
					logDatas.set(i, waterUse);					
					monthDateDatas[i] = (month + 1) + "";
				}			
				
				Log.i(TAG, "date = " + date + ",month = " + month);
			}
		}
		
	}

	/**
	 * Keeps the last 7 labels. Example: for length 9 it copies indices 2 to 8 into a new array. A
	 * null array, or one of 7 or fewer, is returned unchanged.
	 */
	private String[] removeOlderData(String[] sevenDayDateDatas) {
		String[] returnData;
		if(sevenDayDateDatas == null || sevenDayDateDatas.length <= 7){
			returnData = sevenDayDateDatas;
		}else{
			int size = sevenDayDateDatas.length;
			returnData = new String[7];
			
			for (int i = size - 7, j = 0; i < size; i++, j++) {
				returnData[j] = sevenDayDateDatas[i];
			}
		}
		return returnData;
	}

	/**
	 * Trims the same list in place by removing from the front until 7 items remain, then returns
	 * it.
	 */
	private <T> ArrayList<T> removeOlderData(ArrayList<T> sevenDayDatas) {
		int size = sevenDayDatas.size();
		if(size > 7){
			int over = size - 7;
			for (int i = 0; i < over; i++) {
				sevenDayDatas.remove(0);
			}
		}else{
			return sevenDayDatas;
		}
		
		return sevenDayDatas;
	}

	/**
	 * Pushes the labels for the current mode and then the y values into the chart. Y values are
	 * pushed even when neither mode matches.
	 */
	public void setShowDatas() {
		if(nowShowModel == dataLastSevenDayModel){
			curveChartView.setSevenDayXText(sevenDayDateDatas);
		}else if(nowShowModel == dataMonthModel){
			curveChartView.setMonthXText(monthDateDatas);
		}		
		
		curveChartView.setPointsY(logDatas);
	}

	/**
	 * Clears logDatas and refills it with 7 zeros for seven-day mode or 12 for month mode. Any
	 * other code leaves the list empty.
	 */
	public void setListToZero(int model) {
		logDatas.clear();
		if(model == dataLastSevenDayModel){
			for (int i = 0; i < 7; i++) {
				logDatas.add(0d);
			}
		}else if(model == dataMonthModel){
			for (int i = 0; i < 12; i++) {
				logDatas.add(0d);
			}
		}	
	}

	/**
	 * Must run before any network callback, because those callbacks use logDatas, mHandler and the
	 * saved mode. It ends by starting the request chain.
	 */
	private void initResources() {
		logDatas = new ArrayList<Double>();
		mHandler = new MyHandler(this);
		
		sevenDayDateDatas = new String[7];
		
		// The seven-day mode is the default when no mode has been saved yet.
		nowShowModel = SpUtil.getInstance(mContext).getInt(spModelDataKey , dataLastSevenDayModel);
		
		getMachineList();
	}

	/**
	 * Both the success and the error callback go on to getSingleMachineStatis with an empty id, so
	 * the screen still loads without the machine list; nicknames then resolve to "".
	 */
	private void getMachineList() {
		StringRequest request = new StringRequest(
				"https://mobile.water-service.example/water-mobile/account/uw/findStatistics?token=" + SpUtil.getInstance(mContext).getToken(), 
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG , "getUseData.. response = " + response);
						
						Object code = JsonUtil.getValue(response, Constants.resultCode);
						String resultCode = "";
						if(code != null)
							resultCode = (String) code;
						
						Log.v(TAG , "resultCode = " + resultCode );
						
						if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")){
							machineList = JsonUtil.getObjectList(response, "list", CateStatistics.class);
						}
						getSingleMachineStatis("");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络请求失败");
						getSingleMachineStatis("");
					}
				});
		mQueue.add(request);
	}
	
	/**
	 * Linear search of machineList. It returns "" for a null list, an empty id, or no matching
	 * item.
	 */
	private String getNickNameById(String id){
		if(machineList== null || TextUtils.isEmpty(id))
			return "";
		
		for (int i = 0; i < machineList.size(); i++) {
			CateStatistics cs = machineList.get(i);
			if(id.equals(cs.wpItemId)){
				return cs.wpOtherName;
			}
		}
		return "";
	}

	/**
	 * Requests the daily series by POST. An empty id is only logged and the request is still sent.
	 * On success the response is parsed as the seven-day series, and on failure a toast is shown.
	 */
	private void getDayUseData(final String wpItemId) {
		if(TextUtils.isEmpty(wpItemId)){
			Log.e(TAG, "参数错误！ getDayUseData  获取日用水数据  wpItemId为空.");			
		}
		final String url = "https://mobile.water-service.example/water-mobile/account/uw/findDaysStatistics?token="
				+ SpUtil.getInstance(mContext).getToken() + "&wpItemId=" + wpItemId;
		StringRequest request = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getDayUseData.. response = " + response);
				
				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String resultCode = "";
				if(code != null)
					resultCode = (String) code;
				
				Log.v(TAG , "resultCode = " + resultCode );
				
				if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")){
					getNeedCurveViewData(response , dataLastSevenDayModel);
				}else{
					ToastUtil.showToast("获取用水数据失败", Toast.LENGTH_SHORT);						
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "获取日用水数据,网络请求失败");
				ToastUtil.showToast("网络错误,获取用水数据失败",Toast.LENGTH_SHORT);
			}
		});
		mQueue.add(request);
	}

	/**
	 * Same flow as getDayUseData for the monthly series, using a plain GET.
	 */
	private void getMonthUseData(String wpItemId) {
		final String url = "https://mobile.water-service.example/water-mobile/account/uw/findMonthsStatistics?token="
				+ SpUtil.getInstance(mContext).getToken() + "&wpItemId=" + wpItemId;
		StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getMonthUseData.. response = " + response);
				
				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String resultCode = "";
				if(code != null)
					resultCode = (String) code;
				
				Log.v(TAG , "resultCode = " + resultCode );
				
				if(!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")){
					getNeedCurveViewData(response,dataMonthModel);
				}else{				
					ToastUtil.showToast("获取用水数据失败", Toast.LENGTH_SHORT);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "获取月用水数据,网络请求失败");
				ToastUtil.showToast("网络错误,获取月用水数据失败",Toast.LENGTH_SHORT);
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * An empty id marks the first load: the machine id comes from the response's "wpItemId" field
	 * and the nickname from machineList. The series for the current mode is then requested and the
	 * header figures are read. Those two steps run even when the result code is not a success.
	 */
	private void getSingleMachineStatis(final String wpItemId) {
		final String url = "https://mobile.water-service.example/water-mobile/account/uw/findSingleStatistics?token=" + SpUtil.getInstance(mContext).getToken() + "&wpItemId=" + wpItemId;
		StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getSingleMachineStatis.. response = " + response);

				Object code = JsonUtil.getValue(response, Constants.resultCode);
				String resultCode = "";
				if (code != null)
					resultCode = (String) code;

				Log.v(TAG, "resultCode = " + resultCode);

				if (!TextUtils.isEmpty(resultCode)) {
					if (resultCode.equals("HANDLE_SUCCESS")) {
						if ("".equals(wpItemId)) {//第一次
							nowMachineItemId = getDefaultMachine(response);
							nowMachineNickName = getNickNameById(nowMachineItemId);
						}
					}
				}
				
				if(nowShowModel == dataLastSevenDayModel){
					getDayUseData(nowMachineItemId);
				}else if(nowShowModel == dataMonthModel){
					getMonthUseData(nowMachineItemId);
				}	
				// The header fields are filled before the message is posted, so the handler
				// displays the values from this response.
				getNormalData(response);
				mHandler.sendEmptyMessage(GET_NORMAL_DATA);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "获取月用水数据,网络请求失败");
				ToastUtil.showToast("网络错误,获取月用水数据失败", Toast.LENGTH_SHORT);
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * Parses the whole response as the list type for the given mode and posts GETDATA. An empty
	 * response posts nothing, so the chart keeps what it showed before.
	 */
	protected void getNeedCurveViewData(String response , int model) {
		Log.d(TAG, "getNeedCurveViewData.. model = " + model);

		if (!TextUtils.isEmpty(response)) {
			Log.i(TAG, "getNeedCurveViewData  totalUseData = " + totalUseData + ",dayUseData = " + dayUseData + ",monthUseData = " + monthUseData );
						
			if(model == dataLastSevenDayModel){
				weekDataList = JsonUtil.getObjectList(response, DaysStatistics.class);
			}else if(model == dataMonthModel){
				monthDataList = JsonUtil.getObjectList(response, MonthWaterUseBean.class);
			}	
					
			mHandler.sendEmptyMessage(GETDATA);
		}
	}

	/**
	 * Reads the three header values from the single-statistics response. DataUtil.getDoubleFormObj
	 * converts whatever JSON value is found.
	 */
	private void getNormalData(String response) {
		dayUseData = DataUtil.getDoubleFormObj(JsonUtil.getValue(response, "currDayWater"));
		totalUseData = DataUtil.getDoubleFormObj(JsonUtil.getValue(response, "totalWater"));
		monthUseData = DataUtil.getDoubleFormObj(JsonUtil.getValue(response, "currMonthWater"));		
	}

	/**
	 * Returns "" when the response has no "wpItemId" field.
	 */
	protected String getDefaultMachine(String response) {
		String ret = "";
		Object retObj = JsonUtil.getValue(response, "wpItemId");
		if(retObj != null)
			ret = (String) retObj;

		return ret;
	}

	/**
	 * Binds views and attaches the shared click listener. MyHandler calls it a second time on its
	 * first message, which binds the same ids again.
	 */
	private void initView() {
		leftUseTv = (TextView) findViewById(R.id.use_log_left_use_tv);
		rightUseTv = (TextView) findViewById(R.id.use_log_right_use_tv);
		centerUseTv = (TextView) findViewById(R.id.use_log_center_use_data_tv);//用水总计
		centerTextTv = (TextView)findViewById(R.id.use_log_center_text_use_tv);
		rightTextTv = (TextView)findViewById(R.id.use_log_right_text_use_tv);
		
		titleTv = (TextView) findViewById(R.id.tv_act_use_log_title);
		arrowDown = (ImageView)findViewById(R.id.iv_use_log_down_arrow);
		curveChartView = (CurveChartView) findViewById(R.id.use_log_curve_view);
		
		backImageView = (ImageView)findViewById(R.id.use_log_back);
		menuImageView = (ImageView)findViewById(R.id.use_log_menu_imageview);
		
		backImageView.setOnClickListener(mOnClickListener);
		menuImageView.setOnClickListener(mOnClickListener);
	
		titleTv.setOnClickListener(mOnClickListener);
		arrowDown.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Builds a new bottom popup on each call. Its two mode buttons and cancel button use the same
	 * listener as the screen. popWindow is assigned here, and the listener dismisses it through
	 * that field.
	 */
	private void showMenu() {
		View contentView = getLayoutInflater().inflate(R.layout.pop_menu_dialog, null);
		
		Button weekUseBtn = (Button)contentView.findViewById(R.id.btn_item1);
		Button monthUseBtn = (Button)contentView.findViewById(R.id.btn_item2);
		Button cancelBtn = (Button)contentView.findViewById(R.id.btn_item_cancel);
		
		weekUseBtn.setOnClickListener(mOnClickListener);
		monthUseBtn.setOnClickListener(mOnClickListener);
		cancelBtn.setOnClickListener(mOnClickListener);
		
		weekUseBtn.setText("最近7天用水量");
		monthUseBtn.setText("月用水量");
		
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mContext, 260), true);
		popWindow.setAnimationStyle(R.style.style_pop_anim);  //设置Pop动画  
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		
		// Dims the window to half opacity while the popup is open. The dismiss listener restores
		// full opacity however the popup closes.
		DisplayUtils.setBackgroundAlpha(mContext, 0.5f);
		
		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				DisplayUtils.setBackgroundAlpha(mContext, 1f);
			}
		});
	}
	
	/**
	 * One listener for the screen's back, title, arrow and menu views and for the popup's buttons.
	 * The popup button cases assume showMenu has already set popWindow.
	 */
	private View.OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.use_log_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			// The title and the arrow both open the equipment list for a result, which comes back
			// in onActivityResult.
			case R.id.tv_act_use_log_title:
			case R.id.iv_use_log_down_arrow:
				putExtra("equipListTag", ConstantValue.EQUIP_LIST_WATERUSE);
				startActivityForResult(ACT_EquipmentList.class , ConstantValue.GET_WATER_USE_REQUEST_CODE, ANIM_TYPE.RIGHT_IN);
				break;
			case R.id.use_log_menu_imageview:
				showMenu();
				break;
			// The new mode is stored in the field and in preferences before the request, so the
			// response and later launches both use it.
			case R.id.btn_item1:
				nowShowModel = dataLastSevenDayModel;
				SpUtil.getInstance(mContext).putInt(spModelDataKey, dataLastSevenDayModel);
				getDayUseData(nowMachineItemId);
				popWindow.dismiss();
				break;
			case R.id.btn_item2:
				nowShowModel = dataMonthModel;
				SpUtil.getInstance(mContext).putInt(spModelDataKey, dataMonthModel);
				getMonthUseData(nowMachineItemId);
				popWindow.dismiss();
				break;				
			case R.id.btn_item_cancel:
				popWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Acts on the equipment-list request code only when data is returned. The result code is not
	 * checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {		
		if(requestCode == ConstantValue.GET_WATER_USE_REQUEST_CODE){
			if(data != null){
				nowMachineItemId = data.getStringExtra("selectMachineItemId");
				nowMachineNickName = data.getStringExtra("deviceNickName");
				// A non-empty id skips the default-machine lookup in the statistics callback, but
				// that callback still requests the series for the current mode.
				getSingleMachineStatis(nowMachineItemId);
		
				if(nowShowModel == dataLastSevenDayModel){
					getDayUseData(nowMachineItemId);
				}else if(nowShowModel == dataMonthModel){
					getMonthUseData(nowMachineItemId);
				}			
								
				// Posted at once with the current fields, so the new nickname shows before the new
				// figures arrive.
				mHandler.sendEmptyMessage(GET_NORMAL_DATA);
			}
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Runs the view updates that the network callbacks ask for. It works through the useLog
	 * reference captured at construction.
	 */
	public static class MyHandler extends Handler{
		WeakReference<ACT_WaterUseLog> useLogReference;
		ACT_WaterUseLog useLog;
		
		public MyHandler(ACT_WaterUseLog useLogAct){
			useLogReference = new WeakReference<ACT_WaterUseLog>( useLogAct);
			useLog = useLogReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			if(useLog != null){
				// The first message of any kind re-binds the views and applies the header state
				// once before handling its own code.
				if(!useLog.isFirstInit){
					useLog.isFirstInit = true;
					useLog.initView();
					useLog.initViewState();
				}
				switch (msg.what) {
				// Mode first, then data, then labels and points, so that the chart layout matches
				// the series being pushed.
				case GETDATA:
					useLog.setShowModel();
					useLog.getShowDatas();
					useLog.setShowDatas();
					break;
				case GET_NORMAL_DATA:
					useLog.initViewState();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
