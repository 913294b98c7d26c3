/*
 * Base activity that prepares shared setup and then hands control to the subclass: onCreate turns
 * on translucent bars, creates the Volley queue if none exists, opens the "ewater_cache" ACache,
 * inflates getLayoutId(), runs ViewUtils.inject and finally calls init(). The start and finish
 * helpers store animation ids that are later passed to overridePendingTransition. The start
 * helpers share one reusable Intent in mIntent and are guarded by isStartActivity, so repeated
 * taps start only one screen until onResume or onActivityResult clears the guard. An optional
 * swipe to the right finishes the activity.
 */
package com.elmera.ewater.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewUtils;
import com.org.afinal.simplecache.ACache;

import java.io.Serializable;

/**
 * 
 * 类描述：子类需实现的方法 1、init(); 2、getLayoutId();
 */
public abstract class YiActivity extends FragmentActivity {

    /**
     * RIGHT_IN and LEFT_IN are read by the start helpers, and LEFT_OUT and RIGHT_OUT by the finish
     * and back helpers; any other value takes the default branch.
     */
    public enum ANIM_TYPE {
        NONE, RIGHT_IN, LEFT_IN, LEFT_OUT, RIGHT_OUT
    }

    protected LayoutInflater mInflater;
    /**
     * This is static: the first onCreate creates it and every activity shares that one queue.
     */
    public static RequestQueue mQueue;
    /** 缓存区 */
    protected ACache mCache;

    protected YiActivity mContext;

    private View contentView;

    /**
     * These are animation resource ids; 0 means that no custom transition is applied.
     */
    private int startAnimId;
    private int finishAnimId;
    /**
     * Built lazily by initIntent and reused across starts, so extras put earlier stay on it; only
     * onActivityResult sets it back to null.
     */
    private Intent mIntent;

    private boolean mNeedSlideFinish = false; // 左右滑动退出activity，默认false
    private int mDownX; // 左右滑动退出activity所用到的downX点，UpX用getRawX();
    DisplayMetrics dm = new DisplayMetrics();

    /**
     * Blocks a second launch from fast repeated taps; the start helpers set it before launching,
     * and only onResume and onActivityResult clear it.
     */
    private boolean isStartActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏和导航栏
        setImmersionStatus();
        
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        mCache = ACache.get(this, "ewater_cache");
        mContext = this;
        mInflater = LayoutInflater.from(this);
        // A layout id of 0 skips inflation, which leaves the subclass to set its own content.
        if (getLayoutId() != 0) {
            contentView = mInflater.inflate(getLayoutId(), null);
            setContentView(contentView);
        }

        // This runs after setContentView, so the view hierarchy already exists when injection
        // happens.
        ViewUtils.inject(this);// 使contentView运用注解

