/*
 * Draws each brand's logo and name with MyAdapter.ImageTextHolder, the same recycled
 * image-and-text cell the category and ad lists use; an empty logo leaves the cell without a
 * picture.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovik.mm.entity.Brand;

import java.util.List;

/**
 * 品牌分类格子：品牌Logo和名称
 */
public class ListItemBrandAdapter extends SimpleListAdapter<Brand> {

	public ListItemBrandAdapter(Context context, List<Brand> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return MyAdapter.ImageTextHolder.bind(mContext, convertView, list.get(position).mLogo,
				list.get(position).mBrandName);
	}
}
