package com.elmera.ewater.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of one row layout: it keeps its own copy of the items and calls convert to show an
 * item in a row's BaseAdapterHelper. The list operations refresh the list.
 */
abstract public class QuickAdapter<T> extends BaseAdapter {

	private final Context context;
	private final int layoutResId;
	private final List<T> data;

	public QuickAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
		convert(helper, getItem(position));
		return helper.getView();
	}

	public void addAll(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void remove(int index) {
		data.remove(index);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);
}
