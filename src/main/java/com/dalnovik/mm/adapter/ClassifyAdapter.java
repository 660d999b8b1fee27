/*
 * Lists category names, one RadioButton per row, and colours each label according to a one-shot
 * Boolean flag kept in the button's tag.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dalnovik.mm.R;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter{
	Context mContext;
	List<String> classlist;
	int index=0;
	public ClassifyAdapter(Context context,List<String> prolist){
		mContext = context;
		classlist = prolist;
	}
	@Override
	public int getCount() {
		return classlist.size();
	}

	@Override
	public Object getItem(int position) {
		return classlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//判断View是否能重用
		if (convertView==null) {
			holder = new ViewHolder();
			//加载View，并实例化某项
			convertView=LayoutInflater.from(mContext).inflate(R.layout.classify_list_item, null);
			holder.RBtype = (RadioButton) convertView.findViewById(R.id.radioButton_type);
			//将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//绑定数据进UI
		
		holder.RBtype.setText(classlist.get(position));
		Log.d("SecondFragment", " classfyadapter--"+classlist.get(position));
		boolean flag = false;

		// An unset tag unboxes null and throws, as does a tag that is not a Boolean; the catch
		// leaves flag false, so the normal colour is used.
		try {
			flag = (Boolean) holder.RBtype.getTag();
		} catch (Exception e) {

		}
		// A true tag gives the first colour for this bind only, because the tag is reset to false;
		// the next bind of the same button falls back to the second colour.
		if(flag){
			holder.RBtype.setTextColor(Color.parseColor("#3A5575"));
			holder.RBtype.setTag(false);
		}else{
			holder.RBtype.setTextColor(Color.parseColor("#718297"));
		}

		return convertView;
	}
	
	/**
	 * Caches the row's RadioButton in the row tag.
	 */
	class ViewHolder{
		RadioButton RBtype;
	}
}
