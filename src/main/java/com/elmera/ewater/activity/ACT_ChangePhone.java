/*
 * An activity screen whose layout id is 0 and whose init step does nothing.
 */
package com.elmera.ewater.activity;

import com.elmera.ewater.base.YiActivity;

public class ACT_ChangePhone extends YiActivity {


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void init() {

    }
}
