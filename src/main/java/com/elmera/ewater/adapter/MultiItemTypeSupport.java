/*
 * Lets a list choose a layout and view type per item.
 */
package com.elmera.ewater.adapter;

public interface MultiItemTypeSupport<T>
{
	int getLayoutId(int position, T item);

	int getViewTypeCount();

    int getItemViewType(int position, T item);
}
