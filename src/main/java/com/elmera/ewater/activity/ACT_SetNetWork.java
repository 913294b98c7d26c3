/*
 * Collects a Wi-Fi name and password and posts them to a server endpoint for the water machine,
 * together with the serial number from the launching intent, the stored token and the Wi-Fi MAC.
 * At start it reads the current connection's SSID to prefill the name field. When Wi-Fi is
 * disabled it offers the system Wi-Fi picker, and returning from that picker refreshes the MAC and
 * the name. The choose button takes a scan-result snapshot, after asking for location permission
 * on Android 6.0 and later, and lists it in a full-screen popup whose item click copies an SSID
 * into the name field. Text watchers on both fields delete a last character that falls outside the
 * allowed classes.
 */
package com.elmera.ewater.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.VerifyUtils;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACT_SetNetWork extends YiActivity implements View.OnClickListener {
    private static final String TAG = "ACT_SetNetWork";
    /**
     * Request code sent with the system Wi-Fi picker intent so that onActivityResult can recognise
     * its return.
     */
    private static final int REQUEST_OPEN_WIFI = 1120;
    @ViewInject(R.id.iv_act_set_network_back)
    ImageView iv_act_set_network_back;
    @ViewInject(R.id.iv_chose_wifi_name)
    ImageView iv_chose_wifi_name;
    @ViewInject(R.id.et_input_wifi_name)
    EditText et_input_wifi_name;
    @ViewInject(R.id.et_input_wifi_password)
    EditText et_input_wifi_password;
    @ViewInject(R.id.btn_connect_water_machine)
    Button connectButton;
    @ViewInject(R.id.ll_chose_wifi)
    LinearLayout ll_chose_wifi;
    private WifiManager wifiMgr;
    private SimpleDialog mDialog;
    /**
     * Created anew on each showChoseWifiPop call; the popup's cancel button and item clicks
     * dismiss it.
     */
    private PopupWindow popWindow;
    /**
     * Snapshot taken in onClick; the popup adapter and the item click handler both index into this
     * same list, so a clicked position maps to the SSID shown in that row.
     */
    private List<ScanResult> scanResults;
    /**
     * Serial number from the launching intent; it is added to the request only when non-empty.
     */
    private String serialNo;
    /**
     * Permission request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    /**
     * Set only when Wi-Fi was enabled at startup or after returning from the picker; otherwise it
     * stays null when the request is built.
     */
    private String macAddress;
    /**
     * SSID without its surrounding quotes, or null when none could be extracted.
     */
    private String wifiSSID;

    @Override
    protected int getLayoutId() {
        return R.layout.act_set_network;
    }

    @Override
    public void init() {
        initResources();
        initView();
        initViewState();
    }

    /**
     * Runs first in init so that wifiMgr is set before initViewState reads it.
     */
    private void initResources() {
        wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        serialNo = getIntent().getStringExtra("serialNo");
        // Only DISABLED shows the dialog; a transitional state such as enabling shows nothing and
        // leaves wifiSSID null.
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            showOpenWifiDialog();
        }
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // the SSID is reported in quotes; without them no network is connected
            String[] ssidParts = wifiMgr.getConnectionInfo().getSSID().split("\"");
            // Example: "\"Home\"" split on the quote gives ["", "Home"], so index 1 is the bare
            // name; a value with no quotes gives one part, which yields null.
            wifiSSID = ssidParts.length > 1 ? ssidParts[1] : null;
        }
    }

    private void initView() {

    }

    private void initViewState() {
        connectButton.setOnClickListener(this);
        iv_act_set_network_back.setOnClickListener(this);
        iv_chose_wifi_name.setOnClickListener(this);
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(wifiSSID)) {
                et_input_wifi_name.setText(wifiSSID);
            } else {
                Log.w(TAG, "initViewState  wifiSSID == null");
            }
            // Moves the cursor to the end so that typing appends after the prefilled name.
            et_input_wifi_name.setSelection(et_input_wifi_name.getEditableText().length());
        }
        Log.i(TAG, "macAddress = " + macAddress + ",wifiSSID = " + wifiSSID);
        et_input_wifi_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();
                    // When the field is emptied, length minus one is -1 and substring throws; the
                    // catch below logs the exception and leaves the text unchanged.
                    String lastChar = text.substring(text.length() - 1, text.length());
                    // Only the last character of the whole text is checked. It is kept if
                    // VerifyUtils.checkNum, checkHZ or checkEN accepts it, or if it is ASCII
                    // punctuation per \p{Punct}.
                    if (!(VerifyUtils.checkNum(lastChar) || VerifyUtils.checkHZ(lastChar) || VerifyUtils.checkEN(lastChar) || lastChar.matches("\\p{Punct}"))) {
                        s.delete(text.length() - 1, text.length());
                    }
                } catch (Exception e) {
                    YLog.e(this, e);
                }
            }
        });

        et_input_wifi_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String text = s.toString();
                    String lastChar = text.substring(text.length() - 1, text.length());
                    // Same rule as the name field except that checkHZ is not consulted, so the
                    // password allows only what checkNum, checkEN or \p{Punct} accept.
                    if (!(VerifyUtils.checkNum(lastChar) || VerifyUtils.checkEN(lastChar) || lastChar.matches("\\p{Punct}"))) {
                        s.delete(text.length() - 1, text.length());
                    }
                } catch (Exception e) {
                    YLog.e(this, e);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_act_set_network_back:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.iv_chose_wifi_name:
                //compatible 6.0
                if (AndroidUtil.getSystemVersion() >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                        return;
                    }
                    scanResults = wifiMgr
                            .getScanResults();
                    showChoseWifiPop();
                } else {
                    scanResults = wifiMgr
                            .getScanResults();
                    showChoseWifiPop();
                }
                break;
            case R.id.btn_connect_water_machine:
                connectWaterMachine();
                break;
            // This cancel button belongs to the popup layout, and showChoseWifiPop routes its
            // clicks to this same listener.
            case R.id.choose_equip_btn_item_cancel:
                popWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Reads and trims both fields. If either is empty it shows a toast, if Wi-Fi is disabled it
     * shows the open-Wi-Fi dialog, and in any other state it posts the form.
     */
    private void connectWaterMachine() {
        final String wifiName = et_input_wifi_name.getEditableText().toString().trim();
        final String wifiPwd = et_input_wifi_password.getEditableText().toString().trim();
        if (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiPwd)) {
            showToastLong("wifi名称或密码为空");
            return;
        } else {
            if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                showOpenWifiDialog();
            } else {
                // Volley calls getParams when it builds the form body, so it reads the final
                // locals captured here and the fields as they are at that moment.
                StringRequest request = new StringRequest(Request.Method.POST, "https://mobile.service.example/app-mobile/mydm/doWiFiConnection", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.i(TAG, "connectWaterMachine.  result = " + result);
                        JsonResultBean bean = GsonUtil.fromJson(result, JsonResultBean.class);
                        // Success is matched case-insensitively; any other code is reported as a
                        // probable wrong password.
                        if (bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")) {
                            ToastUtil.showToast("连接成功", Toast.LENGTH_SHORT);
                            // The one-second delay leaves the success toast visible before the
                            // activity closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish(ANIM_TYPE.RIGHT_OUT);
                                }
                            }, 1000);

                        } else {
                            ToastUtil.showToast("连接失败，请检查wifi密码是否正确", Toast.LENGTH_SHORT);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("token", SpUtil.getInstance(mContext).getToken());
                        if (!TextUtils.isEmpty(serialNo)) {
                            map.put("serialNumber", serialNo);
                        }
                        map.put("wifiUsername", wifiName);
                        map.put("wifiPassword", wifiPwd);
                        // macAddress may be null if Wi-Fi was not enabled when it would have been
                        // read.
                        map.put("wifiMac", macAddress);
                        return map;
                    }
                };
                mQueue.add(request);
            }
        }
    }

    /**
     * Builds the list from the scanResults snapshot already taken in onClick.
     */
    private void showChoseWifiPop() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.pop_chose_equipment, null);
        ListView lv_choseWifiName = (ListView) contentView.findViewById(R.id.lv_chose_equiment);
        contentView.findViewById(R.id.choose_equip_btn_item_cancel).setOnClickListener(this);

        // 获取wifi列表
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            showOpenWifiDialog();
        } else {
            lv_choseWifiName.setAdapter(new QuickAdapter<ScanResult>(mContext,
                    R.layout.item_wifi_list, scanResults) {
                @Override
                protected void convert(BaseAdapterHelper helper, ScanResult item) {
                    helper.setText(R.id.tv_wifi_name, item.SSID);
                    // Buckets signal level in dBm: 0 to -50 gives wifi_4, -51 to -60 gives wifi_3,
                    // -61 to -70 gives wifi_2, and anything else (e.g. -75 or a positive value)
                    // gives wifi_1.
                    if (item.level >= -50 && item.level <= 0) {
                        helper.setImageDrawable(R.id.iv_wifi_icon, getResources().getDrawable(R.drawable.wifi_4));
                    } else if (item.level >= -60 && item.level < -50) {
                        helper.setImageDrawable(R.id.iv_wifi_icon, getResources().getDrawable(R.drawable.wifi_3));
                    } else if (item.level >= -70 && item.level < -60) {
                        helper.setImageDrawable(R.id.iv_wifi_icon, getResources().getDrawable(R.drawable.wifi_2));
                    } else {
                        helper.setImageDrawable(R.id.iv_wifi_icon, getResources().getDrawable(R.drawable.wifi_1));
                    }
                }
            });

            lv_choseWifiName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    dissmissPop();
                    // The position indexes scanResults directly because the adapter was built from
                    // that same list.
                    et_input_wifi_name.setText(scanResults.get(position).SSID);
                    et_input_wifi_name.setSelection(et_input_wifi_name.getEditableText().length());
                }
            });


            // Full-screen and focusable, so the popup takes key input such as Back while it is
            // shown.
            popWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popWindow.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(R.color.app_translucence)));
            // Anchored below the choose-Wi-Fi row, so the translucent background covers the screen
            // beneath it.
            popWindow.showAsDropDown(ll_chose_wifi);
        }
    }


    /**
     * The dialog is built once and reused on later calls, so its listener is the one created
     * first.
     */
    private void showOpenWifiDialog() {
        if (mDialog == null) {
            mDialog = SimpleDialog.builder(mContext, "您尚未连接WIFI，现在连接吗?", "取消", "确定", new YiBaseDialog.OnButtonClickListener2() {
                @Override
                public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
                    dialog.dismiss();
                    // The right button opens the system Wi-Fi picker; its return is handled in
                    // onActivityResult under REQUEST_OPEN_WIFI.
                    if (type == YiBaseDialog.BtnType.RIGHT) {
                        dialog.dismiss();
                        Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivityForResult(intent, REQUEST_OPEN_WIFI);
                    }
                }
            });
        }
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after the picker regardless of resultCode, since the user may have connected
        // even after backing out.
        if (requestCode == REQUEST_OPEN_WIFI) {
            // The MAC is read before the state check, so it is updated even when Wi-Fi is not
            // enabled.
            macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                String[] ssidParts = wifiMgr.getConnectionInfo().getSSID().split("\"");
                if (ssidParts.length > 1) {
                    // An SSID without quotes leaves the name field unchanged.
                    et_input_wifi_name.setText(ssidParts[1]);
                }
                et_input_wifi_name.setSelection(et_input_wifi_name.getEditableText().length());
            }
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dissmissPop() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    wifiMgr.getScanResults();
                } else {
                    // On denial only a toast is shown and the Wi-Fi list stays closed.
                    Toast.makeText(this, "请先开启权限，否则无法获取WIFI列表", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
