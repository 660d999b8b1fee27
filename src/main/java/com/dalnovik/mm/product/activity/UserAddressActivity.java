/*
 * Lists the customer's saved addresses and lets the user pick one to return to the calling screen.
 * initData posts the customer code to the list endpoint behind a progress dialog. It then builds
 * an inline adapter that marks the default address and opens EditAddressActivity from each row's
 * edit area, while the add button opens AddAddressActivity. Both editors use request code 11, and
 * a 999 result reloads the list. Tapping a row posts a set-default request and returns that
 * address with result code 1002; leaving by back returns the address whose id matches addressId,
 * or asks for a choice when none matches.
 */
package com.dalnovik.mm.product.activity;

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
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.MyAddress;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.List;

public class UserAddressActivity extends BaseActivity {

	private Button btn_add_address;
	private ListView lv_address;
	private BaseAdapter addressAdapter;
	private List<MyAddress> addresslist;
	private ImageView iv_back;

	/**
	 * Shared by the list loader, both editor intents and onback; holds the "addressId" extra, or
	 * "-1" when that extra is absent or empty.
	 */
	String addressId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_address);
		initView();

	}

	@Override
	public void initFind() {
		btn_add_address = (Button) findViewById(R.id.btn_add_address);
		lv_address = (ListView) findViewById(R.id.lv_address);
		iv_back = (ImageView) findViewById(R.id.imageBack);
	}

	@Override
	public void initData() {

		// The dialog is shown only while the activity is not finishing; it is dismissed in
		// onPostExecute and again in onStop.
		if(!isFinishing()){
			MyUtils.dialog(this);
		}

		Intent intent = getIntent();
		addressId = intent.getStringExtra("addressId");

		if(TextUtils.isEmpty(addressId)){

			// A numeric placeholder keeps Integer.parseInt in onback from failing; for example,
			// with no extra, addressId becomes "-1", parses to -1 and matches no listed id unless
			// one is -1, so index stays -1.
			addressId = -1 +"";
		}

		AsyncTask<String,String,String> task = new AsyncTask<String,String,String>(){

			@Override
			protected String doInBackground(String... params) {

				HttpDao dao = new HttpDao();

				// params[0] is the list URL passed to execute at the end of initData.
				String url = params[0];
				String[] keys = {"cuscode"};
				PersonData person = PersonInfo.getPersonInfo();
				String[] values = {person.CusCode};
				return dao.httpPost(url, keys, values);
			}

			@Override
			protected void onPostExecute(String result) {

				MyUtils.dismissDialog();

				if(!TextUtils.isEmpty(result)){

					Fromjson fj = new Fromjson();
					BackGsons gson = fj.jsonstr(result);

					if(gson.success){

						if(addresslist != null){
							addresslist.clear();
						}

						addresslist = fj.getAddresslist(gson.data);

						// The adapter reads the addresslist field on every call, so getCount,
						// getItem and getItemId all follow whatever list the field currently
						// holds; getItemId returns the address's mId rather than the position.
						addressAdapter = new BaseAdapter() {
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {

								ViewHolder holder = null;

								if(convertView == null) {

									holder = new ViewHolder();

									convertView = LayoutInflater.from(mContext).inflate(R.layout.user_address_tochoose_listitem, null);
									holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
									holder.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
									holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_user_mobile);
									holder.tv_address = (TextView) convertView.findViewById(R.id.tv_user_address);
									holder.lin_edit = (LinearLayout) convertView.findViewById(R.id.edit);
									convertView.setTag(holder);

								}else {

									holder = (ViewHolder) convertView.getTag();
								}


								holder.tv_name.setText(addresslist.get(position).mAccepterName);
								holder.tv_mobile.setText(addresslist.get(position).mMobile);
								holder.tv_address.setText(addresslist.get(position).mAreaInfo + addresslist.get(position).mAddress);

								// recycled rows must get their mark reset too
								if(addresslist.get(position).mIsDefault == 1){

									holder.iv_choose.setImageResource(R.drawable.choose);
								}else{
									holder.iv_choose.setImageResource(R.drawable.unchoose);
								}

								// A new listener is attached each time a row is bound, so the edit
								// area of a recycled row always targets its current position.
								holder.lin_edit.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,EditAddressActivity.class);


										intent.putExtra("addressId",addressId);

										// Copies every field of the row into a fresh MyAddress,
										// which is sent as the "Address" extra together with
										// addressId.
										MyAddress address = new MyAddress();

										address.mAccepterName = addresslist.get(position).mAccepterName;
										address.mAddress = addresslist.get(position).mAddress;
										address.mAreaInfo =  addresslist.get(position).mAreaInfo;
										address.mCityCode =  addresslist.get(position).mCityCode;
										address.mCountryCode = addresslist.get(position).mCountryCode;
										address.mCreateTime = addresslist.get(position).mCreateTime;
										address.mCusCode = addresslist.get(position).mCusCode;
										address.mDistrictCode = addresslist.get(position).mDistrictCode;
										address.mId = addresslist.get(position).mId ;
										address.mIsDefault = addresslist.get(position).mIsDefault;
										address.mIsSelect = addresslist.get(position).mIsSelect;
										address.mMobile = addresslist.get(position).mMobile;
										address.mPhone = addresslist.get(position).mPhone;
										address.mIdCard = addresslist.get(position).mIdCard;
										address.mPostCode = addresslist.get(position).mPostCode;
										address.mProvinceCode = addresslist.get(position).mProvinceCode;


										intent.putExtra("Address",address);
										startActivityForResult(intent,11);
									}
								});

								return convertView;
							}

							@Override
							public long getItemId(int position) {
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

			}
		};

		task.execute("https://api.shop.example/api/CusAddress/LIST");
	}

	@Override
	public void onBackPressed() {

		onback();
	}

	private void onback() {

		// A value of -1 means no listed address has the id held in addressId.
		int index = -1;
		if(addresslist != null && addresslist.size()>0) {
			for (int i = 0; i < addresslist.size(); i++) {

				if (Integer.parseInt(addressId) == addresslist.get(i).mId) {
					index = i;
					break;
				}

			}

			// On a match, a MyAddress with only id, name, address, area and mobile filled is
			// returned under "address" with result code 1002; for example, addressId "42" and a
			// third row with mId 42 give index 2 and return that row.
			if ( index != -1) {
				MyAddress ad = new MyAddress();
				ad.mId = addresslist.get(index).mId;
				ad.mAccepterName = addresslist.get(index).mAccepterName;
				ad.mAddress = addresslist.get(index).mAddress;
				ad.mAreaInfo = addresslist.get(index).mAreaInfo;
				ad.mMobile = addresslist.get(index).mMobile;
				Intent data = new Intent();
				data.putExtra("address", ad);
				setResult(1002, data);

				finish();
			}else {
				Toast.makeText(mContext,"请选择默认地址",800).show();
			}
		}else{
			// With no loaded addresses the screen closes without setting a result.
			finish();
		}
	}

	@Override
	public void initEvent() {

		// onback runs for each touch event that reaches the arrow, and returning false leaves the
		// event unconsumed.
		iv_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				onback();
				return false;
			}
		});

		btn_add_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,AddAddressActivity.class);
				intent.putExtra("addressId",addressId);
				startActivityForResult(intent,11);
			}
		});

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped row's mId goes to AddressAsyncTask, which posts it with the customer
				// code to the set-default endpoint.
				AddressAsyncTask addressAsyncTask = new AddressAsyncTask(addresslist.get(position).mId);

				String url = "https://api.shop.example/api/CusAddress/SetDefaultAddress";
				addressAsyncTask.execute(url);

					((ImageView) view.findViewById(R.id.iv_choose)).setImageResource(R.drawable.choose);
					// The result is built from the tapped row in the same shape onback uses, with
					// result code 1002, and the screen finishes without waiting for the request.
					MyAddress ad = new MyAddress();
					ad.mId = addresslist.get(position).mId;
					ad.mAccepterName = addresslist.get(position).mAccepterName;
					ad.mAddress = addresslist.get(position).mAddress;
					ad.mAreaInfo = addresslist.get(position).mAreaInfo;
					ad.mMobile = addresslist.get(position).mMobile;
					Intent data = new Intent();
					data.putExtra("address", ad);
					setResult(1002, data);

					finish();

			}
		});

	}


	/**
	 * Holds a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		ImageView iv_choose;
		TextView tv_name;
		TextView tv_mobile;
		TextView tv_address;
		LinearLayout lin_edit;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a 999 result from an editor started with request code 11 triggers a reload through
		// initData, which shows the dialog and fetches the list again.
		if(requestCode == 11&&resultCode == 999){

			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {

		// Dismisses the loading dialog if the activity stops before the list request returns.
		MyUtils.dismissDialog();
		super.onStop();
	}

	/**
	 * Posts the address id and the current customer code as the form keys "id" and "cuscode"; when
	 * it completes it calls finish whatever the reply.
	 */
	private class AddressAsyncTask extends AsyncTask<String,String,String>{

		int addressid ;

		public AddressAsyncTask(int id){

			this.addressid = id;
		}

		@Override
		protected String doInBackground(String... params) {

			HttpDao dao = new HttpDao();

				String url = params[0];
				Log.d("AddressAsyncTask", "addressid" + addressid);
				Log.d("AddressAsyncTask","cuscode"+PersonInfo.getPersonInfo().CusCode);


			String[] keys = {"id" ,"cuscode"};
			String[] values = {String.valueOf(addressid),PersonInfo.getPersonInfo().CusCode};

			return dao.httpPost(url,keys,values);
		}

		@Override
		protected void onPostExecute(String result) {

			finish();

			super.onPostExecute(result);
		}
	}
}
