/*
 * Shows each specification attribute as a name/value pair through OrderSuccessAdapter.bindPair. A
 * full-width colon is appended to the name, so "颜色" shows as "颜色：".
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.entity.ProDesc;

import java.util.List;

/**
 * 商品详情规格：属性名和属性值
 */
public class ProductDetailDescAdapter extends SimpleListAdapter<ProDesc> {

	public ProductDetailDescAdapter(List<ProDesc> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return OrderSuccessAdapter.bindPair(mContext, convertView, list.get(position).mAttrName + "：",
				list.get(position).mVid_Name);
	}
}
