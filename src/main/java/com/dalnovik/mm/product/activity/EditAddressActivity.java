/*
 * Edit-address screen that fills a form from a saved address passed in the intent and turns its
 * stored province, city and district codes into names through three background lookups. It lets
 * the user repick the area through chained list dialogs and then saves or deletes the address with
 * POST requests. The code fields provincecode, citycode and districtcode are shared state: each
 * picker dialog writes the code that the next level's lookup and the save request read. Choosing a
 * higher level puts the placeholder "请选择" back on the lower levels' labels, and both the save
 * checks and the pickers look for that placeholder. Save, delete and back all end with result code
 * 999 and finish.
 */
package com.dalnovik.mm.product.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.AreaInfo;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.MyAddress;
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
 * 类描述：编辑地址
 */
public class EditAddressActivity extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_back;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_address;
	private RelativeLayout rl_province;
	private RelativeLayout rl_city;
	private RelativeLayout rl_district;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_district;
	private Button btn_saveinfo;
	private Button btn_delinfo;
	private MyAddress addressinfo;
	/**
	 * Taken from the incoming address's mId and sent as "addressid" by both save and delete.
	 */
	int id; // 用于删除、修改地址（地址id）
	/**
	 * Copied from the incoming address and sent back unchanged, as a string, when saving.
	 */
	int IsDefault = 0;
	private EditText et_userID;
	/**
	 * Each list is replaced by its picker task's response; the dialog handlers index it by the
	 * same position as the names shown.
	 */
	private List<AreaInfo> provincelist;
	private List<AreaInfo> citylist;
	private List<AreaInfo> districtlist;
	/**
	 * These codes start from the incoming address and change only when an item is picked in the
	 * matching dialog.
	 */
	private String provincecode;// 省code
	private String citycode;// 市code
	private String districtcode;// 区code
	private String userName;// 用户名
	private String userMobile;// 用户手机号码
	private String userAddress;// 用户地址
	private String province;
	private String city;
	private String district;
	private String IdCard;
	/**
	 * Read from the intent extra "addressId" and put back into the result intent on save and back.
	 */
	String addressId;
	String address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_address);
		initView();
	}

	/**
	 * 方法名：初始化控件 参数：无 返回值：无
	 */
	@Override
	protected void initFind() {
		tv_title = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);

		et_name = (EditText) findViewById(R.id.et_name);

		et_mobile = (EditText) findViewById(R.id.et_mobile);

		et_address = (EditText) findViewById(R.id.et_address);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_district = (RelativeLayout) findViewById(R.id.rl_district);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_district = (TextView) findViewById(R.id.tv_district);
		btn_saveinfo = (Button) findViewById(R.id.btn_saveinfo);
		btn_delinfo = (Button) findViewById(R.id.btn_delinfo);
		et_userID = (EditText) findViewById(R.id.et_userID);

	}

	/**
	 * 方法名：加载数据 参数：无 返回值：无
	 */
	@Override
	protected void initData() {
		// 1.获取传递过来的地址id和地址信息
		Intent intent = getIntent();
		// initData reads the views that initFind looks up, so initFind has to run first.
		addressId = intent.getStringExtra("addressId");
		// The caller must pass a MyAddress under "Address"; without it the next line throws.
		addressinfo = (MyAddress) intent.getSerializableExtra("Address");
		provincecode = addressinfo.mProvinceCode;
		citycode = addressinfo.mCityCode;
		districtcode = addressinfo.mDistrictCode;
		IsDefault = addressinfo.mIsDefault;
		userName = addressinfo.mAccepterName;
		userMobile = addressinfo.mMobile;
		userAddress = addressinfo.mAddress;
		IdCard = addressinfo.mIdCard;
		id = addressinfo.mId;
		et_name.setText(userName);
		et_mobile.setText(userMobile);
		et_address.setText(userAddress);
		// Keeps the address on one line that scrolls sideways instead of wrapping.
		et_address.setHorizontallyScrolling(true);
		et_userID.setText(IdCard);
		tv_title.setText("编辑收货地址");

		provincelist = new ArrayList<AreaInfo>();
		citylist = new ArrayList<AreaInfo>();
		districtlist = new ArrayList<AreaInfo>();

		// Each lookup posts one code and writes the returned name into its own label, so the order
		// in which they finish does not matter.
		new AreaAsyncTask(provincecode, tv_province)
				.execute("https://api.shop.example/api/areainfo/getmodel");
		new AreaAsyncTask(citycode, tv_city).execute("https://api.shop.example/api/areainfo/getmodel");
		new AreaAsyncTask(districtcode, tv_district)
				.execute("https://api.shop.example/api/areainfo/getmodel");
	}
	@Override
	public void onBackPressed() {
		onback();
		super.onBackPressed();
	}
	/**
	 * setResult comes before finish so the caller receives 999 along with the addressId.
	 */
	private void onback() {
		Intent intent = new Intent();
		intent.putExtra("addressId", addressId);
		setResult(999, intent);
		finish();
	}
	/**
	 * 方法名：监听事件 参数：无 返回值：无
	 */
	@Override
	protected void initEvent() {
		// A touch listener runs on the first touch event rather than on a full click; returning
		// false leaves the event unconsumed.
		iv_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onback();
				return false;
			}
		});
		// 地址连动点击事件
		areaOnChange();

		// 保存、删除按钮
		View.OnClickListener onClick = new View.OnClickListener() {

			/**
			 * 利用boolean标示判断是否输入信息为空
			 */
			boolean flag_name = false;
			boolean flag_mobile = false;
			boolean flag_area = false;
			boolean flag_address = false;
			boolean flag_idCard = false;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.btn_saveinfo:
					// 每次保存重新校验
					flag_name = false;
					flag_mobile = false;
					flag_area = false;
					flag_address = false;
					flag_idCard = false;

					// 1.获取填写的内容
					userName = et_name.getText().toString();
					userMobile = et_mobile.getText().toString();
					userAddress = et_address.getText().toString();

					province = tv_province.getText().toString();
					city = tv_city.getText().toString();
					district = tv_district.getText().toString();

					// 获取输入的身份证号
					IdCard = et_userID.getText().toString();

					// Each check shows its toast only if every earlier check passed, so one tap
					// reports only the first problem. For example, with both name and mobile
					// empty, only the name message appears.
					if (TextUtils.isEmpty(userName)) {
						Toast.makeText(mContext, "用户名不能为空", 800)
								.show();
					} else {
						flag_name = true;
					}
					if (TextUtils.isEmpty(userMobile)) {
						if (flag_name) {
							Toast.makeText(mContext, "手机号不能为空",
									800).show();
						}
					} else {
						flag_mobile = true;
					}
					// The area is checked by label text. The else-if chain stops at the first
					// level still showing the placeholder, and flag_area is set only when all
					// three have been chosen.
					if (province.equals("请选择")) {
						if (flag_name && flag_mobile) {
							Toast.makeText(mContext, "请选择省级地址",
									800).show();
						}
					} else if (city.equals("请选择")) {
						if (flag_name && flag_mobile) {
							Toast.makeText(mContext, "请选择市级地址",
									800).show();
						}
					} else if (district.equals("请选择")) {
						if (flag_name && flag_mobile) {
							Toast.makeText(mContext, "请选择区级地址",
									800).show();
						}
					} else {
						flag_area = true;
					}
					if (TextUtils.isEmpty(userAddress)) {
						if (flag_name && flag_mobile && flag_area) {
							Toast.makeText(mContext, "详细地址不能为空",
									800).show();
						}
					} else {
						flag_address = true;
					}

					// 身份证不能为空
					if (TextUtils.isEmpty(IdCard)) {
						if (flag_name && flag_mobile && flag_area
								&& flag_address) {
							Toast.makeText(mContext, "身份证号不能为空",
									800).show();
						}
					} else {
						// Only the length is checked. A 17-character entry shows the format toast
						// whatever the earlier flags are, and break skips the request.
						if (IdCard.length() == 18) {
							flag_idCard = true;
						} else {
							Toast.makeText(mContext, "身份证号格式不正确",
									800).show();
							break;
						}

					}

					if (flag_name && flag_mobile && flag_area && flag_address
							&& flag_idCard) {
						MyUtils.ishaveNetwork(mContext);
						// 2.发送post请求
						new AsyncTask<String, String, String>() {

							@Override
							protected String doInBackground(String... params) {
								HttpDao dao = new HttpDao();
								// Names and values are matched by position, eleven of each.
								// areainfo is the three label texts joined with no separator.
								String[] name = { "addressid", "cuscode",
										"cusname", "mobile", "address",
										"areainfo", "provincecode", "citycode",
										"districtcode", "IdCard", "IsDefault" };
								// CusCode identifies the current customer in both the save and
								// delete requests.
								PersonData persondata = PersonInfo
										.getPersonInfo();
								return dao.httpPost(params[0], name,
										new String[] { id + "",
										persondata.CusCode, userName,
										userMobile, userAddress,
										province + city + district,
										provincecode, citycode, districtcode, IdCard,
										IsDefault + "" });
							}

							protected void onPostExecute(String result) {
								// An empty or null response does nothing: no toast, and the screen
								// stays open.
								if (!TextUtils.isEmpty(result)) {
									JSONObject jsonobj;
									try {
										jsonobj = new JSONObject(result);
										// The server's msg is shown whether or not the save
										// succeeded. The screen closes only when "success" is the
										// string "true". If either key is missing, a JSONException
										// is logged and the screen stays.
										String msg = jsonobj.getString("msg");
										Toast.makeText(mContext, "" + msg,
												Toast.LENGTH_SHORT).show();
										if (jsonobj.getString("success").equals(
												"true")) {
											
											Intent intent = new Intent();
											intent.putExtra("addressId", addressId);
											setResult(999, intent);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

						}.execute("https://api.shop.example/api/CusAddress/SaveAddress");
					}
					break;

				// 删除地址
				case R.id.btn_delinfo:
					MyUtils.ishaveNetwork(mContext);
					new AsyncTask<String, String, String>() {
						@Override
						protected String doInBackground(String... params) {
							HttpDao dao = new HttpDao();
							// Only the customer code and address id are sent, in this order,
							// matched to these names.
							String[] name = { "cuscode", "addressid" };
							PersonData persondata = PersonInfo.getPersonInfo();
							return dao.httpPost(params[0], name,
									new String[] {
											persondata.CusCode, id + "" });
						}

						protected void onPostExecute(String result) {
							if (!TextUtils.isEmpty(result)) {
								JSONObject jsonobj;
								try {
									jsonobj = new JSONObject(result);
									String success = jsonobj
											.getString("success");
									String msg = jsonobj.getString("msg");

									if (success.equals("true")) {
										// Unlike save and back, the result intent here carries no
										// addressId extra.
										Intent intent = new Intent();
										setResult(999, intent);
										finish();
									} else {
										// On failure the server's msg is shown and the screen
										// stays open.
										MyUtils.toast(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
							.execute("https://api.shop.example/api/CusAddress/DelAdress");
					break;
				}
			}
		};
		btn_saveinfo.setOnClickListener(onClick);
		btn_delinfo.setOnClickListener(onClick);
	}

	/**
	 * 方法名：地址改变的时候 参数：无 返回值：无
	 */
	private void areaOnChange() {

		// The city and district pickers refuse to open while the parent label still shows the
		// placeholder, so the levels are chosen top down.
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.rl_province:
					new ProvinceAsyncTask()
							.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
					break;
				case R.id.rl_city:
					province = tv_province.getText().toString();
					if (province.equals("请选择")) {
						Toast.makeText(mContext, "请先选择省", Toast.LENGTH_SHORT)
								.show();
					} else {
						// provincecode is read at click time, so it reflects the latest province
						// pick.
						new CityAsyncTask(provincecode)
								.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
					}
					break;
				case R.id.rl_district:
					city = tv_city.getText().toString();
					if (city.equals("请选择")) {
						Toast.makeText(mContext, "请先选择市", Toast.LENGTH_SHORT)
								.show();
					} else {
						new DistrictAsyncTask(citycode)
								.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
					}
					break;
				}
			}
		};
		rl_province.setOnClickListener(onClick);
		rl_city.setOnClickListener(onClick);
		rl_district.setOnClickListener(onClick);
	}

	/**
	 * 根据地区code获取地区名称并显示
	 * 
	 */
	class AreaAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * The code to resolve and the label that receives its name.
		 */
		String code;
		TextView tv;

		public AreaAsyncTask(String code, TextView tv) {
			this.code = code;
			this.tv = tv;
		}

		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Posts the code as "id"; on success the reply's data object is expected to hold a
			// "Name" field.
			return dao.httpPost(params[0], new String[] { "id" },
					new String[] { code });
		}

		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				String name;
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// If the lookup fails or Name is missing, the label keeps the text it had.
				if (gson.success) {
					try {
						name = gson.data.getString("Name");
						tv.setText(name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 网络访问异步请求，获取城市列表
	 * 
	 */
	class CityAsyncTask extends AsyncTask<String, String, String> {
		String code;

		public CityAsyncTask(String code) {
			this.code = code;
		}

		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
			// Level 2 with the province code as parent id. A null code becomes the string "null"
			// through concatenation.
			String[] values = new String[] { "2", code + "" };
			return dao.httpPost(params[0], name, values);
		}

		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					citylist = json.getAreaInfo(gson.data);
					final List<String> strlist = new ArrayList<String>();
					// Names are added in list order, so a dialog position maps straight back to
					// citylist.
					for (int i = 0; i < citylist.size(); i++) {
						strlist.add(citylist.get(i).mName);
					}
					final String[] area = strlist
							.toArray(new String[strlist.size()]);
					// 城市选择列表
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("请选择");
					builder.setItems(area, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing a city puts the district label back to the placeholder, so
							// a district must be picked again before saving.
							tv_district.setText("请选择");
							tv_city.setText(strlist.get(which));
							// citycode becomes the picked item's mId, which the district picker
							// later sends as its parent id.
							citycode = citylist.get(which).mId + "";
						}
					});
					builder.show();
				}
			}
			super.onPostExecute(result);
		}
	}

	class DistrictAsyncTask extends AsyncTask<String, String, String> {
		String code;

		public DistrictAsyncTask(String code) {
			this.code = code;
		}

		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
			// Level 3 with the city code as parent id.
			String[] values = new String[] { "3", code + "" };
			return dao.httpPost(params[0], name, values);
		}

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
					final String[] area = strlist
							.toArray(new String[strlist.size()]);
					// 区县选择列表
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("请选择");
					builder.setItems(area, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing a district clears no other level. It sets only the label
							// and districtcode that the save request reads.
							tv_district.setText(strlist.get(which));
							districtcode = districtlist.get(which).mId + "";
						}
					});
					builder.show();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 网络访问异步请求，获取省份列表
	 */
	class ProvinceAsyncTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
			// Level 1 with parent id "0" asks for the top-level list of provinces.
			String[] values = new String[] { "1", "0" };
			return dao.httpPost(params[0], name, values);
		}

		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					provincelist = json.getAreaInfo(gson.data);
					final List<String> strlist = new ArrayList<String>();
					for (int i = 0; i < provincelist.size(); i++) {
						strlist.add(provincelist.get(i).mName);
					}
					final String[] area = strlist
							.toArray(new String[strlist.size()]);
					// 省份选择列表
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("请选择");
					builder.setItems(area, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing a province puts the city and district labels back to the
							// placeholder, so both must be picked again before saving.
							tv_city.setText("请选择");
							tv_district.setText("请选择");
							tv_province.setText(strlist.get(which));
							// Only provincecode is updated here; the lower codes change when their
							// own dialogs are used.
							provincecode = provincelist.get(which).mId + "";
						}
					});
					builder.show();
				}
			}
			super.onPostExecute(result);

		}
	}
}
