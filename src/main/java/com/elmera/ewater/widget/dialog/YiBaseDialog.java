/*
 * Abstract dialog frame: the constructor inflates a shared layout with a title row, a single
 * button and a left/right button pair, then fills a ViewStub with the subclass's content layout
 * and hands the inflated view to createdView. Either the single button or the pair is visible at a
 * time, chosen by whichever listener setter ran last, and one click handler routes every button to
 * the matching listener. A button with no listener dismisses the dialog; with a listener set,
 * dismissing is left to that listener.
 */
package com.elmera.ewater.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.ewater.R;

abstract public class YiBaseDialog extends Dialog {
    /**
     * Kept for the string and color lookups done by the setters.
     */
    private Context mContext;

    private TextView tv_title;
    private Button bt_left;
    private Button bt_right;
    private Button bt_only_one;
    private LinearLayout btn_two_layout;
    private LinearLayout title_layout;

    /**
     * Called during the base constructor, before subclass fields are initialized, so
     * implementations must not depend on subclass instance state.
     */
    protected abstract int getContentLayoutId();

    /**
     * Also runs inside the base constructor, receiving the root view inflated from the stub.
     */
    protected abstract void createdView(View contentView);

    public enum BtnType {LEFT, RIGHT}

    public YiBaseDialog setDisplayTitle(boolean display) {
        title_layout.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public YiBaseDialog setRealTitle(CharSequence cs) {
        if (tv_title != null) {
            tv_title.setText(cs);
        }
        // The title row shows only for non-null text that is not blank after trimming; "  " hides
        // it.
        setDisplayTitle(cs != null && !TextUtils.isEmpty(cs.toString().trim()));
        return this;
    }

    public YiBaseDialog setRealTitle(int resId) {
        if (tv_title != null) {
            tv_title.setText(resId);
        }
        // The string is read again from the resource id so the same blank test can be applied.
        String cs = mContext.getString(resId);
        setDisplayTitle(cs != null && !TextUtils.isEmpty(cs.trim()));
        return this;
    }

    private OnButtonClickListener mOnButtonClickListener;
    private OnButtonClickListener2 mOnButtonClickListener2;

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it on the three buttons.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_only_one) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onClick(YiBaseDialog.this);
                } else {
                    dismiss();
                }
            } else {
                if (mOnButtonClickListener2 != null) {
                    // Any other button reaching here is reported as RIGHT unless its id is
                    // bt_left.
                    mOnButtonClickListener2.onClick(YiBaseDialog.this,
                            v.getId() == R.id.bt_left ? BtnType.LEFT : BtnType.RIGHT);
                } else {
                    dismiss();
                }

            }
        }
    };

    public interface OnButtonClickListener {
        void onClick(YiBaseDialog dialog);
    }

    public interface OnButtonClickListener2 {
        void onClick(YiBaseDialog dialog, BtnType btnType);
    }

    /**
     * Applies the simpleDialog style and then builds the frame at once, so the subclass hooks run
     * inside this constructor.
     */
    public YiBaseDialog(Context context) {
        super(context, R.style.simpleDialog);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        View commonView = View.inflate(context, R.layout.dialog_base, null);
        setContentView(commonView);
        tv_title = (TextView) commonView.findViewById(R.id.tv_title);
        bt_left = (Button) commonView.findViewById(R.id.bt_left);
        bt_right = (Button) commonView.findViewById(R.id.bt_right);
        bt_only_one = (Button) commonView.findViewById(R.id.bt_only_one);
        btn_two_layout = (LinearLayout) commonView.findViewById(R.id.btn_two_layout);
        title_layout = (LinearLayout) commonView.findViewById(R.id.title_layout);
        bt_left.setOnClickListener(mOnClickListener);
        bt_right.setOnClickListener(mOnClickListener);
        bt_only_one.setOnClickListener(mOnClickListener);
        ViewStub viewStub = (ViewStub) commonView.findViewById(R.id.view_stub);

        // An exception from getContentLayoutId or setLayoutResource is ignored, leaving the stub
        // with the layout resource it already had before it is inflated.
        try {
            viewStub.setLayoutResource(getContentLayoutId());
        } catch (Exception ignored) {

        }
        // Inflating replaces the stub in the hierarchy; the returned view is the content root
        // passed to createdView.
        View contentView = viewStub.inflate();
        createdView(contentView);
        // Touches outside the dialog do not close it, so it closes through the buttons or a
        // back-key cancel.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Single-button setup with the font_black color.
     */
    public YiBaseDialog setOnButtonClickListener(CharSequence text, OnButtonClickListener listener) {
        Resources resources = mContext.getResources();
       return setOnButtonClickListener(text, resources.getColor(R.color.font_black),listener);
    }

    public YiBaseDialog setOnButtonClickListener( int textResId, OnButtonClickListener listener) {
        Resources resources = mContext.getResources();
        return setOnButtonClickListener(mContext.getString(textResId), resources.getColor(R.color.font_black),listener);
    }

    public YiBaseDialog setOnButtonClickListener( int textResId,int textColor, OnButtonClickListener listener) {
        return setOnButtonClickListener(mContext.getString(textResId), textColor,listener);
    }

    /**
     * Makes this the only active listener: the pair listener is cleared and showBoth(false) hides
     * the pair, so a later call to a two-button setter undoes this.
     */
    public YiBaseDialog setOnButtonClickListener(CharSequence text,int textColor, OnButtonClickListener listener) {
       this.mOnButtonClickListener = listener;
       this.mOnButtonClickListener2 = null;
       bt_only_one.setText(text);
       bt_only_one.setTextColor(textColor);
       showBoth(false);
       return this;
    }

    public YiBaseDialog setOnButtonClickListener2(int leftTextResId, int rightTextResId, OnButtonClickListener2 listener) {
        return setOnButtonClickListener2(mContext.getString(leftTextResId), mContext.getString(rightTextResId), listener);
    }

    /**
     * The colors here are color values passed straight to setTextColor, not resource ids.
     */
    public YiBaseDialog setOnButtonClickListener2( int leftTextResId, int leftTextColor, int rightTextResId,int rightTextColor,OnButtonClickListener2 listener) {
        return setOnButtonClickListener2(mContext.getString(leftTextResId), leftTextColor, mContext.getString(rightTextResId), rightTextColor,listener);
    }

    public YiBaseDialog setOnButtonClickListener2(CharSequence leftText, CharSequence rightText, OnButtonClickListener2 listener) {
        Resources resources = mContext.getResources();
        // Default colors: app_red on the left, font_black on the right.
        return setOnButtonClickListener2(leftText, resources.getColor(R.color.app_red),rightText, resources.getColor(R.color.font_black),listener);
    }

    public YiBaseDialog setOnButtonClickListener2(CharSequence leftText,int leftTextColor ,CharSequence rightText,int rightTextColor ,OnButtonClickListener2 listener) {
        // Mirror of the single-button setter: clearing the other listener keeps only one routing
        // path active.
        this.mOnButtonClickListener = null;
        this.mOnButtonClickListener2 = listener;
        bt_left.setText(leftText);
        bt_left.setTextColor(leftTextColor);
        bt_right.setText(rightText);
        bt_right.setTextColor(rightTextColor);
        showBoth(true);
        return this;
    }

    /**
     * Keeps exactly one button area visible: true shows the pair layout and hides the single
     * button, false does the reverse.
     */
    private void showBoth(boolean both) {
        btn_two_layout.setVisibility(both ? View.VISIBLE : View.GONE);
        bt_only_one.setVisibility(!both ? View.VISIBLE : View.GONE);
    }
}
