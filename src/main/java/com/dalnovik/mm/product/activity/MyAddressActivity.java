/*
 * Shows the saved addresses for the customer code from PersonInfo, lets a row be made the default
 * and opens add and edit screens. initData posts the customer code to the address list endpoint in
 * the background, parses the response into addresslist, builds map from position to a chosen flag
 * seeded from mIsDefault, and attaches an anonymous adapter that reads both fields. Tapping a row
 * runs AddressAsyncTask, which on success rewrites map and every mIsDefault and then refreshes the
 * adapter. Add and edit screens are both started with request code 10, and a result code of 999
 * from either reruns initData to reload the list.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.MyAddress;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.HashMap;
import java.util.List;

public class MyAddressActivity extends BaseActivity {
	BaseAdapter addressAdapter;
	private ImageView iv_back;
	private Button btn_add_address;
	private ListView lv_address;
	private List<MyAddress> addresslist;
	String addressid;
	boolean flag=false;
	HashMap<Integer,Boolean>map;
	ImageView iv_choose;
	int index=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because a window feature cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_address);
		initView();
		
	}
	@Override
	public void initFind() {
		btn_add_address = (Button) findViewById(R.id.btn_add_address);
		lv_address = (ListView) findViewById(R.id.lv_address);
		iv_back=(ImageView) findViewById(R.id.imageBack);
	}
	@SuppressLint("UseSparseArrays")
	@Override
	public void initData() {
		MyUtils.ishaveNetwork(mContext);
		final String url="https://api.store.example/api/CusAddress/LIST";
		new AsyncTask<String, String, String>(){
			// Runs off the UI thread and sends one form field, cuscode, to the URL passed to
			// execute.
			protected String doInBackground(String... params) {
				HttpDao dao=new HttpDao();
				String[] name={"cuscode"};
				PersonData persondata = PersonInfo.getPersonInfo();
				String[] values={persondata.CusCode};
				return dao.httpPost(params[0], name, values);
			}
			
			

			protected void onPostExecute(String result) {
				// A null or empty response leaves the current list and adapter as they were.
				if (!TextUtils.isEmpty(result)) {
					Fromjson json=new Fromjson();
					BackGsons gson=json.jsonstr(result);
					if (gson.success) {
						if (addresslist!=null) {
							addresslist.clear();
						}
						addresslist=json.getAddresslist(gson.data);
						// A new map is made on each successful load, so marks from an earlier list
						// are dropped as the new response refills them, and kept till then.
						map = new HashMap<Integer, Boolean>();
						// For three addresses where only the second has mIsDefault 1, map ends as
						// {0:false, 1:true, 2:false}, so each position from 0 to size-1 has an
						// entry.
						for (int i = 0; i < addresslist.size(); i++) {
							map.put(i, false);
							if (addresslist.get(i).mIsDefault==1) {
								map.put(i, true);
							}
						}
						
						
						// The adapter reads the activity fields addresslist and map on every call,
						// so changes made to them later show up after notifyDataSetChanged.
						addressAdapter=new BaseAdapter() {
							
							@Override
							public View getView(final int position, View convertView,ViewGroup parent) {
								ViewHolder holder;
								// A row view is inflated only when no recycled one is offered; the
								// holder kept in its tag saves the findViewById lookups on reuse.
								if (convertView==null) {
									holder=new ViewHolder();
									convertView=LayoutInflater.from(mContext).inflate(R.layout.user_address_tochoose_listitem, null);
									holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
									holder.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
									holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_user_mobile);
									holder.tv_address = (TextView) convertView.findViewById(R.id.tv_user_address);
									holder.lin_edit = (LinearLayout) convertView.findViewById(R.id.edit);
									convertView.setTag(holder);
								}else {
									holder = (ViewHolder) convertView.getTag();
								}
								
								holder.tv_name.setText(addresslist.get(position).mAccepterName+":");
								holder.tv_mobile.setText(addresslist.get(position).mMobile);
								holder.tv_address.setText(addresslist.get(position).mAreaInfo+addresslist.get(position).mAddress);
								// The unboxing here relies on the loading loop having put an entry
								// for every position.
								if (map.get(position)) {
									Log.d("getView", "position--"+position+"-,-"+map.get(position)+"");
									holder.iv_choose.setImageResource(R.drawable.choose);
								}else{
									Log.e("getView", "position--"+position+"-,-"+map.get(position)+"");
									holder.iv_choose.setImageResource(R.drawable.unchoose);}
								
								// The listener is set on every bind, because a recycled row would
								// otherwise keep the listener and position of the row it showed
								// before.
								holder.lin_edit.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent= new Intent(mContext, EditAddressActivity.class);
										// Every field is copied into a new MyAddress, so the edit
										// screen is handed a separate object rather than the list
										// entry.
										MyAddress address = new MyAddress();
										address.mAccepterName=addresslist.get(position).mAccepterName;
										address.mAddress=addresslist.get(position).mAddress;
										address.mAreaInfo=addresslist.get(position).mAreaInfo;
										address.mCityCode=addresslist.get(position).mCityCode;
										address.mCountryCode=addresslist.get(position).mCountryCode;
										address.mCreateTime=addresslist.get(position).mCreateTime;
										address.mCusCode=addresslist.get(position).mCusCode;
										address.mDistrictCode=addresslist.get(position).mDistrictCode;
										address.mId=addresslist.get(position).mId;
										address.mIsDefault=addresslist.get(position).mIsDefault;
										address.mIsSelect=addresslist.get(position).mIsSelect;
										address.mMobile=addresslist.get(position).mMobile;
										address.mPhone=addresslist.get(position).mPhone;
										address.mIdCard=addresslist.get(position).mIdCard;
										address.mPostCode=addresslist.get(position).mPostCode;
										address.mProvinceCode=addresslist.get(position).mProvinceCode;
										intent.putExtra("Address", address);
										// Request code 10 is the one onActivityResult checks
										// before reloading.
										startActivityForResult(intent, 10);
									}
								});
								return convertView;
							}
							
							@Override
							public long getItemId(int position) {
								// Because the item id is the address mId, the id passed to
								// onItemClick is the address id.
								return addresslist.get(position).mId;
							}
							
							@Override
							public Object getItem(int position) {
								return addresslist.get(position);
							}
							
							@Override
							public int getCount() {
								return addresslist.size();
							}
						};
						lv_address.setAdapter(addressAdapter);
					}
					
				}
			};
			
		}.execute(url);
	
	
		}
	

	

	@Override
	public void initEvent() {
		iv_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every other action, ACTION_DOWN included, consumes it so the
				// view goes on to receive ACTION_UP; the screen closes only on release.
				if(event.getAction()==MotionEvent.ACTION_UP){
					finish();
					return false;
				}
				return true;
			}
		});
	
		
		btn_add_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(mContext, AddAddressActivity.class);
				startActivityForResult(intent, 10);
			}
		});
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				flag=true;
				addressid = addresslist.get(position).mId+"";
				iv_choose = (ImageView)view.findViewById(R.id.iv_choose);
				// Nothing on screen changes here; the chosen mark moves only after the server
				// answers with success.
				new AddressAsyncTask(position).execute("https://api.store.example/api/CusAddress/SetDefaultAddress");
				
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both the add and edit screens use request code 10, so a 999 result from either reloads
		// the whole list.
		if (requestCode==10&&resultCode==999) {
			initData();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Posts the address id and customer code to the given URL; the id is read from addresslist on
	 * the UI thread when the task is constructed, and position is kept for updating map
	 * afterwards.
	 */
	private class AddressAsyncTask extends AsyncTask<String, String, String>{
		int position;
		int addressid;
		public AddressAsyncTask(int position) {
			this.addressid = addresslist.get(position).mId;
			this.position = position;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao=new HttpDao();
			Log.d("AddressAsyncTask", "addressid"+addressid);
			Log.d("AddressAsyncTask", "cuscode"+PersonInfo.getPersonInfo().CusCode);
			return dao.httpPost(params[0], new String[]{"id","cuscode"}, new String[]{addressid+"",
					PersonInfo.getPersonInfo().CusCode});
		}
		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json=new Fromjson();
				BackGson gson=json.jsontostr(result);
				if (gson.success) {
					// On success all marks and defaults are cleared first, so exactly one row ends up
					// chosen and the default.
					for (int i = 0; i < addresslist.size(); i++) {
						map.put(i, false);
						addresslist.get(i).mIsDefault = 0;
					}
					// Tapping row 2 of three while row 0 was default leaves map as {0:false,
					// 1:false, 2:true}, with only row 2 holding mIsDefault 1.
					map.put(position, true);
					addresslist.get(position).mIsDefault = 1;
					addressAdapter.notifyDataSetChanged();
				}
				// The server message is shown as a toast whenever it is not empty, whether or not
				// the request succeeded.
				if(!TextUtils.isEmpty(gson.msg)){
					MyUtils.toast(gson.msg);}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Holds the views of one list row so that recycled rows skip repeated lookups.
	 */
	class ViewHolder{
		ImageView iv_choose;
		TextView tv_name;
		TextView tv_mobile;
		TextView tv_address;
		LinearLayout lin_edit;
	}

}
