/*
 * Backs a BaseAdapter with a mutable list and hands each row to a YiViewHolder. Subclasses supply
 * the holder and the layout for a position. getView inflates that layout only when no recycled
 * view is given, stores the holder as the view's tag, and on every call passes the item to the
 * holder's loadData. Each mutating method changes dataList and then calls notifyDataSetChanged so
 * the list redraws.
 */
package com.elmera.ewater.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

abstract public class YiBaseAdapter<T> extends BaseAdapter {

    public List<T> dataList = new ArrayList<T>();
    public Context mContext;
    public LayoutInflater mInflater;

    
    public YiBaseAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Replaces the contents rather than the list reference; a null argument leaves the adapter
     * empty.
     */
    public void setData(List<T> data){
        if(dataList == null){
            dataList = new ArrayList<T>();
        }
        dataList.clear();
        if(data != null){
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    public void addData(List<T> data){
        if(dataList == null){
            dataList = new ArrayList<T>();
        }
        if(data != null){
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Inserts at position; addAll throws IndexOutOfBoundsException if position is below 0 or above
     * the current size.
     */
    public void addData(List<T> data,int position){
        if(dataList == null){
            dataList = new ArrayList<T>();
        }
        if(data != null){
            dataList.addAll(position, data);
        }
        notifyDataSetChanged();
    }
    
    public void removeAllData(){
        dataList.clear();
        notifyDataSetChanged();
    }
    public void removeItem(T item) {
        if (dataList != null) {
            // Redraws only when something was actually removed; remove matches with equals and
            // drops just the first match.
            if (dataList.remove(item)) {
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }
    @Override
    public T getItem(int position) {
        T itemObj = null;
        if(dataList != null){
            // An out-of-range position is caught here, so getItem returns null instead of
            // throwing.
            try {
                itemObj = dataList.get(position);
            } catch (Exception e) {
            }
        }
        return itemObj;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YiViewHolder<T> holder;
        if(convertView == null){
            holder = getNewHolder(position);
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            convertView = mInflater.inflate(getConvertViewId(position), null);
            holder.initHolder(convertView, position);
            convertView.setTag(holder);
        }else{
            holder = (YiViewHolder<T>) convertView.getTag();
        }
        holder.loadData(getItem(position),position);
        return convertView;
    }

    abstract public YiViewHolder<T> getNewHolder(int position);
    abstract public int getConvertViewId(int position);
}
