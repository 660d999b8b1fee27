/*
 * Lets the user view and edit the bank card stored for the current customer, using chained
 * background HTTP calls. initView starts BankTask, which reads the saved card, fills the text
 * fields and seeds codeBank, codeProvince and codeCity; only after that does it start the province
 * and bank-list loads. Those loads use the seeded codes to preselect spinner items. Selecting a
 * province then starts a city load for that province. The spinner listeners keep the three codes
 * current, and the save button validates the form before SaveCardTask posts the ids and text and
 * returns the bank name to the caller.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.AreaInfo;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Bank;
import com.dalnovik.mm.entity.BankMsg;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BackCardActivity extends Activity {
	private Context context;
	private ImageView mBack;
	private TextView mTitle;
	private EditText mBranchName;
	private EditText mPersonName;
	private EditText mBankNumber;
	private EditText mBankAgainNumber;
	private Spinner mBank;
	private Spinner mProvince;
	private Spinner mCity;
	private Button mSave;
	private List<Bank> mBankList;
	private ArrayAdapter<String> adapter;
	private List<String> bankList;

	/**
	 * Snapshot of the form taken on each save click; chosenBank below is also read later by
	 * SaveCardTask to build the returned Intent.
	 */
	String province;
	String city;
	String branchName;
	String personName;
	String bankNumber;
	String bankAgainNumber;
	/**
	 * Each list lines up with its spinner shifted by one, because spinner position 0 is the
	 * placeholder entry.
	 */
	private List<AreaInfo> provincelist = new ArrayList<AreaInfo>();
	private List<AreaInfo> citylist = new ArrayList<AreaInfo>();
	List<String> strlist;
	List<String> proList;
	private String chosenBank;
	/**
	 * Server ids for the chosen bank, province and city. BankTask seeds them from the saved card,
	 * the spinner listeners overwrite them, and SaveCardTask sends them. A value of 0 means no
	 * saved choice, so no preselection is made.
	 */
	int codeProvince;
	int codeCity;
	int codeBank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_card);
		context = this;
		initView();

	}

	private void initView() {
		initFind();

		mCity.setEnabled(false);
		BankTask task = new BankTask();
		mSave.setClickable(false);
		if (!isFinishing()) {
			MyUtils.dialog(this);
		}
		// The customer code goes in the query string, so the GET returns only this customer's
		// saved card.
		task.execute("https://api.shop.example/api/MyBank/Get" + "?cuscode="
				+ PersonInfo.getPersonInfo().CusCode);
		initEvent();
	}

	@SuppressLint("ShowToast")
	private void initEvent() {
		mTitle.setText("银行卡管理");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the "please select" placeholder
				if (position != 0) {
					// Maps spinner position to list index: position 3 reads mBankList index 2, and
					// both position 0 and position 1 read index 0.
					position = position - 1;
				}

				codeBank = mBankList.get(position).mId;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The city spinner is enabled only while a real province, not the placeholder, is
				// selected.
				if (position != 0) {
					position = position - 1;
					mCity.setEnabled(true);
				} else {
					mCity.setEnabled(false);
				}

				// Each selection, including the programmatic one from ProvinceAsyncTask, reloads
				// the cities using the chosen province id as the parent id.
				codeProvince = provincelist.get(position).mId;
				CityAsyncTask task = new CityAsyncTask(codeProvince);
				task.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0) {
					position = position - 1;
				}
				// Same offset as the other spinners: position 1 and the placeholder both give
				// citylist index 0.
				codeCity = citylist.get(position).mId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mSave.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// A spinner whose list has not arrived has no item, which counts as not chosen.
				chosenBank = Objects.toString(mBank.getSelectedItem(), "");
				province = Objects.toString(mProvince.getSelectedItem(), "");
				city = Objects.toString(mCity.getSelectedItem(), "");
				branchName = mBranchName.getText().toString();
				personName = mPersonName.getText().toString();
				bankNumber = mBankNumber.getText().toString();
				bankAgainNumber = mBankAgainNumber.getText().toString();
				// Checks run in this order. The first failure shows its toast and returns, so
				// nothing is sent.
				if (TextUtils.isEmpty(branchName)) {
					Toast.makeText(context, "支行名称不能为空！", 800).show();
					return;
				}
				if (TextUtils.isEmpty(chosenBank) || chosenBank.equals("请选择")) {
					Toast.makeText(context, "请选择开户行！", 800).show();
					return;
				}
				if (TextUtils.isEmpty(province) || province.equals("请选择")) {
					Toast.makeText(context, "请选择开户省份！", 800).show();
					return;
				}
				if (TextUtils.isEmpty(city) || city.equals("请选择")) {
					Toast.makeText(context, "请选择开户市区！", 800).show();
					return;
				}
				if (TextUtils.isEmpty(personName)) {
					Toast.makeText(context, "开户行姓名不能为空！", 800).show();
					return;
				}
				// Only the length is checked. 16 or 19 characters pass, so an 18-character entry
				// is rejected, but the characters themselves are not checked.
				if (bankNumber.length() != 19 && bankNumber.length() != 16) {
					Toast.makeText(context, "银行账号格式不正确！", 800).show();
					return;
				}
				if (!bankNumber.equals(bankAgainNumber)) {
					Toast.makeText(context, "两次输入账号不一致！", 800).show();
					return;
				}
				MyUtils.dialog(BackCardActivity.this);
				// The request carries the numeric ids kept by the listeners, not the names shown
				// in the spinners.
				SaveCardTask task = new SaveCardTask(codeBank, codeProvince, codeCity,
						branchName, personName, bankNumber);
				task.execute("https://api.shop.example/api/MyBank/EditMyBank");

			}
		});
	}

	private void initFind() {
		mBack = (ImageView) findViewById(R.id.imageBack);
		mTitle = (TextView) findViewById(R.id.tv_head);
		mBank = (Spinner) findViewById(R.id.spinner1);
		mProvince = (Spinner) findViewById(R.id.spinner2);
		mCity = (Spinner) findViewById(R.id.spinner3);
		mBranchName = (EditText) findViewById(R.id.editText1);
		mPersonName = (EditText) findViewById(R.id.editText2);
		mBankNumber = (EditText) findViewById(R.id.editText3); // 银行账号
		mBankAgainNumber = (EditText) findViewById(R.id.editText4); // 再次输入
		mSave = (Button) findViewById(R.id.button1);

	}

	/**
	 * Loads the top-level areas (level 1, parent 0) into the province spinner.
	 */
	class ProvinceAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
			String[] values = { "1", "0" };
			return dao.httpPost(params[0], name, values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					provincelist = json.getAreaInfo(gson.data);
					proList = new ArrayList<String>();
					proList.add("请选择");
					// The placeholder goes first, so the province at provincelist index i appears
					// at spinner position i + 1.
					for (int i = 0; i < provincelist.size(); i++) {
						proList.add(provincelist.get(i).mName);
					}
					adapter = new ArrayAdapter<String>(context,
							android.R.layout.simple_spinner_item, proList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mProvince.setAdapter(adapter);
					// Restores the saved province. If its id is not in the list, provincePosition
					// stays 0 and the first real province (position 1) is selected.
					if (codeProvince != 0) {
						int provincePosition = 0;
						for (int i = 0; i < provincelist.size(); i++) {
							if (codeProvince == provincelist.get(i).mId) {
								provincePosition = i;
								break;
							}
						}
						mProvince.setSelection(provincePosition + 1);
					}
				}

				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Loads the second-level areas whose parent is the province id captured when the task was
	 * created.
	 */
	class CityAsyncTask extends AsyncTask<String, String, String> {
		private int code = 0;

		public CityAsyncTask(int code) {
			this.code = code;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "level", "pid" };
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
					strlist = new ArrayList<String>();
					strlist.add(0, "请选择");
					for (int i = 0; i < citylist.size(); i++) {
						strlist.add(citylist.get(i).mName);
					}
					adapter = new ArrayAdapter<String>(context,
							android.R.layout.simple_spinner_item, strlist);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mCity.setAdapter(adapter);
					// Restores the saved city in the same way: for example, a city at citylist
					// index 4 is selected at position 5, and an unmatched id falls back to
					// position 1.
					if (codeCity != 0) {
						int cityPosition = 0;
						for (int i = 0; i < citylist.size(); i++) {
							if (codeCity == citylist.get(i).mId) {
								Log.d("codeCity", codeCity + "*/****");
								cityPosition = i;
								break;
							}
						}
						mCity.setSelection(cityPosition+1);
					}

				}

				super.onPostExecute(result);
			}

		}

	}

	/**
	 * Fetches the customer's saved card. Its completion is the point that starts the province and
	 * bank-list loads.
	 */
	class BankTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the dialog opened in initView whatever the response.
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				mSave.setClickable(true);
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// With no saved card, the fields stay empty and the codes stay 0, so the later
				// loads preselect nothing.
				if (gson.success && gson.data != null) {
					BankMsg bankMsg = new BankMsg();
					JSONObject jsonobj;
					try {
						jsonobj = gson.data;
						bankMsg.mId = jsonobj.getInt("Id");
						bankMsg.mCusCode = jsonobj.getInt("CusCode");
						bankMsg.mBank = jsonobj.getInt("Bank");
						bankMsg.mProvince = jsonobj.getInt("Province");
						bankMsg.mCity = jsonobj.getInt("City");
						bankMsg.mBankNum = jsonobj.getString("BankNum");
						bankMsg.mName = jsonobj.getString("Name");
						bankMsg.mBankExt = jsonobj.getString("BankExt");
						bankMsg.mCreateTime = jsonobj.getString("CreateTime");
						codeProvince = bankMsg.mProvince;
						codeBank = bankMsg.mBank;
						codeCity = bankMsg.mCity;
						Log.d("codeCity",codeCity+"*/00000****");
						mBranchName.setText(bankMsg.mBankExt);
						mPersonName.setText(bankMsg.mName);
						mBankNumber.setText(bankMsg.mBankNum);
						mBankAgainNumber.setText(bankMsg.mBankNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Both tasks are started only after the codes above are set, so their
				// onPostExecute can preselect the saved province and bank.
				ProvinceAsyncTask provinceTask = new ProvinceAsyncTask();
				provinceTask.execute("https://api.shop.example/api/AreaInfo/GetAreaInfo");
				MyBankTask myBankTask = new MyBankTask();
				myBankTask.execute("https://api.shop.example/api/MyBank/GetBankList");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the bank list into the bank spinner, keeping mBankList aligned with spinner positions
	 * minus one.
	 */
	class MyBankTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				mBankList = new ArrayList<Bank>();
				Bank bank;
				// The saved bank, kept because each selection below overwrites codeBank.
				final int savedBank = codeBank;
				// A null data array skips the loop, which leaves mBankList empty and the spinner's
				// adapter unchanged.
				for (int i = 0; gson.data != null && i < gson.data.length(); i++) {
					bank = new Bank();

					try {
						JSONObject jsonobj = gson.data.getJSONObject(i);
						bank.mId = jsonobj.getInt("Id");
						bank.mBankName = jsonobj.getString("BankName");
						bank.mSort = jsonobj.getInt("Sort");
						bank.mIsStop = jsonobj.getInt("IsStop");
						bank.mCreateTime = jsonobj.getString("CreateTime");
						mBankList.add(bank);
						// The name list and adapter are rebuilt after every parsed entry, so after
						// the final pass the spinner holds all banks that parsed.
						bankList = new ArrayList<String>();
						bankList.add("请选择");
						for (int j = 0; j < mBankList.size(); j++) {
							bankList.add(mBankList.get(j).mBankName);
						}
						adapter = new ArrayAdapter<String>(context,
								android.R.layout.simple_spinner_item, bankList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mBank.setAdapter(adapter);
						// Example: a savedBank of 5 found at mBankList index 2 gives
						// setSelection(3). If it is not found, position 1 is selected.
						if (savedBank != 0) {
							int selectPosition = 0;
							for (int j = 0; j < mBankList.size(); j++) {
								if (savedBank == mBankList.get(j).mId) {
									selectPosition = j;
									break;
								}

							}
							mBank.setSelection(selectPosition + 1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Holds the values captured at save time, so edits made while the request runs do not change
	 * what is sent.
	 */
	class SaveCardTask extends AsyncTask<String, String, String> {
		int bank;
		int province;
		int city;
		String branchName;
		String personName;
		String bankNumber;

		public SaveCardTask(int bank, int province, int city, String branchName,
				String personName, String bankNumber) {
			this.bank = bank;
			this.province = province;
			this.city = city;
			this.branchName = branchName;
			this.personName = personName;
			this.bankNumber = bankNumber;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "Province", "Bank", "Name", "City", "BankNum",
					"ExtBank", "cuscode" };
			// Values pair with the names above by index. ExtBank carries the branch name typed in
			// mBranchName.
			String[] value = { province + "", bank + "", personName, city + "",
					bankNumber, branchName, PersonInfo.getPersonInfo().CusCode };
			Log.d("Bank", "Bank====" + province + "," + bank + "," + city
					+ ","+PersonInfo.getPersonInfo().CusCode);
			return dao.httpPost(params[0], name, value);
		}

		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// The server's message is shown whether or not the save succeeded.
				Toast.makeText(context, gson.msg + "", 800).show();

				if (gson.success) {
					Intent intent = new Intent();
					// Returns result code 777 with the bank name last read from the spinner in the
					// save handler.
					intent.putExtra("BankName", chosenBank);
					setResult(777, intent);
					finish();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		// Reports the screen's resume and pause events to the analytics agent.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Closes any dialog still open when the screen stops, including one whose task has not
		// finished.
		MyUtils.dismissDialog();
		super.onStop();
	}
}
