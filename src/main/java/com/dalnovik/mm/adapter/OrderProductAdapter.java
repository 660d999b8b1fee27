/*
 * Draws order-detail product rows from string maps keyed mPicUrl, mTitle, mSkuSpec, mPrice and
 * mQty. A missing spec shows blank, and a missing quantity shows "xnull".
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.utils.MyUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 订单详情的商品行
 */
public class OrderProductAdapter extends SimpleListAdapter<HashMap<String, String>> {

	public OrderProductAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> map = list.get(position);
		// mPrice must parse as a float; null or non-numeric text throws here.
		return ProductOrderListAdapter.ProductRowHolder.bind(mContext, convertView, map.get("mPicUrl"),
				map.get("mTitle"), map.get("mSkuSpec"), "¥" + MyUtils.formatnum(Float.parseFloat(map.get("mPrice"))), "x" + map.get("mQty")).view;
	}
}
