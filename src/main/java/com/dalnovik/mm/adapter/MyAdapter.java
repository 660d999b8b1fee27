/*
 * Draws category cells with ImageTextHolder, which this file also lends to the brand and ad
 * adapters. Every caller passes an image path and a name and gets back the cell to return from
 * getView.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类页子分类格子：图标和名称
 */
public class MyAdapter extends SimpleListAdapter<ProductData> {

	public MyAdapter(Context context, List<ProductData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ImageTextHolder.bind(mContext, convertView, list.get(position).mIcon, list.get(position).mName);
	}

	/**
	 * 图片加文字的格子或行，图片地址为空时不显示图片
	 */
	static class ImageTextHolder {
		ImageView image;
		TextView tv_name;

		/**
		 * Inflates image_text_item only for a new cell and stores the looked-up children in the
		 * view's tag, so recycled cells skip findViewById.
		 */
		static View bind(Context context, View convertView, String img, String name) {
			ImageTextHolder holder;
			if (convertView == null) {
				holder = new ImageTextHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.image_text_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ImageTextHolder) convertView.getTag();
			}
			holder.tv_name.setText(name);
			// TextUtils.isEmpty covers both null and "". Clearing the drawable keeps a recycled
			// cell from showing the previous item's picture.
			if (!TextUtils.isEmpty(img)) {
				ImageLoader.getInstance().displayImage(Constant.BindImgurl(img, null), holder.image,
						MyUtils.options(2, true, true));
			} else {
				holder.image.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
