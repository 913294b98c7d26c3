/*
 * Shows a titled web page in a YiWebView, taking the address and title from the starting Intent's
 * "webUrl" and "webTitle" extras. The base class's onCreate calls init(), which binds views first,
 * then reads the extras, then pushes them into the views, so the views must exist before
 * initViewState runs. A centered loading dialog is built during view setup, and the back icon
 * closes the screen with the right-out animation.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.DialogUtils;
import com.elmera.ewater.widget.YiWebView;

public class ACT_Web extends YiActivity {
    
    
    private YiWebView webView;
    private TextView titleTv;
    private ImageView backIv;
    private Dialog loadingDialog;
    
    private String url;
    private String title;
    
    /**
     * Only the back icon is registered with this listener; it finishes through
     * YiActivity.finish(ANIM_TYPE) so that the exit transition is applied.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_user_terms_back_iv:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_user_terms;
    }

    @Override
    public void init() {

        initView();
        
        initResources();
        
        initViewState();

    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.act_user_terms_back_iv);
        webView=(YiWebView) findViewById(R.id.user_terms_webview);
        titleTv = (TextView) findViewById(R.id.tv_act_user_terms_title);

        backIv.setOnClickListener(mClickListener);
        
        initLoadingDialog();
    }
    
    private void initResources() {
        Intent intent = getIntent();
        // Either extra may be absent, in which case getStringExtra returns null.
        url = intent.getStringExtra("webUrl");
        title = intent.getStringExtra("webTitle");
    }
    
    private void initViewState() {
        titleTv.setText(title);
        
        webView.loadData(url, true);
    }

    private void initLoadingDialog() {
        loadingDialog = DialogUtils.createLoadingDialog(mContext, "加载中..");
        // The window's attributes are read before the gravity is set and are written back
        // afterward, which keeps the dialog centered.
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        loadingDialog.getWindow().setGravity(
                Gravity.CENTER);
        loadingDialog.getWindow().setAttributes(params);
    }

    private void showLoading() {
        if(loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
    }
    
    private void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
    
}
