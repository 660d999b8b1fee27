/*
 * Lists balance log entries, with each row showing the remark, the formatted creation time and the
 * amount prefixed by a sign chosen from the entry's type. Row views are cached in a ViewHolder.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BalanceLog;
import com.dalnovik.mm.utils.MyUtils;

import java.util.List;

public class IntegralConvertAdapter extends BaseAdapter{

	private List<BalanceLog> list;
	private Context context;
	 
	public IntegralConvertAdapter(List<BalanceLog> list ,Context context) {
		this.list = list;
		 
		this.context = context;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder hold = null;
		if(view == null){
			hold = new ViewHolder();
			view = LayoutInflater.from(context).inflate
					(R.layout.convert_list_item,null);
			hold.title = (TextView) view.findViewById(R.id.textView2);
			hold.date = (TextView) view.findViewById(R.id.textView3);
			hold.number = (TextView) view.findViewById(R.id.textView1);
			view.setTag(hold);
		}else{
			hold = (ViewHolder) view.getTag();
		}
		hold.title.setText(list.get(position).mRemark);
		String date = MyUtils.formatDateTime(list.get(position).mCreateTime);
		hold.date.setText(date);
		int operate = list.get(position).mType;
		String add = "";
		// Types 1 and 4 show as deductions with "-", type 2 shows as an addition with "+", and any
		// other type gets no sign. For example, type 2 with mBal 50 displays "+50", while type 4
		// with the same mBal displays "-50".
		switch (operate) {
		case 1:
			add = "-";
			break;
		case 2:
			add = "+";
			break;
		case 4:
			add = "-";
			break;
		default:
			break;
		}
		hold.number.setText(add+list.get(position).mBal);
		
		return view;
	}
	
	class ViewHolder{

		/**
		 * These are looked up as textView2, textView3 and textView1 respectively, so the layout
		 * ids do not follow the field order.
		 */
		TextView title,date,number;
		
	}

}
