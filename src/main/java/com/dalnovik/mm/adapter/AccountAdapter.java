/*
 * Binds a list of Account records to list rows, showing each record's pay type name, whole-number
 * amount, end date and a status label, and styling the row with one of two colour schemes. The
 * status code picks both the label and the scheme. Then, when a nonzero total was passed to the
 * constructor, the row is checked against the record's minimum order amount and may be switched to
 * the grey scheme. Child views are looked up once per inflated row and cached in a ViewHolder kept
 * in the row's tag, so reused rows skip the lookups.
 */
package com.dalnovik.mm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.Account;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter{
	Context mContext;

	ArrayList<Account> listdatas;
	/**
	 * Order total that each record is measured against; a value of 0 turns the minimum-order check
	 * in getView off.
	 */
	private double totalAmount;

	public AccountAdapter(Context context,ArrayList<Account> list,double amount){
		mContext = context;
		listdatas = list;
		totalAmount = amount;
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
		// Uses the record's own mId as the row id, not its position.
		return listdatas.get(position).mId;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//判断View是否能重用
		if (convertView==null) {
			holder = new ViewHolder();
			//加载View，并实例化某项
			convertView=LayoutInflater.from(mContext).inflate(R.layout.account_activity_list_item, null);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_payname = (TextView) convertView.findViewById(R.id.tv_payname);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.textView3=(TextView) convertView.findViewById(R.id.textView3);
			holder.text=(TextView) convertView.findViewById(R.id.text);
			holder.textView6=(TextView) convertView.findViewById(R.id.textView6);
			holder.clock=(ImageView) convertView.findViewById(R.id.clock);
			holder.view = convertView.findViewById(R.id.line_);
			holder.rl_account_bg = (RelativeLayout) convertView.findViewById(R.id.rl_account_bg);
			holder.rl_date = (RelativeLayout) convertView.findViewById(R.id.rl_date);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			//将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//绑定数据进UI
		holder.tv_payname.setText(listdatas.get(position).mPayTypeName);
		// The cast drops any fraction, so an amount of 9.9 shows as "9".
		holder.tv_price.setText((int) listdatas.get(position).mLqAmt+"");
		// Negative status codes skip this block and keep whatever label and colours the reused row
		// already had; codes above 3 set an empty label without restyling.
		if(listdatas.get(position).mStatus>=0){
			String status = "";
			switch (listdatas.get(position).mStatus) {
			case 0:
				status = "未激活";
				setGray(holder);
				break;
			case 1:
				setGreen(holder);
				status="可用";
				break;
			case 2:
				status = "已过期";
				setGray(holder);
				break;
			case 3:
				status = "已使用";
				setGray(holder);
				break;
			default:
				break;
			}
			holder.tv_status.setText(status);
		}
		String time = listdatas.get(position).mEndTime;
		// Keeps the first ten characters of the end time; a value shorter than ten characters
		// makes substring throw StringIndexOutOfBoundsException.
		holder.tv_time.setText(time.substring(0, 10));

		double minAmt = listdatas.get(position).mMinOrderAmt;


		// Runs after the status switch, so it can override its colours. Example: a total of 50
		// against a minimum of 100 gives -50, so the row turns grey and a status 1 record gets the
		// replacement label set below; a total of 150 leaves 50, so a status 1 record stays in the
		// setGreen scheme.
		if(totalAmount!=0){
			if(totalAmount-minAmt>=0&&listdatas.get(position).mStatus==1){
				setGreen(holder);
			}else if(totalAmount-minAmt<0){
				if(listdatas.get(position).mStatus==1){
					holder.tv_status.setText("不可用");
				}

				setGray(holder);

			}
		}

		return convertView;
	}

	/**
	 * Sets every cached view of the row; setGray touches the same views, so a row recycled from
	 * one scheme to the other keeps no colours from before.
	 */
	private void setGreen(ViewHolder holder) {
		holder.rl_account_bg.setBackgroundResource(R.drawable.usable_bg_big);
		holder.rl_date.setBackgroundResource(R.drawable.usable_bg_small);
		holder.tv_price.setTextColor(Color.parseColor("#FFFFFF"));
		holder.tv_payname.setTextColor(Color.parseColor("#FFFFFF"));
		holder.tv_time.setTextColor(Color.parseColor("#136193"));
		holder.tv_status.setTextColor(Color.parseColor("#136193"));
		holder.clock.setBackgroundResource(R.drawable.clock_usable);
		holder.textView3.setTextColor(Color.parseColor("#FFFFFF"));
		holder.text.setTextColor(Color.parseColor("#FFFFFF"));
		holder.textView6.setTextColor(Color.parseColor("#136193"));
		holder.view.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	private void setGray(ViewHolder holder) {
		holder.rl_account_bg.setBackgroundResource(R.drawable.no_usable_bg_big);
		holder.rl_date.setBackgroundResource(R.drawable.no_usable_bg_small);
		holder.tv_price.setTextColor(Color.parseColor("#a9a9a9"));
		holder.tv_payname.setTextColor(Color.parseColor("#a9a9a9"));
		holder.tv_time.setTextColor(Color.parseColor("#7e7e7e"));
		holder.tv_status.setTextColor(Color.parseColor("#7e7e7e"));
		holder.clock.setBackgroundResource(R.drawable.clock_no_usable);
		holder.textView3.setTextColor(Color.parseColor("#a9a9a9"));
		holder.text.setTextColor(Color.parseColor("#a9a9a9"));
		holder.textView6.setTextColor(Color.parseColor("#7e7e7e"));
		holder.view.setBackgroundColor(Color.parseColor("#a9a9a9"));
	}

	/**
	 * Holds the row's child views, found once when the row is inflated and fetched from the tag
	 * afterwards.
	 */
	class ViewHolder{
		ImageView clock;
		TextView text,textView6,textView3;
		TextView tv_payname,tv_time,tv_price,tv_status;
		RelativeLayout rl_account_bg,rl_date;
		View view;
	}

}
