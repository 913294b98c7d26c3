/*
 * Dialog that shows a fixed new-version content layout inside the base dialog frame and binds
 * nothing from it.
 */
package com.elmera.ewater.widget.dialog;

import android.content.Context;
import android.view.View;

import com.elmera.ewater.R;

public class NewVersionDialog extends YiBaseDialog {

    public NewVersionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.new_version_dialog_content_text;
    }

    @Override
    protected void createdView(View view) {
    }
}
