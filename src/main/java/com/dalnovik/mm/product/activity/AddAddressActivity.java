/*
 * Collects a new delivery address (name, mobile, phone, detail address, an 18-character ID number
 * and a three-level province/city/district choice) and posts it to the save-address endpoint. Each
 * area row starts a background task that fetches that level's list, using the parent level's code
 * as pid, and shows the names in a picker dialog. The picker callback stores the chosen code in a
 * field that both the next level's fetch and the save request read. Levels must be picked
 * top-down: city needs a province, district needs a city, and choosing a higher level resets the
 * lower labels to "请选择". After a successful save the activity returns result code 999 with the
 * incoming addressId and finishes.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.AreaInfo;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 添加收货地址
 */
@SuppressLint("ShowToast")
public class AddAddressActivity extends BaseActivity {

	/**
	 * Area lists from the latest fetch of each level; the picker callbacks index into them with
	 * the dialog position, so each list must stay in step with the names shown in its dialog.
	 */
	private List<AreaInfo> provincelist;
	private List<AreaInfo> citylist;
	private List<AreaInfo> districtlist;
	private TextView tv_title, tv_province, tv_city, tv_district;
	private ImageView iv_back;
	private EditText et_name, et_mobile, et_phone, et_address, et_userID;
	private RelativeLayout rl_province, rl_city, rl_district;
	private Button btn_address;
	private String userName, userMobile, userPhone, userAddress, province,
			city, district, idCard;
	/**
	 * Codes of the chosen areas, set only in the picker callbacks and sent with the save request;
	 * provincecode and citycode also serve as the parent pid for the next level's fetch.
	 */
	private String provincecode, citycode, districtcode;
	/**
	 * Read from the starting intent and handed back unchanged in the result intent after a
	 * successful save; it is null when the caller sends no such extra.
	 */
	String addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);
		initView();
	}

	@Override
	protected void initFind() {
		tv_title = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_phone = (EditText) findViewById(R.id.mobile);
		et_address = (EditText) findViewById(R.id.et_address);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_district = (RelativeLayout) findViewById(R.id.rl_district);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_district = (TextView) findViewById(R.id.tv_district);
		btn_address = (Button) findViewById(R.id.btn_saveaddress);
		et_userID = (EditText) findViewById(R.id.et_userID);
	}

	@Override
	protected void initData() {
		tv_title.setText("添加收货地址");
		addressId = getIntent().getStringExtra("addressId");
		provincelist = new ArrayList<AreaInfo>();
		citylist = new ArrayList<AreaInfo>();
		districtlist = new ArrayList<AreaInfo>();
	}

	public void onBackPressed() {
		onback();
		super.onBackPressed();
	}

	private void onback() {
		finish();
	}

	@Override
	protected void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onback();
			}
		});

		// Shared by the province, city and district rows
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_province:
					// The province list needs no parent code, so this row can always be opened.
					new ProvinceAsyncTask().execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
					break;

				case R.id.rl_city:
					// The label text, not provincecode, decides whether a province was picked; it
					// reads "请选择" until a choice is made or a higher level resets it.
					if (tv_province.getText().toString().equals("请选择")) {
						Toast.makeText(mContext, "请先选择省", Toast.LENGTH_SHORT).show();
					} else {
						// provincecode is captured when the task is built, so the fetch uses the
						// province chosen at click time.
						new CityAsyncTask(provincecode)
								.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
					}
					break;
				case R.id.rl_district:
					if (tv_city.getText().toString().equals("请选择")) {
						Toast.makeText(mContext, "请先选择市", Toast.LENGTH_SHORT).show();
					} else {
						new DistrictAsyncTask(citycode)
								.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
					}
					break;

				default:
					break;
				}
			}
		};
		rl_province.setOnClickListener(onClick);
		rl_city.setOnClickListener(onClick);
		rl_district.setOnClickListener(onClick);

		btn_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Inputs are copied into fields because the background save task reads them later,
				// off the UI thread.
				userName = et_name.getText().toString();
				userMobile = et_mobile.getText().toString();
				userPhone = et_phone.getText().toString();
				userAddress = et_address.getText().toString();
				province = tv_province.getText().toString();
				city = tv_city.getText().toString();
				district = tv_district.getText().toString();
				idCard = et_userID.getText().toString();

				// Checks run in this order and only the first failure is shown; for example, an
				// 11-digit mobile with a 17-character ID reports the ID error even when no
				// province is chosen yet.
				if (TextUtils.isEmpty(userName)) {
					Toast.makeText(mContext, "用户名不能为空", 800).show();

				} else if (userMobile.length() != 11) {
					Toast.makeText(mContext, "手机号格式不正确", 800).show();
				} else if (TextUtils.isEmpty(userAddress)) {
					Toast.makeText(mContext, "详细地址不能为空", 800).show();
				} else if (idCard.length() != 18) {
					Toast.makeText(mContext, "身份证号格式不正确", 800).show();
				} else if (province.equals("请选择")) {
					Toast.makeText(mContext, "请选择省份", 800).show();
				} else if (city.equals("请选择")) {
					Toast.makeText(mContext, "请选择市", 800).show();
				} else if (district.equals("请选择")) {
					Toast.makeText(mContext, "请选择地区", 800).show();
				} else {
					MyUtils.ishaveNetwork(mContext);
					new AsyncTask<String, String, String>() {
						protected String doInBackground(String... params) {
							HttpDao dao = new HttpDao();
							// Keys and values are matched by position, so both arrays must keep
							// the same order and length.
							String[] name = { "cuscode", "cusname", "mobile",
									"phone", "address", "areainfo",
									"provincecode", "citycode", "districtcode",
									"IdCard" };
							PersonData persondata = PersonInfo.getPersonInfo();
							// areainfo is the three label texts joined without separators; for
							// example, "A", "B" and "C" give "ABC".
							String[] values = { persondata.CusCode, userName,
									userMobile, userPhone + "", userAddress,
									province + city + district, provincecode,
									citycode, districtcode, idCard };
							return dao.httpPost(params[0], name, values);
						}

						protected void onPostExecute(String result) {

							// A null or empty response does nothing, so the form stays open with
							// no message.
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jsonobj = new JSONObject(result);
									// Both keys must be present; a missing key throws
									// JSONException, which is only printed, and the form stays
									// open.
									String msg = jsonobj.getString("msg");
									String success = jsonobj
											.getString("success");
									Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT)
											.show();
									// The server flag is compared as text; getString turns a JSON
									// boolean true into "true", so both forms count as success.
									if (success.equals("true")) {
										Intent intent = new Intent();
										intent.putExtra("addressId", addressId);
										// Result code 999 tells the calling screen that the
										// address was saved.
										setResult(999, intent);
										finish();
									} else {
										MyUtils.toast(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					}.execute("https://api.shop.example/api/CusAddress/SaveAddress");

				}
			}
		});
	}

	/**
	 * 获取省份列表
	 * 
	 */
	class ProvinceAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Level 1 with pid 0 requests the top-level areas.
			String[] name = { "level", "pid" };
			String[] values = { "1", "0" };
			String str = dao.httpPost(params[0], name, values);
			Log.d("Addaddress", "***" + str);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				// When success is false, no dialog is shown and the current selection is kept.
				if (gson.success) {
					provincelist = json.getAreaInfo(gson.data);
					final List<String> strlist = new ArrayList<String>();
					// Names are added in list order, so dialog position which maps straight back
					// to provincelist.get(which).
					for (int i = 0; i < provincelist.size(); i++) {
						strlist.add(provincelist.get(i).mName);
					}
					final String[] area = strlist.toArray(new String[strlist
							.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("请选择");
					builder.setItems(area,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Appending "" turns the id into the string form that the
									// requests send.
									provincecode = provincelist.get(which).mId
											+ "";
									// A new province makes the old city and district invalid, so
									// both labels go back to "请选择"; the label checks then block
									// saving until new ones are picked.
									tv_city.setText("请选择");
									tv_district.setText("请选择");
									tv_province.setText(strlist.get(which));

								}
							});
					builder.show();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 获取市的列表
	 * 
	 */

	class CityAsyncTask extends AsyncTask<String, String, String> {
		String code;

		public CityAsyncTask(String code) {
			this.code = code;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
			// Level 2 under the chosen province code.
			String[] values = { "2", code + "" };
			return dao.httpPost(params[0], name, values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					citylist = json.getAreaInfo(gson.data);
					final List<String> strlist = new ArrayList<String>();
					for (int i = 0; i < citylist.size(); i++) {
						strlist.add(citylist.get(i).mName);
					}
					final String[] area = strlist.toArray(new String[strlist
							.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("请选择");
					builder.setItems(area,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the district is reset here; the province choice stays
									// as it is.
									citycode = citylist.get(which).mId + "";
									tv_district.setText("请选择");
									tv_city.setText(strlist.get(which));

								}
							});
					builder.show();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 获取县的列表
	 * 
	 */

	class DistrictAsyncTask extends AsyncTask<String, String, String> {
		String code;

		public DistrictAsyncTask(String code) {
			this.code = code;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
			// Level 3 under the chosen city code.
			String[] values = { "3", code + "" };
			return dao.httpPost(params[0], name, values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					districtlist = json.getAreaInfo(gson.data);
					final List<String> strlist = new ArrayList<String>();
					for (int i = 0; i < districtlist.size(); i++) {
						strlist.add(districtlist.get(i).mName);
					}
					final String[] area = strlist.toArray(new String[strlist
							.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("请选择");
					builder.setItems(area,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This is the last level, so no lower label needs resetting.
									districtcode = districtlist.get(which).mId
											+ "";
									tv_district.setText(strlist.get(which));

								}
							});
					builder.show();

				}
				super.onPostExecute(result);
			}
		}

	}

}
