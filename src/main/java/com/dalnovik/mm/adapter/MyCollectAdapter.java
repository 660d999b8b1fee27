/*
 * Lists the user's favourite products with picture, title and price, and gives each row a delete
 * button. Tapping it sends a GET request from a background AsyncTask, carrying the customer code
 * from PersonInfo and the item id. When the JSON reply reports success, the item is removed from
 * the shared list and the list is redrawn; otherwise the server's msg is shown as a toast.
 */
package com.dalnovik.mm.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends BaseAdapter{
	 List<ProItems> listdatas;
	Context mContext;
	public MyCollectAdapter(List<ProItems> list,Context context){
		listdatas=list;
		mContext=context;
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
		return listdatas.get(position).mItemId;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();	
			convertView=LayoutInflater.from(mContext).inflate(R.layout.mycollect_listitem, null);
			holder.image=(ImageView) convertView.findViewById(R.id.iv_mypro);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_protitle);
			holder.tv_price=(TextView) convertView.findViewById(R.id.tv_proprice);
			holder.iv_del=(ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(listdatas.get(position).mTitle);
		holder.tv_price.setText("¥"+MyUtils.formatnum(listdatas.get(position).mSalePrice));
		String picUrl=listdatas.get(position).mPicUrl;
		if(!TextUtils.isEmpty(picUrl)){
			picUrl=	Constant.BindImgurl(picUrl,"_400x400.jpg");
			 ImageLoader.getInstance().displayImage(picUrl, holder.image,MyUtils.options(2,true,false));
		  }	
		// The listener is replaced on every bind, so it always belongs to the item now shown at
		// this position.
		holder.iv_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tapped favourite, wherever an earlier removal moves it in the list.
				final ProItems item = listdatas.get(position);
				new AsyncTask<String, String, String>() {

					@Override
					protected String doInBackground(String... params) {
						HttpDao dao = new HttpDao();
						PersonData persondata = PersonInfo.getPersonInfo();
						// The query string is built by plain concatenation of cuscode and itemId
						// onto the endpoint passed to execute.
						return dao.httpGet(params[0]
								+ "?cuscode=" + persondata.CusCode + "&itemId="
								+ item.mItemId);
					}

					@Override
					protected void onPostExecute(String result) {						
						// An empty or null reply does nothing. A reply that lacks success or msg
						// throws JSONException, which is only printed, so the row stays.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonobj=new JSONObject(result);
								String success=jsonobj.getString("success");
								String msg=jsonobj.getString("msg");
								if(success.equals("true")){
									// The item is removed by object, so the right entry goes even
									// if other rows were removed first. notifyDataSetChanged then
									// rebinds the rows with their new positions.
									listdatas.remove(item);
									notifyDataSetChanged();
								}else{
									Toast.makeText(mContext, ""+msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				}.execute("https://api.shop.example/api/fav/DelFavItem");
				
			}
			
		});
		return convertView;
	}
	class ViewHolder{
		ImageView   image;
		TextView    tv_title;
		TextView    tv_price;
		ImageView iv_del;
	}
}
