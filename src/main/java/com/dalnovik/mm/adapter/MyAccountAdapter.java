/*
 * Lists the user's Account entries, showing in each row the payment type name, the formatted
 * amount, the end date and a status label. The label's background colour marks whether the entry
 * is usable. Row views are cached in a ViewHolder set as the row's tag.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.utils.MyUtils;

import java.util.ArrayList;

public class MyAccountAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Account> listdatas;
	public MyAccountAdapter(Context context,ArrayList<Account> list){
		this.mContext=context;
		this.listdatas=list;
	}
	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listdatas.get(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=LayoutInflater.from(mContext).inflate(R.layout.account_activity_list_item, null);
			holder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_payname=(TextView) convertView.findViewById(R.id.tv_payname);	
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);	
			holder.rl_account_bg=(RelativeLayout) convertView.findViewById(R.id.rl_account_bg);
			holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_payname.setText(listdatas.get(position).mPayTypeName);
		// mLqAmt is cast to float before it goes to MyUtils.formatnum.
		holder.tv_price.setText(MyUtils.formatnum((float) listdatas.get(position).mLqAmt));
		String time=listdatas.get(position).mEndTime;
		// Only the first ten characters of mEndTime are shown, so the value must be non-null and
		// at least ten characters long.
		holder.tv_time.setText(time.substring(0, 10));
		int status=listdatas.get(position).mStatus;
		String sta="";
		// Only status 1 gets the highlight colour and the usable label, while statuses 0, 2 and 3
		// share the grey background. Any other value leaves the label empty and the background as
		// it was.
		switch(status){  //0：未激活，1：已激活，2：已过期，3：已使用
		   case 0:
			   sta="未激活";
			   holder.rl_account_bg.setBackgroundColor(Color.parseColor("#E8E8E8"));
			   break;
		   case 1:
			   sta="可用";
			   holder.rl_account_bg.setBackgroundColor(Color.parseColor("#E93939"));
			   break;
		   case 2:
			   sta="已过期";
			   holder.rl_account_bg.setBackgroundColor(Color.parseColor("#E8E8E8"));
			   break;
		   case 3:
			   sta="已使用";
			   holder.rl_account_bg.setBackgroundColor(Color.parseColor("#E8E8E8"));
			   break;
		}
		holder.tv_status.setText(sta);
		return convertView;
	}

	class ViewHolder{
		TextView tv_price;
		TextView tv_payname;		
		TextView tv_time;
		RelativeLayout rl_account_bg;
		TextView tv_status;
	}
}
