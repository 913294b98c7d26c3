/*
 * Shows the installed version code and lets the user ask the server whether a newer build exists.
 * init wires the views, prebuilds the waiting dialog and the up-to-date dialog, reads the current
 * version code and displays it. A check shows the waiting dialog and queues a Volley GET. Its
 * handler compares the server's version code with the installed one and shows either an update
 * dialog built from the reply or the up-to-date dialog. Choosing to update starts UpdateApkService
 * with the download URL.
 */
package com.elmera.ewater.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AppVersionBean;
import com.elmera.ewater.service.UpdateApkService;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.StringUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;

import java.util.List;

public class ACT_AboutUs extends YiActivity{

    private static final String TAG = "Act_AboutUs";
    private ImageView backIv;//返回按钮
    /**
     * One listener serves both the back arrow and the check button and dispatches on the clicked
     * view's id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_act_about_us_back:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.act_about_us_check_version://检查更新
                checkVersion();
                break;
             
            default:
                break;
            }
        }
    };

    private TextView versionTv;
    private SpannableString spannableString;//用于版本信息部分文字显示控制
    /**
     * The integer version code of the installed app, compared against the server's versionCode.
     */
    private int nowVersion;//当前版本号

    private SimpleDialog resultYesDialog;//有新版本
    private SimpleDialog resultNoDialog;//已经是最新版本
    private TextView checkVersionTv;//检查更新按钮
    private Dialog checkingDialog;//检查更新中dialog
    /**
     * The first entry of the latest successful reply. The update dialog's right button reads its
     * updateUrl, so it is set before that dialog is built.
     */
    private AppVersionBean versionData;

    @Override
    protected int getLayoutId() {
        return R.layout.act_about_us;
    }

    @Override
    public void init() {
        // Order matters: initView creates the waiting dialog that checkVersion shows, and
        // initResources sets nowVersion before initViewState displays it.
        initView();
        initResources();
        initViewState();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.iv_act_about_us_back);
        versionTv = (TextView) findViewById(R.id.act_about_us_version_tv);
        checkVersionTv = (TextView) findViewById(R.id.act_about_us_check_version);
        backIv.setOnClickListener(mClickListener);
        checkVersionTv.setOnClickListener(mClickListener);
        initCheckingDialog();
        // The new-version dialog is not built here because its text comes from the server reply.
        initResultNoDialog();
    }

    /** 有新版本*/
    private void initResultYesDialog(String content){
        // Rebuilt for each reply that reports a newer version. The left button only dismisses it.
        // The right button starts the download service and then dismisses it.
        resultYesDialog = SimpleDialog.builder(this, "新版本特性", content,
                "暂不更新", "立即更新", new YiBaseDialog.OnButtonClickListener2() {

                    @Override
                    public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
                        if(type == YiBaseDialog.BtnType.LEFT){
                            resultYesDialog.dismiss();
                        }else if(type == YiBaseDialog.BtnType.RIGHT){
                                Intent intent = new Intent(ACT_AboutUs.this,UpdateApkService.class);
                                // The service receives the download address under the extra key
                                // "updateUrl".
                                intent.putExtra("updateUrl", versionData.updateUrl);
                                startService(intent);
                            resultYesDialog.dismiss();
                        }
                    }
                }  
                );
        resultYesDialog.setContentGravity(Gravity.LEFT);
        // 15dp is converted to pixels once and applied to all four sides of the content.
        int padding = DisplayUtils.dip2px(this, 15);
        resultYesDialog.setContentPadding(padding,padding,padding,padding);
    }

    /** 暂无新版本*/
    private void initResultNoDialog(){
        resultNoDialog = SimpleDialog.builder(this, "当前已是最新版本", "我知道了",R.color.backgroud_title,
                new YiBaseDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(YiBaseDialog dialog) {
                        resultNoDialog.dismiss();
                    }
                }
                );
    }

    /**初始化检查更新的dialog*/
    private void initCheckingDialog(){
        checkingDialog = new Dialog(this, R.style.wait_dialog_style);
        View view = View.inflate(this, R.layout.checking_version_dialog, null);
        checkingDialog.setContentView(view);
        Window dialogWindow = checkingDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The size is relative to the screen: on a 1080x1920 display, the height is
        // (int)(1920*0.07)=134px and the width is (int)(1080*0.8)=864px.
        p.height = (int) (DisplayUtils.getHeight() * 0.07);
        p.width = (int) (DisplayUtils.getWidth() * 0.8);
        // An alpha of 0.9 makes the whole dialog window slightly translucent.
        p.alpha = 0.9f;
        dialogWindow.setAttributes(p);
    }

    private void initResources() {
        spannableString = new SpannableString("易水香");
        // Both spans cover indices 0 to 3, which is the whole three-character string.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(this, 18)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        nowVersion = AndroidUtil.getCurrentAppVersionCode(this);
        
    }

    private void initViewState() {
        // For example, an installed version code of 12 is shown as "版本V12".
        versionTv.setText("版本V"+nowVersion);

    }

    public void checkVersion(){
        // The waiting dialog is shown before the request is queued and is dismissed on the success
        // and error paths alike.
        checkingDialog.show();
        String url = "https://api.example/mobile/ass/findAppVersion?token="+SpUtil.getInstance(mContext).getToken()+"&systemType=android";
        Log.d(TAG, "checkVersion");
        StringRequest request = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG,"checkVersion.. response = "+response);	

                String resultCode = "";
                // When the result-code key is absent, getValue gives null, and resultCode stays
                // empty, which leads to the failure toast.
                Object code = JsonUtil.getValue(response, Constants.resultCode);
                if(code!=null){
                    resultCode = (String) code;
                }

                Log.v(TAG,"resultCode = "+resultCode);

                if (!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
                    // Only the first element of the returned list is used. An empty or null list
                    // gives a data-error toast.
                    List<AppVersionBean> datas = JsonUtil.getObjectList(response, AppVersionBean.class);
                    if (datas!=null&& datas.size() > 0) {
                        versionData = datas.get(0);
                        Log.d(TAG, ""+versionData.toString());
                        int vCode = 0;
                        try {
                            // If versionCode is not numeric, vCode stays 0, so no update is
                            // offered. For example, with nowVersion 5, "7" shows the update
                            // dialog, while "abc" becomes 0 and shows the up-to-date dialog.
                            vCode = Integer.parseInt(versionData.versionCode);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if(nowVersion<vCode){
                            // The update notes are split on ";" before display.
                            initResultYesDialog(StringUtil.splitAndLineBreak(versionData.updateContent,";"));
                            resultYesDialog.show();
                        }else{
                            resultNoDialog.show();
                        }
                    }else{
                        ToastUtil.showToast("获取数据异常", Toast.LENGTH_SHORT);
                    }
                }else{
                    ToastUtil.showToast("获取最新版本信息失败", Toast.LENGTH_SHORT);
                }
                // Reached after every branch of a received reply, so the waiting dialog never
                // stays up after a response.
                checkingDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "checkVersion error = "+error);
                ToastUtil.showToast("网络错误,获取最新版本信息失败", Toast.LENGTH_SHORT);
                checkingDialog.dismiss();
            }
        });

        // mQueue comes from YiActivity. The request runs asynchronously, and the listeners above
        // fire when it completes.
        mQueue.add(request);


    }




}
