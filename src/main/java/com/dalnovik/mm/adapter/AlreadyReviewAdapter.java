/*
 * Renders reviewed products from maps as ProductRowHolder rows whose visible button opens
 * CommentDetail for that row's id. The button text comes from the constructor and is the same on
 * every row.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.product.activity.CommentDetail;
import com.dalnovik.mm.utils.MyUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 已评论的商品行，按钮查看评论详情
 */
public class AlreadyReviewAdapter extends SimpleListAdapter<HashMap<String, Object>> {
	String btnText;

	public AlreadyReviewAdapter(Context context, List<HashMap<String, Object>> list, String btnText) {
		super(context, list);
		this.btnText = btnText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A missing key prints as the text "null" through String.valueOf. The price must be a
		// Number, or the cast or floatValue throws.
		final HashMap<String, Object> map = list.get(position);
		ProductOrderListAdapter.ProductRowHolder holder = ProductOrderListAdapter.ProductRowHolder.bind(
				mContext, convertView, String.valueOf(map.get("picurl")), String.valueOf(map.get("title")),
				String.valueOf(map.get("subTitle")),
				"¥" + MyUtils.formatnum(((Number) map.get("price")).floatValue()), "x" + map.get("qty"));
		holder.btn_action.setVisibility(View.VISIBLE);
		holder.btn_action.setText(btnText);
		// A new listener is set on each bind and captures this row's map, so a recycled row opens
		// the item it now shows.
		holder.btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentDetail.class);
				intent.putExtra("id", String.valueOf(map.get("id")));
				mContext.startActivity(intent);
			}
		});
		return holder.view;
	}
}
