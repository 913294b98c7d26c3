/*
 * Base fragment that needs a YiActivity host and passes toasts, navigation and finishing on to it.
 * onAttach stores the host, and onCreate builds a Volley queue from it. onCreateView inflates the
 * subclass layout and injects its @ViewInject fields from that view. The host must therefore be
 * attached before onCreate runs.
 */
package com.elmera.ewater.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elmera.ewater.annotation.ViewUtils;

/**
 * 类描述：Fragment基类，子类需实现getLayoutId()，其@ViewInject字段在onCreateView中注入。
 * 宿主须为YiActivity。
 */
public abstract class YiFragment extends Fragment {

    protected YiActivity mContext;
    protected RequestQueue mQueue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException for any other host. mContext must be set here before
        // onCreate uses it.
        mContext = (YiActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    /** layout资源ID **/
    protected abstract int getLayoutId();

    public void showToastShort(String msg) {
        mContext.showToastShort(msg);
    }

    public void startActivity(Class<? extends Activity> cla, YiActivity.ANIM_TYPE animType) {
        mContext.startActivity(cla, animType);
    }

    /** 关闭宿主Activity */
    public void finish() {
        mContext.finish();
    }
}
