/*
 * Per-row holder: initHolder binds views once, and loadData fills them for each item.
 */
package com.elmera.ewater.adapter;

import android.view.View;

abstract public class YiViewHolder<T> {
    
    /**
     * 在这里初始化视图
     * @param convertView
     */
    public abstract void initHolder(View convertView,int position);
    
    /**
     * 视图上加载数据
     * @param model
     */
    public abstract void loadData(T model,int position);
}