        // init() runs last, so the subclass finds the queue, cache, context and injected fields
        // ready.
        init();

    }

    private void setImmersionStatus() {
        // The translucent bar flags exist from API 19, so older devices keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19 > 4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /** layout资源ID **/
    protected abstract int getLayoutId();

    /** 初始化 **/
    public abstract void init();

    public void showToastShort(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastShort(int msgID) {
        Toast.makeText(mContext, msgID, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    public void showToastLong(int msgID) {
        Toast.makeText(mContext, msgID, Toast.LENGTH_LONG).show();
    }

    /** 长吐司 (根据ID找对应资源) **/
    public void showToast(int strResID) {
        String msgStr = getResources().getString(strResID);
        showToastLong(msgStr);
    }

    public void setSlide2Finish(boolean needSlideFinish) {
        mNeedSlideFinish = needSlideFinish;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mNeedSlideFinish) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Finishes when the finger moved right by more than a third of the width: on a
                // 1080-pixel screen the threshold is 360, so going down at 100 and up at 500
                // finishes, while going up at 400 does not.
                if (ev.getRawX() - mDownX > dm.widthPixels / 3) {
                    finish(ANIM_TYPE.RIGHT_OUT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
            }
        }
        // The event is always passed on, so the children still receive the touch even when the
        // swipe finishes the activity.
        return super.dispatchTouchEvent(ev);
    }

    public void startFromRightInAnim() {
        startAnimId = R.anim.from_right_in;
    }

    public void startFromLeftInAnim() {
        startAnimId = R.anim.from_left_in;
    }

    public void finishFromRightOutAnim() {
        finishAnimId = R.anim.from_right_out;
    }

    public void finishFromLeftOutAnim() {
        finishAnimId = R.anim.from_left_out;
    }

    // 方法的统一
    /*
     * *************************************finish
     * Activity********************
     * ***************************
     */
    @Override
    public void onBackPressed() {
        onBackPressed(ANIM_TYPE.RIGHT_OUT);
    }

    public void onBackPressed(ANIM_TYPE animType) {
        onBackPressed(animType, true);
    }

    /**
     * finishAnimId is set before super.onBackPressed, so that if the back handling ends in
     * finish(), the override below applies the matching exit transition; with isFinish false, the
     * animation is only recorded.
     */
    public void onBackPressed(ANIM_TYPE animType, boolean isFinish) {
        switch (animType) {
        case LEFT_OUT:
            finishFromLeftOutAnim();
            break;
        case RIGHT_OUT:
            finishFromRightOutAnim();
            break;
        default:
            finishAnimId = 0;
            break;
        }
        if (isFinish)
            super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs right after super.finish(); R.anim.none is the entering animation for the screen
        // underneath.
        if (finishAnimId != 0) {
            overridePendingTransition(R.anim.none, finishAnimId);
        }
    }

    public void finish(ANIM_TYPE animType) {
        switch (animType) {
        case LEFT_OUT:
            finishFromLeftOutAnim();
            break;
        case RIGHT_OUT:
            finishFromRightOutAnim();
            break;
        default:
            finishAnimId = 0;
            break;
        }
        finish();
    }

    /*
     * *****************************StartActivity***
     * ****************************
     * *************************************************
     */

    // 替换切屏动画
    public void startActivity(Class<? extends Activity> cla, ANIM_TYPE animType) {
        switch (animType) {
        case RIGHT_IN:
            startFromRightInAnim();
            break;
        case LEFT_IN:
            startFromLeftInAnim();
            break;

        default:
            finishAnimId = 0;
            break;
        }
        startActivity(cla);
    }

    // 只跳
    public void startActivity(Class<? extends Activity> cla) {
        // While the guard is set, further calls are ignored; it is never cleared here.
        if (!isStartActivity) {
            isStartActivity = true;
            initIntent(cla);
            startActivity();
        }
    }

    /**
     * A null class leaves the target unchanged, which lets putExtra create the Intent without
     * choosing a destination.
     */
    public void initIntent(Class<? extends Activity> cla) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        if (cla != null) {
            mIntent.setClass(mContext, cla);
        }
    }

    private void startActivity() {
        if (mIntent != null) {
            startActivity(mIntent);
        }
        // Called right after startActivity so that it applies to the transition just started,
        // while the old screen holds still via R.anim.none.
        if (startAnimId != 0) {
            // 跳转后的动画是自定义的 "不活动"
            overridePendingTransition(startAnimId, R.anim.none);
        }
    }

    // 带值跳
    public void startActivity(String key, Object value, Class<? extends Activity> cla) {
        if (!isStartActivity) {
            isStartActivity = true;
            putExtra(key, value);
            initIntent(cla);
            startActivity();
        }
    }

    public void putExtra(String key, Object value) {
        initIntent(null);
        if (mIntent != null) {
            if (key != null && value != null) {
                // Integer and String have their own branches; any other Serializable value,
                // Boolean, Long and Double included, takes the Serializable branch, and a null key
                // or value or any other type adds nothing.
                if (value instanceof Integer) {
                    mIntent.putExtra(key, (Integer) value);
                } else if (value instanceof String) {
                    mIntent.putExtra(key, (String) value);
                } else if (value instanceof Serializable) {
                    mIntent.putExtra(key, (Serializable) value);
                } else if (value instanceof Boolean) {
                    mIntent.putExtra(key, (Boolean) value);
                } else if (value instanceof Long) {
                    mIntent.putExtra(key, (Long) value);
                } else if (value instanceof Double) {
                    mIntent.putExtra(key, (Double) value);
                }
            }
        }
    }

    // 只跳(回跳)
    public void startActivityForResult(String key, Object value, Class<? extends Activity> cla, int requestCode,
            ANIM_TYPE animType) {
        if (!isStartActivity) {
            isStartActivity = true;
            initIntent(cla);
            // Here the class is set before the extra, the reverse of the String-key startActivity;
            // both yield the same Intent, because initIntent(null) leaves the class alone.
            putExtra(key, value);
            startActivityForResult(requestCode, animType);
        }
    }

    // 只跳(回跳)
    public void startActivityForResult(Class<? extends Activity> cla, int requestCode, ANIM_TYPE animType) {
        if (!isStartActivity) {
            isStartActivity = true;
            initIntent(cla);
            startActivityForResult(requestCode, animType);
        }
    }

    // 只跳(回跳)
    public void startActivityForResult(Class<? extends Activity> cla, int requestCode) {
        if (!isStartActivity) {
            isStartActivity = true;
            initIntent(cla);
            startActivityForResult(requestCode);
        }
    }

    private void startActivityForResult(int requestCode) {
        if (mIntent != null) {
            startActivityForResult(mIntent, requestCode);
        }
        if (startAnimId != 0) {
            overridePendingTransition(startAnimId, R.anim.none);
        }
    }

    private void startActivityForResult(int requestCode, ANIM_TYPE animType) {
        if (mIntent != null) {
            startActivityForResult(mIntent, requestCode);
        }
        switch (animType) {
        case RIGHT_IN:
            startFromRightInAnim();
            break;
        case LEFT_IN:
            startFromLeftInAnim();
            break;

        default:
            finishAnimId = 0;
            break;
        }
        if (startAnimId != 0) {
            overridePendingTransition(startAnimId, R.anim.none);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回跳后重置跳转状态
        mIntent = null;
        isStartActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 解决快速点击多次发百台跳Activity的(目前只设置了快速点击一次失效)
        isStartActivity = false;
    }
}
