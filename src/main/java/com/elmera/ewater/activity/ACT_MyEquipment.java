/*
 * Shows the user's water purifier: it loads the device count and device list with Volley GET
 * requests, picks a device, fetches that device's newest status, and draws four filter-life bars,
 * two TDS readings, the link type and the power state. Network callbacks write into the activity's
 * fields and post messages to MyHandler, which redraws through initViewState. The power button
 * sends a POST command and starts a 5-second countdown that rejects repeat taps. On success, a
 * background thread waits 5 s and then refetches the status. onResume reloads only while refresh
 * is true; onPause clears it, and onActivityResult sets it again after a device is picked.
 */
package com.elmera.ewater.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.WpItem;
import com.elmera.ewater.bean.WpStatusForMachine;
import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.BarGraphView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one selected device. Every network reply lands in the fields below, and each redraw
 * reads from them, so a value stays on screen until the next status reply replaces it.
 */
public class ACT_MyEquipment extends YiActivity implements View.OnClickListener {

    private static final String TAG = "ACT_MyEquipment";


    @ViewInject(R.id.iv_act_equipment_back)
    ImageView iv_act_equipment_back;
    @ViewInject(R.id.iv_chose_equipment)
    ImageView iv_chose_equipment;
    @ViewInject(R.id.tv_network_status)
    TextView tv_network_status;
    @ViewInject(R.id.iv_act_myequipment_chose)
    ImageView iv_act_myequipment_chose;
    @ViewInject(R.id.power_machine_tv)
    TextView powerMachineTv;
    @ViewInject(R.id.tv_equipment_name)
    TextView tv_equipment_name;
    @ViewInject(R.id.tv_water_quality)
    TextView tv_water_quality;
    @ViewInject(R.id.id_bar_view)
    BarGraphView mBarGraphView;
    @ViewInject(R.id.tv_pure_water_tds)
    TextView clearWaterTdsDataTv;
    @ViewInject(R.id.tv_zi_water_tds)
    TextView tapWaterTdsDataTv;
    private Dialog loadingDialog;

    /**
     * 电器状态
     **/
    private boolean connected = false;
    /**
     * 0 shows GPRS, 1 shows WIFI, and any other value shows the generic connected text;
     * clearMachineStatus writes -1.
     */
    private int isWifi = -1;

    /**
     * Handled the same as GETDATA_SUCCESS: both only trigger a redraw.
     */
    private static final int DATA_CHANGE = 0x02CB;

    /**
     * Filter lives scaled to 0..1 from the status percentages, for example fePpLife 80 gives 0.8,
     * then copied into columnInfo.
     */
    private float ppLife;
    private float c1Life;
    private float roLife;
    private float c2Life;
    private int clearWaterTds;
    private int tapWaterTds;

    /**
     * Built as "?token=..." in initResources, so it must be appended straight after an endpoint
     * path; getTargetMachineInfo adds further parameters with "&".
     */
    private String tokenParam;
    private boolean firstInit = true;


    private PopupWindow popWindow;
    /**
     * Kept across list reloads: if a later list has no item flagged default, the device picked
     * earlier stays instead of falling back to the first item.
     */
    private WpItem defaultDevice;
    /**
     * Device that status queries, power commands and the network-settings screen act on; null when
     * no device is known.
     */
    private WpItem nowItem;
    /**
     * Parsed from the findWpItems reply; the row helpers at the end of the class index it by
     * position.
     */
    private List<WpItem> machineItems;
    /**
     * Changes only when result_data parses to an Integer; otherwise the previous value stays.
     */
    private int machineNumber;
    /**
     * Null until a status reply arrives. isSwitchPower is "0" or "1", or "-1" after
     * clearMachineStatus, which makes the power button ignore taps.
     */
    private WpStatusForMachine machineStatus;


    /**
     * True after the device list screen returns a pick. While it is set, the next list reply keeps
     * nowItem instead of switching back to the default. onPause clears it.
     */
    private boolean hadChoosed = false;

    //标示开机-关机按钮是否响应
    private boolean switchPowerTimeUp = true;


