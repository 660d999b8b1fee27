/*
 * Fills a grid with the items of one ProductData category. Each cell shows the picture, an
 * optional logo, the title, the sale and market prices, the selling point and the sold quantity.
 * Tapping the picture or the title opens ProductDetail for that item. The adapter keeps the
 * category's own item list rather than a copy.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.ListItemParams;
import com.dalnovik.mm.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListItemGridBaseAdapter extends BaseAdapter {
    
	private ProductData itemdatas;	
	private List<ProItems> list=new ArrayList<ProItems>();
	private Context mContext;
	

	public ListItemGridBaseAdapter(ProductData datas,Context context) {	
		this.itemdatas=datas;
		// A category with no item list falls back to the empty list created with the field, so
		// getCount returns 0. datas itself must be non-null, because it is dereferenced here.
		list=itemdatas.mProItemsList==null?list:itemdatas.mProItemsList;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=LayoutInflater.from(mContext).inflate(R.layout.home_listitem_grid_item, null);
			holder.image=(ImageView) convertView.findViewById(R.id.image1);
			holder.iv_logo=(ImageView) convertView.findViewById(R.id.logo_image);
			holder.tv_mTitle=(TextView) convertView.findViewById(R.id.tv_mTitle);
			holder.tv_mPrice=(TextView) convertView.findViewById(R.id.tv_mPrice);
			holder.tv_mMarketPrice=(TextView) convertView.findViewById(R.id.tv_market_price);
			holder.tv_mSellPoint=(TextView) convertView.findViewById(R.id.tv_mSellPoint);
			holder.tv_SaledQty=(TextView) convertView.findViewById(R.id.tv_SaledQty);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_mTitle.setText(list.get(position).mTitle);		
		String point=list.get(position).mSellPoint;
		// Empty text is cleared explicitly so a recycled cell never shows the previous item's
		// selling point, and the sold-quantity line below does the same.
		if(!TextUtils.isEmpty(point)){
			holder.tv_mSellPoint.setText(point);
		}else{
			holder.tv_mSellPoint.setText("");
		}
		// Both prices are passed through MyUtils.formatnum and prefixed with the yuan sign.
		holder.tv_mPrice.setText("¥"+MyUtils.formatnum(list.get(position).mSalePrice));
		holder.tv_mMarketPrice.setText("¥"+MyUtils.formatnum(list.get(position).mMarketPrice));
		String saledQty=list.get(position).mSaledQty;
		if(!TextUtils.isEmpty(saledQty)){
			holder.tv_SaledQty.setText("已售: "+saledQty+" 件");
		}else{
			holder.tv_SaledQty.setText("");
		}
	    String imgurl=list.get(position).mPicUrl;
		  if(!TextUtils.isEmpty(imgurl)){
			  imgurl=	Constant.BindImgurl(imgurl,"_400x400.jpg");
			  ImageLoader.getInstance().displayImage(imgurl, holder.image,MyUtils.options(2,true,true));
		  }
		  String logo=list.get(position).mLogo;
		  // The logo loads only when it is non-empty and is not the literal string "null". Both
		  // images get the same size suffix appended by Constant.BindImgurl.
		  if(!TextUtils.isEmpty(logo)&&!logo.equals("null")){
			  logo=	Constant.BindImgurl(logo,"_400x400.jpg");
			  ImageLoader.getInstance().displayImage(logo, holder.iv_logo,MyUtils.options(3,true,true));
		  }
		final ListItemParams params=new ListItemParams(mContext);
		params.setparams(holder.image);
		// One listener serves both the picture and the title and dispatches on the view id. Both
		// branches open the same detail screen for the position captured at this bind.
		View.OnClickListener click=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.image1:
					onclick(position);
					break;
				case R.id.tv_mTitle:
					onclick(position);
					break;
				}		
			}	
		};
		holder.tv_mTitle.setOnClickListener(click);
		holder.image.setOnClickListener(click);
		

		return convertView;
	}
	
	 private void onclick(int position) {
		// The item id is sent as a String extra under "itemId".
		int itemId=list.get(position).mItemId;
		 Intent intent=new Intent(mContext,ProductDetail.class);
			intent.putExtra("itemId", itemId+"");
			mContext.startActivity(intent);
	}

	class ViewHolder{
		ImageView   image;
		ImageView   iv_logo;
		TextView    tv_mTitle;
		TextView    tv_mPrice;
		TextView    tv_mMarketPrice;
		TextView    tv_mSellPoint;
		TextView    tv_SaledQty;	
	}
		   
}
