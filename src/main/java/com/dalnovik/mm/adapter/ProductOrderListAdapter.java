/*
 * Draws order-confirmation cart items through ProductRowHolder, the product row most list adapters
 * here share. bind fills the picture, title, spec, price and quantity from ready-made strings. It
 * returns the holder so callers can also reach btn_action; adapters that only need the row take
 * holder.view.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.CartItem;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 确认订单的商品行：图片、标题、规格、单价、数量
 */
public class ProductOrderListAdapter extends SimpleListAdapter<CartItem> {

	public ProductOrderListAdapter(Context context, ArrayList<CartItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartItem item = list.get(position);
		// mSalePrice is cast to float before formatting and gets a ¥ prefix; the quantity gets an
		// x prefix.
		return ProductRowHolder.bind(mContext, convertView, item.mPicUrl, item.mTitle, item.mSkuSpec,
				"¥" + MyUtils.formatnum((float) item.mSalePrice), "x" + item.mQty).view;
	}

	/**
	 * 商品行：图片、标题、规格、价格、数量，和一个默认隐藏的按钮
	 */
	static class ProductRowHolder {
		/**
		 * The row's root view, which callers return from getView.
		 */
		View view;
		ImageView image;
		TextView tv_title, tv_spec, tv_price, tv_qty;
		Button btn_action;

		/**
		 * A new row inflates product_row_item and stores this holder as the view's tag. A recycled
		 * row must have been made here, or the cast of getTag fails.
		 */
		static ProductRowHolder bind(Context context, View convertView, String pic, String title,
				String spec, String price, String qty) {
			ProductRowHolder holder;
			if (convertView == null) {
				holder = new ProductRowHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.product_row_item, null);
				holder.view = convertView;
				holder.image = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_qty = (TextView) convertView.findViewById(R.id.tv_qty);
				holder.btn_action = (Button) convertView.findViewById(R.id.btn_action);
				convertView.setTag(holder);
			} else {
				holder = (ProductRowHolder) convertView.getTag();
			}
			// Texts are set on every bind. btn_action's visibility, text and listener are left to
			// the callers that use it. Only a non-empty pic loads an image; otherwise the
			// ImageView is left as it is.
			holder.tv_title.setText(title);
			holder.tv_spec.setText(spec);
			holder.tv_price.setText(price);
			holder.tv_qty.setText(qty);
			if (!TextUtils.isEmpty(pic)) {
				ImageLoader.getInstance().displayImage(Constant.BindImgurl(pic, "_400x400.jpg"), holder.image,
						MyUtils.options(2, true, true));
			}
			return holder;
		}
	}
}
