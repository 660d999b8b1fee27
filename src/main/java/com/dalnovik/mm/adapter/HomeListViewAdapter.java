/*
 * Shows one row per product category, made of the category name, a nested GridView of that
 * category's items and a "more" area that opens ProductCategory. Each bind creates a fresh
 * ListItemGridBaseAdapter for the row's ProductData, so a recycled row's grid shows the current
 * category.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.product.activity.ProductCategory;

import java.util.List;

public class HomeListViewAdapter extends BaseAdapter{
	List<ProductData> listdatas;
	Context mContext;
    public HomeListViewAdapter(List<ProductData> prolist,Context context){
    	this.listdatas=prolist;
    	this.mContext=context;
    }

	@Override
	public int getCount() {
		Log.d("getcount", "cc"+listdatas.size());
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=LayoutInflater.from(mContext).inflate(R.layout.home_fragment_listitem, null);
			holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			holder.gridView=(GridView) convertView.findViewById(R.id.listitem_grid);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_type.setText(listdatas.get(position).mName);
	    if(mContext!=null){
	    	ProductData itemclass=listdatas.get(position);
		    if(itemclass!=null){   
		            ListItemGridBaseAdapter gridAdapter=new ListItemGridBaseAdapter(itemclass,mContext);
		    	    holder.gridView.setAdapter(gridAdapter);
		    		   		
		    }
		}	    
        
		// The "more" area is looked up on every bind rather than cached. Its listener is replaced
		// each time, so a click reads the category at this row's current position.
		LinearLayout  linear_more=(LinearLayout) convertView.findViewById(R.id.lin_more);
		linear_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int classId=listdatas.get(position).mClassId;
				Intent intent=new Intent(mContext,ProductCategory.class);
				// The class id is sent as a String extra under "classId", so the receiving screen
				// has to read it with getStringExtra rather than as an int.
				intent.putExtra("classId",classId+"");
				mContext.startActivity(intent);	
			}
			
		});
			
		return convertView;
}
	class ViewHolder{
		TextView tv_type;
		GridView gridView;
	}
}
