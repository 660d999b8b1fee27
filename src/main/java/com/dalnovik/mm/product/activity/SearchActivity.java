/*
 * Provides a product search screen with a text field that shows server suggestions, a row of hot
 * keywords fetched on start, and a short stored history list. The submit button, a hot-keyword tap
 * and a history tap all run SearchTask. SearchTask posts the keyword to the server, saves it to
 * history and opens SearchProductCategory with request code 100. Choosing a suggestion saves it
 * and opens the results directly. History is a JSON array under "gsonstr" in the "keyword"
 * preferences; getkeylist reads it, saveSearchKey writes it, and it is shown newest first.
 * onActivityResult reloads the list and re-enables the field that submit disabled.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.KeyWord;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.view.FlowLayout;
import com.dalnovik.mm.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity {
	Context context;
	private ImageView back;// 返回键
	private TextView mTitle;// Title
	private FlowLayout mFlowLayout;// 热门搜索的内容
	private Button submitSearch;// 确认搜索
	private AutoCompleteTextView search;// 搜索
	/**
	 * Holds the text taken from the search field when the submit button is pressed.
	 */
	String desc;
	List<String> sharedstr;
	SharedPreferences shared;// 声明存储的对象
	SharedPreferences.Editor editor;// 修改声明的存储的对象的值
	private MyListView listViewHistory;// 自定义listview
	/**
	 * Holds the history shown on screen, newest first. It is the adapter's backing list, so
	 * clearing it and notifying the adapter empties the view.
	 */
	List<String> keylist;
	/**
	 * 热词数据集合
	 */
	private ArrayList<KeyWord> hotlist;

	private Button btHistory;
	/**
	 * 搜索历史的适配器
	 */
	ArrayAdapter<String> adapter;

	/**
	 * AutoCompleteTextView
	 */
	ArrayAdapter<String> searchAdapter;
	List<String> searchlist;
	/**
	 * 搜索提示的数据集合
	 */
	public List<String> suggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		context = this;
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// The order matters: views must be found before data and listeners are attached to them.
		initViewFind();
		initViewData();
		initViewEvent();
	}

	private void initViewEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				desc = search.getText().toString();
				Log.d("desc", desc + "*******");
				if (TextUtils.isEmpty(desc)) {
					Toast.makeText(context, "请输入您要搜索的内容", 800).show();
				} else {
					// Disabling the field blocks edits while the request runs; onActivityResult
					// turns it back on when the results screen returns.
					search.setEnabled(false);
					SearchTask task = new SearchTask(desc);
					task.execute("https://api.shop.example/api/KeyWord/AddKeyWord");
				}
			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A '%' in the text clears flag and disables submit, so that text starts neither a
				// suggestion request nor a search.
				if (s.toString().indexOf("%") == -1) {
					flag = true;
					submitSearch.setEnabled(true);
				} else {
					flag = false;
					submitSearch.setEnabled(false);
					MyUtils.toast("搜索内容不能包含%");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// onTextChanged sets flag before this callback runs for the same edit, so each
				// allowed change starts exactly one SuggestTask.
				if (flag) {
					String newText = s.toString();
					Log.d("SearchActivity", newText + "newText");
					new SuggestTask().execute(newText);
				}
			}
		});
	}

	/**
	 * Shared by onTextChanged and afterTextChanged; it starts false until the first edit.
	 */
	boolean flag = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("request", "aaaaaaaaa");
		Log.d("request", "aaaaaaaasssssa");
		// Runs for any request code. It reloads the stored history, reverses it so the latest
		// entry comes first, and binds a new adapter.
		keylist = getkeylist();
		Collections.reverse(keylist);// 逆序的集合
		search.setEnabled(true);
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, keylist);
		listViewHistory.setAdapter(adapter);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	private void initViewData() {
		MyUtils.ishaveNetwork(context);
		// Mode 0 is MODE_PRIVATE.
		shared = getSharedPreferences("keyword", 0);
		editor = shared.edit();
		mTitle.setText("搜索页面");
		// 热词集合 网络请求
		final LayoutInflater mInflater = LayoutInflater.from(this);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String proUrl = Constant.pageListSearch(1, "", 8, 1);
				HttpDao dao = new HttpDao();
				String str = dao.httpGet(proUrl);
				Log.d("str", str + "aaa");
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				// Only a non-empty response with success set builds hotlist; an empty or failed
				// response leaves the hot keyword area empty.
				if (!TextUtils.isEmpty(result)) {
					Fromjson json = new Fromjson();
					BackGsons gson = json.jsonstr(result);
					if (gson.success) {
						hotlist = new ArrayList<KeyWord>();
						if (gson.data != null && gson.data.length() > 0) {
							for (int i = 0; i < gson.data.length(); i++) {
								KeyWord key = new KeyWord();
								try {
									key.mKeyWord = gson.data.getJSONObject(i)
											.getString("KeyWord");
									// An entry without a "KeyWord" string throws before it is
									// added, so it is skipped and the other entries still show.
									hotlist.add(key);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						for (int i = 0; i < hotlist.size(); i++) {
							// The view is inflated with the flow layout as parent so it gets the
							// right layout params, but it is not attached; it is added explicitly
							// at the end of the loop.
							final TextView tv = (TextView) mInflater.inflate(
									R.layout.textview, mFlowLayout, false);
							tv.setText(hotlist.get(i).mKeyWord);
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String string = tv.getText().toString();
									// The keyword is saved here and again in
									// SearchTask.onPostExecute. The duplicate check in
									// saveSearchKey keeps it as one entry.
									saveSearchKey(string);
									SearchTask task = new SearchTask(string);
									task.execute("https://api.shop.example/api/KeyWord/AddKeyWord");
								}
							});
							mFlowLayout.addView(tv);
						}
					}

				}
			}

		}.execute();
		// 相应的搜索历史记录
		keylist = getkeylist();
		// The stored order is oldest first, so reversing puts the latest search at the top.
		Collections.reverse(keylist);// 逆序的集合
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, keylist);
		listViewHistory.setAdapter(adapter);
		initHistoryEvent();
		// The suggestion drop-down can appear after one typed character.
		search.setThreshold(1);
	}

	/**
	 * Parses "gsonstr" as a JSON array of strings. If the value is missing or is not a valid
	 * array, the exception is caught and the list collected so far is returned, so callers always
	 * get a non-null list they can change.
	 */
	private List<String> getkeylist() {
		List<String> keylist = new ArrayList<String>();
		String keygson = shared.getString("gsonstr", "");
		try {
			JSONArray arr = new JSONArray(keygson);
			for (int i = 0; i < arr.length(); i++) {
				String s = arr.getString(i);
				keylist.add(s);
			}
			return keylist;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return keylist;
	}

	private void initViewFind() {
		back = (ImageView) findViewById(R.id.imageBack);
		mTitle = (TextView) findViewById(R.id.tv_head);
		mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);// 热门搜索的内容
		search = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);// 搜索
		submitSearch = (Button) findViewById(R.id.subSearch);// 确认搜索
		listViewHistory = (MyListView) findViewById(R.id.listViewHistory);
		btHistory = (Button) findViewById(R.id.btHisroty);
	}

	private void initHistoryEvent() {
		btHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shown list in place, removes the stored key, then refreshes the
				// adapter. Because keylist backs the adapter, the view empties without rebinding.
				if (keylist != null) {
					keylist.clear();
					Log.d("Search", "***");
					editor.remove("gsonstr");
					editor.commit();
					adapter.notifyDataSetChanged();
				}
			}
		});
		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position maps straight into keylist because keylist is the adapter's backing
				// list.
				String string = keylist.get(position).toString();
				SearchTask task = new SearchTask(string);
				task.execute("https://api.shop.example/api/KeyWord/AddKeyWord");
			}
		});
	}

	/**
	 * 向集合中添加保存数据的方法
	 */
	private void saveSearchKey(String string) {
		// Builds the new history from the stored list, not from keylist. The loop leaves ss null
		// when string is already present, so a duplicate is not added and the existing entry keeps
		// its place. For example, saving e into a stored [a, b, c, d] gives [a, b, c, d, e], and
		// dropping index 0 leaves [b, c, d, e]. Saving b into that list leaves it unchanged.
		sharedstr = new ArrayList<String>();
		sharedstr.addAll(getkeylist());
		if (sharedstr.size() != 0) {
			String ss = null;
			for (String s : sharedstr) {
				if (s.equals(string)) {
					ss = null;
					break;
				} else if (!s.equals(string)) {
					ss = string;
				}
			}
			if (ss != null) {
				sharedstr.add(ss);
			}
		} else {
			sharedstr.add(string);
		}
		// Only one entry is removed per call, which still holds the cap of four because each call
		// adds at most one.
		if (sharedstr.size() > 4) {
			sharedstr.remove(0);
		}
		Gson gson = new Gson();
		// Written as a JSON array so getkeylist can read it back with JSONArray.
		String gsonstr = gson.toJson(sharedstr);
		editor.putString("gsonstr", gsonstr);
		editor.commit();
	}

	class SuggestTask extends AsyncTask<String, String[], String> {
		@Override
		protected String doInBackground(String... key) {
			String newText = key[0];
			// Trimmed and URI-encoded so spaces and reserved characters do not break the query
			// string. The request asks for five suggestions from page one.
			newText = Uri.encode(newText.trim());
			String url = "https://api.shop.example/api/KeyWord/GetKeyList?isflag=0&q=" + newText
					+ "&pagesize=5&pageindex=1";
			HttpDao dao = new HttpDao();
			return dao.httpGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("SearchActivity", result + "");
			if (!TextUtils.isEmpty(result)) {
				try {
					Fromjson json = new Fromjson();
					BackGsons gson = json.jsonstr(result);
					// A new list and adapter are built for every response. The item listener reads
					// this suggest field, so positions match the list currently shown.
					suggest = new ArrayList<String>();
					if (gson.success) {
						for (int i = 0; i < gson.data.length(); i++) {
							JSONObject jsonobj = gson.data.getJSONObject(i);
							KeyWord key = new KeyWord();
							key.mKeyWord = jsonobj.getString("KeyWord");
							suggest.add(key.mKeyWord);
						}
						searchAdapter = new ArrayAdapter<String>(context,
								android.R.layout.simple_list_item_1, suggest);
						search.setAdapter(searchAdapter);
						// Picking a suggestion skips SearchTask: the keyword is saved and the
						// results screen opens directly.
						search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								saveSearchKey(suggest.get(position));
								Intent intent = new Intent(context,
										SearchProductCategory.class);
								intent.putExtra("desc", suggest.get(position));
								startActivityForResult(intent, 100);
							}
						});
						searchAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}

	class SearchTask extends AsyncTask<String, String, String> {
		String keyword;

		/**
		 * Each search fixes its keyword in a new task, because an AsyncTask instance can be
		 * executed only once.
		 */
		public SearchTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Sends the keyword as the form field "q" to the address passed to execute.
			return dao.httpPost(params[0], new String[] { "q" },
					new String[] { keyword });
		}

		@Override
		protected void onPostExecute(String result) {
			// The response is not inspected; the keyword is saved and the results screen opens
			// whether or not the post returned data.
			saveSearchKey(keyword);
			Intent intent = new Intent(context, SearchProductCategory.class);
			intent.putExtra("desc", keyword);
			startActivityForResult(intent, 100);
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
