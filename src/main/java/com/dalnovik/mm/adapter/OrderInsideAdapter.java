/*
 * Draws each product of an order as a product row with a blank spec line; mPrice arrives as text
 * and is parsed before formatting.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.entity.InsideOrder;
import com.dalnovik.mm.utils.MyUtils;

import java.util.List;

/**
 * 我的订单里每个订单的商品行
 */
public class OrderInsideAdapter extends SimpleListAdapter<InsideOrder> {

	public OrderInsideAdapter(Context context, List<InsideOrder> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InsideOrder order = list.get(position);
		// A null mPrice throws NullPointerException and non-numeric text throws
		// NumberFormatException, both out of getView.
		return ProductOrderListAdapter.ProductRowHolder.bind(mContext, convertView, order.mPicUrl,
				order.mTitle, "", "¥" + MyUtils.formatnum(Float.parseFloat(order.mPrice)), "x" + order.mQty).view;
	}
}
