/*
 * Lists an order's progress steps as text pairs of description and formatted creation time.
 * bindPair is also what ProductDetailDescAdapter uses for its attribute rows.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.OrderOpt;
import com.dalnovik.mm.utils.MyUtils;

import java.util.List;

/**
 * 订单详情的订单进度：说明和时间
 */
public class OrderSuccessAdapter extends SimpleListAdapter<OrderOpt> {

	public OrderSuccessAdapter(Context context, List<OrderOpt> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindPair(mContext, convertView, list.get(position).mProc_Desc,
				MyUtils.formatDateTime(list.get(position).mCreateTime));
	}

	/**
	 * 左右两段文字的一行
	 */
	static View bindPair(Context context, View convertView, String name, String value) {
		// There is no holder, so both TextViews are looked up on every bind; only the first bind
		// of a cell inflates text_pair_item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text_pair_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_value)).setText(value);
		return convertView;
	}
}
