/*
 * Singleton over the "sp_config" preferences that stores the token, user id, and saved login name
 * and password. Reads and writes go through the SpBaseUtil helpers putString, getString, getSp and
 * getEdit.
 */
package com.elmera.ewater.utils;

import android.content.Context;

import com.elmera.ewater.base.SpBaseUtil;

/**
 * SharedPreferences单例类
 */
public class SpUtil extends SpBaseUtil {
    private static SpUtil instance = null;

    private SpUtil(Context context) {
        super(context);
    }

    public static SpUtil getInstance(Context context) {
        Context c = context.getApplicationContext();
        // A new instance replaces the cached one when none exists or its mContext differs from the
        // given context's application context.
        if (instance == null || instance.mContext != c) {
            instance = new SpUtil(context);
        }
        return instance;
    }

    @Override
    protected String getSpName() {

        return "sp_config";
    }

    public void setToken(String token) {
        putString("user_token", token);
    }

    public String getToken() {
        // The token defaults to "", whereas the user id, name and password below default to null.
        return getString("user_token", "");
    }
    

	/**
	 * 存储用户id
	 * */
    public void setUserId(String id) {
        putString("userId", id);
    }

	/**
	 * 获取用户id
	 * */
    public String getUserId() {
        return getSp().getString("userId", null);
    }

	/**
	 * 保存登录信息
	 * */
	public void setLoginInfo(String name,String pwd){
		// Both keys go in a single edit, and commit writes it synchronously.
		getEdit().putString("userName", name).putString("password",pwd).commit();
	}

	/**
	 * 获取用户名
	 * */
	public String getUserName(){
		return getSp().getString("userName",null);
	}

	/**
	 * 获取密码
	 * */
	public String getPassword(){
			return getSp().getString("password",null);
	}

}