    /**
     * Message codes for MyHandler; GET_DATA_START and GETDATA_FAILED have no case there.
     */
    private static final int GET_DATA_START = 0X02C5;
    private static final int GETDATA_FAILED = 0X02C7;
    private static final int GETDATA_SUCCESS = 0X02C9;
    private static final int HANDLE_SUCCESS = 0X032B;
    private static final int HANDLE_FAILED = 0X032D;
    private static final int NET_ERROR = 0X032F;

    /**
     * Created in initResources, which runs in onResume, so it is bound to the main looper and its
     * messages run UI updates on the main thread.
     */
    private static class MyHandler extends Handler {

        WeakReference<ACT_MyEquipment> myEquipReference;
        ACT_MyEquipment myEquip;

        public MyHandler(ACT_MyEquipment act) {
            myEquipReference = new WeakReference<>(act);
            myEquip = myEquipReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips every message when no activity was captured at construction.
            if (myEquip == null)
                return;

            switch (msg.what) {
                case GETDATA_SUCCESS:
                case DATA_CHANGE:
                    myEquip.initViewState();
                    break;
                // Success of a power command: close the loading dialog, then refetch the status
                // after a delay so the device has time to apply the change.
                case HANDLE_SUCCESS:
                    myEquip.dismissLoading();
                    myEquip.getDataDly();
                    break;
                case HANDLE_FAILED:
                    myEquip.dismissLoading();
                    ToastUtil.showToast("执行失败", Toast.LENGTH_SHORT);
                    break;
                case NET_ERROR:
                    myEquip.dismissLoading();
                    ToastUtil.showToast("网络错误", Toast.LENGTH_SHORT);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private MyHandler mHandler;

    /**
     * Runs 5 s with 1 s ticks. The label shows whole seconds left by integer division, for example
     * 3999 ms gives "3s". A status other than "0" or "1" keeps the previous text but still turns
     * the button gray.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            switchPowerTimeUp = false;
            if ("0".equals(machineStatus.isSwitchPower)) {
                powerMachineTv.setText("关 机" + millisUntilFinished / 1000 + "s");
            } else if ("1".equals(machineStatus.isSwitchPower)) {
                powerMachineTv.setText("开 机" + millisUntilFinished / 1000 + "s");
            }
            powerMachineTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_charge_gray));
            powerMachineTv.setTextColor(getResources().getColor(R.color.gray_text_color));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onFinish() {
            // Lets the power button act again and restores the blue style with the label for the
            // current state.
            switchPowerTimeUp = true;
            if ("0".equals(machineStatus.isSwitchPower)) {
                powerMachineTv.setText("关 机");
            } else if ("1".equals(machineStatus.isSwitchPower)) {
                powerMachineTv.setText("开 机");
            }
            powerMachineTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_charge_blue));
            powerMachineTv.setTextColor(getResources().getColorStateList(R.drawable.text_color_blue_white));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_equipment;
    }

    /**
     * Only wires views here; data loading happens in onResume so it can repeat when the screen
     * returns.
     */
    @Override
    public void init() {
        initView();
    }

    /**
     * Starts true so the first onResume loads data; afterwards only onActivityResult sets it back
     * to true.
     */
    private boolean refresh = true;

    @Override
    protected void onResume() {
        // Android calls onActivityResult before onResume, so a device picked in the list screen
        // sets refresh in time for this check.
        if (refresh) {
            // Must come before the requests: they use tokenParam, and their callbacks use
            // mHandler.
            initResources();
            // The two requests run independently; only the findWpItems reply leads on to a status
            // request.
            startGetRequest("https://mobile.waterservice.example/mobile-api/mydm/findWpNumber" + tokenParam);
            startGetRequest("https://mobile.waterservice.example/mobile-api/mydm/findWpItems" + tokenParam);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing hadChoosed here lets a plain return to this screen pick the default device
        // again. A return with a pick sets it again in onActivityResult.
        hadChoosed = false;
        refresh = false;
        super.onPause();
    }

    private void initView() {
        iv_act_equipment_back.setOnClickListener(this);
        iv_chose_equipment.setOnClickListener(this);
        tv_network_status.setOnClickListener(this);
        iv_act_myequipment_chose.setOnClickListener(this);
        powerMachineTv.setOnClickListener(this);
        tv_equipment_name.setOnClickListener(this);

        // Four columns labeled pp, c1, ro and c2, in the same order as columnInfo.
        mBarGraphView.setAxisX(4, 5);
        mBarGraphView.setPaintColor(getResources().getColor(R.color.backgroud_title));
        mBarGraphView.setAxisY(1, 10);
        String[] xValues = {"pp", "c1", "ro", "c2"};
        mBarGraphView.setMarkValueX(xValues);

        initLoadingDialog();

    }

    private void initResources() {
        tokenParam = "?token=" + SpUtil.getInstance(mContext).getToken();
        Log.d(TAG, "tokenParam initialized");
        mHandler = new MyHandler(this);
        reSetData();
    }

    /**
     * Replaces columnInfo with a new zeroed array and zeroes both TDS values, so a status without
     * data shows zeros rather than the previous device's numbers.
     */
    private void reSetData() {
        columnInfo = new float[]{0, 0, 0, 0};
        tapWaterTds = 0;
        clearWaterTds = 0;

    }

    /**
     * Redraws everything from the fields. When no status has arrived yet it also requests one for
     * nowItem, which does nothing if nowItem is null.
     */
    private void initViewState() {

        mBarGraphView.setColumnInfo(columnInfo);
        tapWaterTdsDataTv.setText(tapWaterTds + "");
        clearWaterTdsDataTv.setText(clearWaterTds + "");
        // Example: an empty status reply leaves a cleared object with isWifi -1, so connected is
        // true and the text falls to the generic connected label.
        if (connected) {
            if (isWifi == 0) {
                tv_network_status.setText("GPRS");
            } else if (isWifi == 1) {
                tv_network_status.setText("WIFI");
            } else {
                tv_network_status.setText("连接正常");
            }
        } else {
            tv_network_status.setText("未连接");
        }

        // A device without a nickname is shown as unbound, the same as having no device.
        if (nowItem == null || TextUtils.isEmpty(nowItem.wpOtherName)) {
            tv_equipment_name.setText("未绑定设备");
            tv_water_quality.setText("水质未知");
        } else {
            tv_equipment_name.setText(nowItem.wpOtherName);
            tv_water_quality.setText("水质正常");
        }

        // First resets the power button to its clickable blue placeholder, then replaces the text
        // with the state when a status exists.
        powerMachineTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input_charge_blue));
        powerMachineTv.setTextColor(getResources().getColorStateList(R.drawable.text_color_blue_white));
        powerMachineTv.setClickable(true);
        powerMachineTv.setText("获取水机状态...");
        if (machineStatus != null) {
            if ("0".equals(machineStatus.isSwitchPower)) {
                powerMachineTv.setText("关 机");
            } else if ("1".equals(machineStatus.isSwitchPower)) {
                powerMachineTv.setText("开 机");
            } else {
                powerMachineTv.setText("无开关状态信息");
            }
        } else {
            getTargetMachineInfo(nowItem);
        }
    }

    private void initLoadingDialog() {
        loadingDialog = DialogUtils.createLoadingDialog(mContext, "加载中..");
        // Reads the window attributes, sets centered gravity, then writes the same attributes
        // back.
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.getWindow().setAttributes(params);
    }

    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * One GET through Volley. The reply is routed by which endpoint path the URL contains, so all
     * three endpoints share this listener. A reply whose result code is not success shows a toast,
     * while a transport error is only logged.
     */
    private void startGetRequest(final String url) {
        // the query part carries the token and is kept out of the log
        Log.d(TAG, "url = " + url.split("\\?")[0]);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        Log.i(TAG, "response = " + jsonString);
                        if (returnSuccess(jsonString)) {
                            if (url.contains("https://mobile.waterservice.example/mobile-api/mydm/findWpItems")) {

                                // Picks the device, requests its status and redraws at once. The
                                // redraw still uses the old status; the status reply posts
                                // GETDATA_SUCCESS again when it arrives.
                                machineItems = JsonUtil.getObjectList(jsonString, "wpItems", WpItem.class);
                                WpItem defaultItem = findDefaultMachineAndGetStatus(machineItems);
                                getTargetMachineInfo(defaultItem);
                                mHandler.sendEmptyMessage(GETDATA_SUCCESS);
                                for (int i = 0; i < machineItems.size(); i++) {
                                    Log.i(TAG, "i = " + i + "," + machineItems.get(i).toString());
                                }
                                if (machineStatus != null) {
                                    Log.i(TAG, "machineStatus = " + machineStatus.toString());
                                } else {
                                    Log.i(TAG, "machineStatus == null");
                                }
                            } else if (url.contains("https://mobile.waterservice.example/mobile-api/mydm/findWpNumber")) {
                                Object numberObj = JsonUtil.getValue(jsonString, "result_data");
                                // A non-Integer or missing value leaves machineNumber unchanged.
                                if (numberObj != null && numberObj instanceof Integer) {
                                    machineNumber = (int) numberObj;
                                }
                                Log.i(TAG, "machineNumber = " + machineNumber);
                            } else if (url.contains("https://mobile.waterservice.example/mobile-api/mydm/findNewestWpStatus")) {
                                // Only the first status entry is used.
                                List<WpStatusForMachine> statuses = JsonUtil.getObjectList(jsonString, "wpStatusInfoVo", WpStatusForMachine.class);
                                if (statuses != null && statuses.size() > 0) {
                                    machineStatus = statuses.get(0);
                                    com.umeng.socialize.utils.Log.e(TAG, "查找指定机器最新水质信息  machineStatus.isSwitchPower = " + machineStatus.isSwitchPower);
                                } else {
                                    // With no entries, a zeroed status with power "-1" is kept
                                    // instead of null. The screen then shows zeros, and the power
                                    // button ignores taps.
                                    if (machineStatus == null) {
                                        machineStatus = new WpStatusForMachine();
                                    }
                                    clearMachineStatus();
                                }
                                // Copies the chosen status into the display fields before the
                                // redraw message is posted.
                                setDatas();

                                mHandler.sendEmptyMessage(GETDATA_SUCCESS);

                                if (machineStatus != null) {
                                    Log.i(TAG, "wpStatusForMachine = " + machineStatus.toString());
                                }
                            }
                        } else {
                            ToastUtil.showToast("更新数据失败", Toast.LENGTH_SHORT);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络请求失败");
            }
        }
        );
        mQueue.add(stringRequest);
    }

