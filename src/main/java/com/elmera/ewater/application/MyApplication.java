/*
 * Application entry point. It publishes the application Context in a static field and initialises
 * the Universal Image Loader singleton with its default configuration as the process starts.
 */
package com.elmera.ewater.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /** 全局的应用Context(ToastUtil等工具类使用) */
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = getApplicationContext();
        // HImageLoader等处直接使用ImageLoader.getInstance()，须先初始化
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
