/*
 * Shows a popup confirming the water order was submitted; both the close icon and the confirm
 * button finish it with the right-out animation.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;

/**
 * 定单提交成功，弹出提示框
 */
public class ACT_SubmitWaterOderSuccessful extends YiActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_pip_close)
    ImageView backButton;
    @ViewInject(R.id.bt_sowp_confirm)
    Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_waiterorder_popup;
    }

    @Override
    public void init() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The close case falls through, so both views take the same exit.
            case R.id.iv_pip_close:
            case R.id.bt_sowp_confirm:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
        }
    }
}