    /**
     * Without a user pick, chooses the first item whose isDefault is the string "true", falling
     * back to the first item only if no default was ever set. It also makes that device current.
     * After a user pick it returns null, so the caller's status request is skipped and nowItem is
     * kept.
     */
    private WpItem findDefaultMachineAndGetStatus(List<WpItem> items) {
        if (!hadChoosed) {
            for (int i = 0; i < items.size(); i++) {
                WpItem item = items.get(i);
                if (item != null && "true".equals(item.isDefault)) {
                    defaultDevice = items.get(i);
                    break;
                }
            }
            if (defaultDevice == null && !items.isEmpty()) {
                defaultDevice = items.get(0);
            }
            nowItem = defaultDevice;
            return defaultDevice;
        }
        return null;
    }

    /**
     * Example URL shape: path, then "?token=...", then "&wpSerialNo=" and the serial. A null item
     * sends nothing.
     */
    private void getTargetMachineInfo(WpItem item) {
        if (item != null) {
            StringBuilder url = new StringBuilder("https://mobile.waterservice.example/mobile-api/mydm/findNewestWpStatus");
            url.append(tokenParam);
            url.append("&wpSerialNo=");
            url.append(item.wpSerialNo);

            Log.d(TAG, "url = " + url.toString().split("\\?")[0]);
            startGetRequest(url.toString());
        }
    }

