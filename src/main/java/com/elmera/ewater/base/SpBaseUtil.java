/*
 * Base for SharedPreferences wrappers. A subclass names the preference file through getSpName, and
 * each read or write opens that private file again from the stored Context. Writes use commit, so
 * they save synchronously and block the caller until the file is written.
 */
package com.elmera.ewater.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具基类，子类通过getSpName()给出文件名
 */
public abstract class SpBaseUtil {

    /** 应用的Context，SpUtil.getInstance用它判断是否复用实例 */
    protected Context mContext;

    protected SpBaseUtil(Context context) {
        // Keeping the application Context instead of the given one stops the helper from holding
        // on to an Activity.
        mContext = context.getApplicationContext();
    }

    protected abstract String getSpName();

    public SharedPreferences getSp() {
        return mContext.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEdit() {
        return getSp().edit();
    }

    public String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getEdit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getEdit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getEdit().putInt(key, value).commit();
    }
}
