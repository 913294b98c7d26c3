/*
 * Explains why a water-machine scan could not go ahead and offers one follow-up action. init reads
 * the "flag_scan" extra: three known codes each set their own message, and any non-empty code
 * turns the button into an acknowledgement tagged "1". A missing or empty code shows the
 * string-resource message, and the button leads to recharging, tagged "2". onClick reads that tag
 * to decide whether to open the recharge screen before closing.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;

/**
 * 扫描二维码之后的全部异常状态的页面
 */
public class ACT_ScanForWater2 extends YiActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_swater_2_back)
    ImageView backButton;
    @ViewInject(R.id.tv_swaster_2_message)
    TextView messageText;
    @ViewInject(R.id.bt_scanner_2_action)
    Button actionButton;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_swater_2;
    }

    @Override
    public void init() {

        Intent intent = getIntent();
        String flag_scan = intent.getStringExtra("flag_scan");
        // A non-empty code that matches none of the three keeps the layout's default message but
        // still gets the acknowledgement button.
        if(!TextUtils.isEmpty(flag_scan)) {
            if (flag_scan.equals("INVALID_OPERATE_OVERMUCH")) {
                messageText.setText("您的操作过于频繁，请1小时后再试。");
            }
            if(flag_scan.equals("DEVICE_IS_BUSY")){
                messageText.setText("水机正在使用中，请稍后再试。");
            }
            if(flag_scan.equals("DEVICE_NOT_ONLINE")){
                messageText.setText("设备正在维护中，请稍后再试。");
            }
            actionButton.setText("我知道了");
            // The tag records which mode init chose, so onClick needs no second look at the
            // intent.
            actionButton.setTag("1");
        } else {
            messageText.setText(getResources().getString(R.string.dialog_scan_water));
            actionButton.setText("去充值");
            actionButton.setTag("2");
        }
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_swater_2_back:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.bt_scanner_2_action:
                // Only tag "2" opens ACT_Recharge; in both modes this screen then closes with the
                // default finish.
                if(actionButton.getTag().equals("2")) {
                    startActivity(ACT_Recharge.class, ANIM_TYPE.RIGHT_IN);
                }
                finish();
                break;
        }
    }
}