    /**
     * Zeroes the lives and TDS values and marks power and Wi-Fi as -1; does nothing when there is
     * no status object.
     */
    private void clearMachineStatus() {
        if (machineStatus != null) {
            machineStatus.feC1Life = 0;
            machineStatus.feC2Life = 0;
            machineStatus.fePpLife = 0;
            machineStatus.feRoLife = 0;
            machineStatus.clearwaterTds = 0;
            machineStatus.tapwaterTds = 0;
            machineStatus.isSwitchPower = "-1";
            machineStatus.isWifi = -1;
        }
    }

    //    开关机指令
    private void powerMachine(final String action) {
        showLoading();
        powerMachineTv.setText("切换中..");
        powerMachineTv.setClickable(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://mobile.waterservice.example/mobile-api/mydm/wpOperateCommand", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "closeMachine response = " + response);
                if (returnSuccess(response)) {
                    mHandler.sendEmptyMessage(HANDLE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(HANDLE_FAILED);
                    initViewState();
                    if (!switchPowerTimeUp) {
                        countDownTimer.cancel();
                        switchPowerTimeUp = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(NET_ERROR);
                initViewState();
                if (!switchPowerTimeUp) {
                    countDownTimer.cancel();
                    switchPowerTimeUp = true;
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", SpUtil.getInstance(mContext).getToken());
                if (nowItem != null && !TextUtils.isEmpty(nowItem.wpSerialNo)) {
                    map.put("serialNo", nowItem.wpSerialNo);
                }
                map.put("command", "0003");
                map.put("action", action);
                return map;
            }
        };

        mQueue.add(stringRequest);

    }

    /**
     * Success only when the result code value is exactly "HANDLE_SUCCESS"; a missing code becomes
     * "" and counts as failure.
     */
    private boolean returnSuccess(String jsonString) {
        Object code = JsonUtil.getValue(jsonString, Constants.resultCode);
        String resultCode = "";
        if (code != null) {
            resultCode = (String) code;
        }
        Log.v(TAG, "resultCode = " + resultCode);
        return !TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS");
    }

    /**
     * Example: feRoLife 45 becomes roLife 0.45 and lands in columnInfo[2]. Without a status, the
     * zeros from reSetData stay and connected is set false.
     */
    protected void setDatas() {
        reSetData();
        if (machineStatus != null) {
            ppLife = machineStatus.fePpLife / 100.0f;
            c2Life = machineStatus.feC2Life / 100.0f;
            roLife = machineStatus.feRoLife / 100.0f;
            c1Life = machineStatus.feC1Life / 100.0f;
            clearWaterTds = machineStatus.clearwaterTds;
            tapWaterTds = machineStatus.tapwaterTds;
            isWifi = machineStatus.isWifi;
            columnInfo[0] = ppLife;
            columnInfo[1] = c1Life;
            columnInfo[2] = roLife;
            columnInfo[3] = c2Life;
            connected = true;
        } else {
            connected = false;
        }
    }

    /**
     * Bar heights in the order pp, c1, ro, c2, matching the x labels set in initView.
     */
    private float[] columnInfo;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_act_equipment_back:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.tv_equipment_name:
            case R.id.iv_chose_equipment:
                if (machineItems != null && machineItems.size() > 0) {
                    putExtra("equipListTag", ConstantValue.EQUIP_LIST_EQUIPMENT);
                    startActivityForResult(ACT_EquipmentList.class, ConstantValue.GET_EQUIP_REQUEST_CODE, ANIM_TYPE.RIGHT_IN);
                } else {
                    ToastUtil.showToast("无设备可选", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.power_machine_tv:

                // Taps are ignored silently until a status with a known power state exists.
                if (machineStatus == null || "-1".equals(machineStatus.isSwitchPower)) {
                    return;
                }

                // The countdown starts before the command is sent, so a second tap within 5 s gets
                // the "too frequent" toast instead of a second command.
                if (switchPowerTimeUp) {
                    countDownTimer.start();
                } else {
                    ToastUtil.showToast("操作太频繁喽，休息一下再试~", Toast.LENGTH_SHORT);
                    break;
                }

                // Sends the opposite of the current state: "1" sends action "0", and "0" sends
                // action "1".
                if ("1".equals(machineStatus.isSwitchPower) ) {
                    powerMachine("0");
                    break;
                }
                if ("0".equals(machineStatus.isSwitchPower) ) {
                    powerMachine("1");
                    break;
                }

                break;
            case R.id.iv_act_myequipment_chose:
                showChoseActionPop();
                break;
            case R.id.tv_network_status:
                // The serial is attached only when a device is current; the settings screen opens
                // either way.
                if (nowItem != null) {
                    putExtra("serialNo", nowItem.wpSerialNo);
                }
                startActivity(ACT_SetNetWork.class, ANIM_TYPE.RIGHT_IN);
                break;
            case R.id.choose_equip_btn_item_cancel:
                popWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and non-null data are checked, not resultCode. onResume then
        // reloads the lists, and because hadChoosed is true the list reply keeps this pick.
        if (requestCode == ConstantValue.GET_EQUIP_REQUEST_CODE && data != null) {
            hadChoosed = true;
            refresh = true;
            String nowItemSerNo = data.getStringExtra("selectMachineSerNo");
            // An unknown serial makes nowItem null, so no status is requested.
            nowItem = getMachineBySerNo(nowItemSerNo);
            getTargetMachineInfo(nowItem);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear scan returning the first item with a matching serial, or null for an empty serial, a
     * missing list or no match.
     */
    private WpItem getMachineBySerNo(String nowItemSerNo) {
        WpItem ret = null;

        if (machineItems != null && !TextUtils.isEmpty(nowItemSerNo)) {
            for (int i = 0; i < machineItems.size(); i++) {
                if (nowItemSerNo.equals(machineItems.get(i).wpSerialNo)) {
                    ret = machineItems.get(i);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Builds a new bottom popup, 260 dp tall and focusable, on each call and stores it in
     * popWindow. It dims the window to half alpha, and the dismiss listener sets alpha back to
     * 1.0.
     */
    private void showChoseActionPop() {

        YLog.e(this, "showChoseActionPop--");

        View contentView = getLayoutInflater().inflate(R.layout.pop_menu_dialog, null);
        Button btn_add = (Button) contentView.findViewById(R.id.btn_item1);
        Button btn_set_network = (Button) contentView.findViewById(R.id.btn_item2);
        Button btn_cancel_select = (Button) contentView.findViewById(R.id.btn_item_cancel);

        btn_add.setText("添加");
        btn_set_network.setText("无线设置");

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPop();
                startActivity(ACT_EquipmentRelative.class, ANIM_TYPE.RIGHT_IN);
            }
        });

        btn_set_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPop();
                if (nowItem != null) {
                    putExtra("serialNo", nowItem.wpSerialNo);
                }
                startActivity(ACT_SetNetWork.class, ANIM_TYPE.RIGHT_IN);
            }
        });

        btn_cancel_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPop();
            }
        });

        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mContext, 260),
                true);
        popWindow.setAnimationStyle(R.style.style_pop_anim);
        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        DisplayUtils.setBackgroundAlpha(mContext, 0.5f);

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtils.setBackgroundAlpha(mContext, 1.0f);
            }
        });
    }

    private void dissmissPop() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * Binds a row image to open the nickname editor for machineItems at that position, passing the
     * serial, nickname, id and default flag.
     */
    public void setModifyClick(ImageView iv, final int position) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Log.d(TAG, "click position = " + position);
                Intent intent = new Intent(ACT_MyEquipment.this, ACT_ModifyEqupNickName.class);
                intent.putExtra("deviceNumber", machineItems.get(position).wpSerialNo);
                intent.putExtra("deviceNickName", machineItems.get(position).wpOtherName);
                intent.putExtra("deviceId", machineItems.get(position).id);
                intent.putExtra("isDefaultDiveces", machineItems.get(position).isDefault);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            }
        });
    }

    /**
     * Binds a row label to make that device current, redraw through DATA_CHANGE and request its
     * status.
     */
    public void setMyEquipClick(TextView tv, final int position) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click position = " + position);
                tv_equipment_name.setText(machineItems.get(position).wpOtherName);
                nowItem = machineItems.get(position);
                mHandler.sendEmptyMessage(DATA_CHANGE);
                getTargetMachineInfo(nowItem);
                popWindow.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Lets the default back handling run first, then closes the popup if it is still open.
        super.onBackPressed();
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    // waits 5 s after a power command before fetching the machine status again
    private Runnable getDataDelay =new Runnable() {
        // Runs on its own thread so the 5 s sleep does not block the main thread; if interrupted,
        // it still requests the status at once.
        @Override
        public void run() {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getTargetMachineInfo(nowItem);
        }
    };
    /**
     * Each call starts a new thread, so two successful commands close together lead to two status
     * requests.
     */
    private void getDataDly() {

        new Thread(getDataDelay).start();

    }
}
