/*
 * Lists products still waiting for a review as ProductRowHolder rows. The visible button hands the
 * item's id, title, sub-order id and picture to AddCommentActivity.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.entity.Have_comment;
import com.dalnovik.mm.product.activity.AddCommentActivity;
import com.dalnovik.mm.utils.MyUtils;

import java.util.List;

/**
 * 待评论的商品行，按钮去写评论
 */
public class Comment_have_not_listadapter extends SimpleListAdapter<Have_comment> {
	String btnText;

	public Comment_have_not_listadapter(Context context, List<Have_comment> list, String btnText) {
		super(context, list);
		this.btnText = btnText;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are sub-order ids, so item-click listeners receive mOrderSubId rather than the
		// position.
		return list.get(position).mOrderSubId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Have_comment item = list.get(position);
		// The shown price is mRealPrice when it is above zero, otherwise mPrice: a real price of 0
		// with a price of 20 shows the formatted 20. The spec line stays blank.
		ProductOrderListAdapter.ProductRowHolder holder = ProductOrderListAdapter.ProductRowHolder.bind(
				mContext, convertView, item.mPicUrl, item.mTitle, "",
				"¥" + MyUtils.formatnum(item.mRealPrice > 0 ? item.mRealPrice : item.mPrice), "x" + item.mQty);
		holder.btn_action.setVisibility(View.VISIBLE);
		holder.btn_action.setText(btnText);
		// Replaced on every bind so the captured item always matches the row being shown.
		holder.btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddCommentActivity.class);
				intent.putExtra("ItemId", item.mItemId);
				intent.putExtra("Title", item.mTitle);
				intent.putExtra("OrderSubId", item.mOrderSubId);
				intent.putExtra("PicUrl", item.mPicUrl);
				mContext.startActivity(intent);
			}
		});
		return holder.view;
	}
}
