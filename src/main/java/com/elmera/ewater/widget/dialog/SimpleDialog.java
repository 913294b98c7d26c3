/*
 * Message dialog built on the base dialog: its content layout supplies a TextView with the id
 * android.R.id.content, found when the base constructor calls createdView. Static builder
 * overloads create the dialog, set an optional title and the message, and attach either one button
 * or a left/right pair.
 */
package com.elmera.ewater.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmera.ewater.R;

public class SimpleDialog extends YiBaseDialog {

    /**
     * Assigned from the base-class constructor through createdView, before this class's field
     * initializers run; it has no initializer, so adding one such as = null would overwrite the
     * bound view.
     */
    TextView contentView;

    @Override
    protected void createdView(View view) {
        contentView = (TextView) view.findViewById(android.R.id.content);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.include_simple_dialog_content;
    }

    public SimpleDialog(Context context) {
        super(context);
    }

    public SimpleDialog setMessage(CharSequence cs) {
        // Skipped when the content layout has no view with that id; the call then changes nothing
        // but still returns this for chaining.
        if (contentView != null) {
            contentView.setText(cs);
        }
        return this;
    }

    public SimpleDialog setMessage(int resId) {
        if (contentView != null) {
            contentView.setText(resId);
        }
        return this;
    }

    public SimpleDialog setContentGravity(int gravity) {
        if (contentView != null) {
            contentView.setGravity(gravity);
        }
        return this;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentView.setPadding(left, top, right, bottom);
    }

    /**
     * Two-button form without a title: the null title hides the title row through setRealTitle.
     */
    public static SimpleDialog builder(Context context, CharSequence contentText, CharSequence leftBtnText,
                                       CharSequence rightBtnText, OnButtonClickListener2 clickListener) {
        return builder(context, null, contentText, leftBtnText, rightBtnText, clickListener);
    }

    /**
     * btnTextColor is a color resource id, resolved in the overload this forwards to, not a color
     * value.
     */
    public static SimpleDialog builder(Context context, CharSequence contentText, CharSequence btnText,
                                       int btnTextColor, OnButtonClickListener confirmButtonClickListener) {
        return builder(context, null, contentText, btnText, btnTextColor, confirmButtonClickListener);
    }

    public static SimpleDialog builder(Context context, CharSequence titleText, CharSequence contentText,
                                       CharSequence leftBtnText,
                                       CharSequence rightBtnText,
                                       OnButtonClickListener2 onButtonClickListener) {
        SimpleDialog sd = new SimpleDialog(context);
        sd.setRealTitle(titleText);
        sd.setMessage(contentText);
        // Uses the base defaults for the pair's colors and clears any single-button listener.
        sd.setOnButtonClickListener2(leftBtnText, rightBtnText, onButtonClickListener);
        return sd;
    }

    public static SimpleDialog builder(Context context, CharSequence titleText, CharSequence contentText,
                                       CharSequence btnText, OnButtonClickListener onButtonClickListener) {
        SimpleDialog sd = new SimpleDialog(context);
        sd.setRealTitle(titleText);
        sd.setMessage(contentText);
        sd.setOnButtonClickListener(btnText, onButtonClickListener);
        return sd;
    }

    public static SimpleDialog builder(Context context, CharSequence title, CharSequence contentText,
                                       CharSequence btnText,
                                       int btnTextColor, OnButtonClickListener onButtonClickListener) {
        SimpleDialog sd = new SimpleDialog(context);
        sd.setRealTitle(title);
        sd.setMessage(contentText);
        // Unlike the base setters, which take a color value, this resolves btnTextColor as a
        // resource id through getResources().getColor.
        sd.setOnButtonClickListener(btnText, context.getResources().getColor(btnTextColor), onButtonClickListener);
        return sd;
    }
}
