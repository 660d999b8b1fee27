/*
 * Pages through a product's head pictures. It builds one ImageView per page and loads that page's
 * _400x400.jpg image through the shared ImageLoader.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnovik.mm.entity.ProductDetailHeadPic;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品详情顶部图片翻页
 */
public class PicPagerAdapter extends PagerAdapter {
	List<ProductDetailHeadPic> list;
	Context mContext;

	/**
	 * The list is kept by reference and its size is read on every getCount, so later changes need
	 * notifyDataSetChanged.
	 */
	public PicPagerAdapter(List<ProductDetailHeadPic> list, Context context) {
		this.list = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison
		// matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(Constant.BindImgurl(list.get(position).mUrl, "_400x400.jpg"),
				image, MyUtils.options(2, true, true));
		// Added here and removed in destroyItem, so pages the ViewPager drops are rebuilt and
		// reloaded when revisited.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
