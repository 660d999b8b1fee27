/*
 * Reuses the product row for exchange items: mPayTypeCode in the title slot, a status line, the
 * points in the price slot and an empty quantity.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.entity.Score;

import java.util.List;

/**
 * 积分兑换列表：图片、所需积分、券类型和状态
 */
public class MyScoreAdapter extends SimpleListAdapter<Score> {

	public MyScoreAdapter(Context context, List<Score> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Score score = list.get(position);
		// An mStatus of 1 shows "可兑换"; any other value shows "暂停兑换".
		return ProductOrderListAdapter.ProductRowHolder.bind(mContext, convertView, score.mImg,
				score.mPayTypeCode, score.mStatus == 1 ? "可兑换" : "暂停兑换", score.mPointsCount + "积分", "").view;
	}
}
