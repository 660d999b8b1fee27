/*
 * Base of the list adapters: it keeps the caller's list by reference and answers count, item and
 * position-as-id from it. getView is left to subclasses, and Comment_have_not_listadapter
 * overrides the id.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的共用部分：数据和上下文
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
	List<T> list;
	Context mContext;

	SimpleListAdapter(Context context, List<T> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
