/*
 * Shows each ad's image and title through MyAdapter.ImageTextHolder, which reuses recycled cells
 * and clears the picture when mImg is empty; SubjectActivity lists its ads with it.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.entity.DefaultImgad;

import java.util.List;

/**
 * 首页店铺标签下的广告列表：图片和标题
 */
public class DefaultNewListMoodsAdapter extends SimpleListAdapter<DefaultImgad> {

	public DefaultNewListMoodsAdapter(List<DefaultImgad> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return MyAdapter.ImageTextHolder.bind(mContext, convertView, list.get(position).mImg,
				list.get(position).mTitle);
	}
}
