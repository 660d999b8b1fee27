/*
 * Makes an ImageView square at half of Constant.getWidth, using integer division: 1080 gives 540.
 * The view must already have layout params.
 */
package com.dalnovik.mm.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 两列商品格子的图片尺寸：宽为屏幕一半，正方形
 */
public class ListItemParams {
	Context mContext;

	public ListItemParams(Context context) {
		mContext = context;
	}

	public void setparams(ImageView image) {
		int size = Constant.getWidth(mContext) / 2;
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = size;
		params.height = size;
		image.setLayoutParams(params);
	}
}
