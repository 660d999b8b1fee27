/*
 * Shows the product category tab: a left list of top-level classes followed by a brand entry, and
 * a grid that shows either the chosen class's subclasses or the brands. On first creation,
 * initView starts ClassListTask, which fills classList and datas through setData, and BrandTask,
 * which fills listBrand through setBrand. When the view is rebuilt while those fields still hold
 * data, onCreateView restores the title, highlight and grid from them without asking for the
 * classes again. index, lastIndex and clickflag record what is selected, and the grid click reads
 * them to pass either a brandcode or a classId to ProductCategory.
 */
package com.dalnovik.mm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.ClassifyAdapter;
import com.dalnovik.mm.adapter.ListItemBrandAdapter;
import com.dalnovik.mm.adapter.MyAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Brand;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.ProductCategory;
import com.dalnovik.mm.product.activity.SearchActivity;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.view.MyGridView;
import com.dalnovik.mm.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondFragment extends Fragment {
	private MyListView listClassify;
	private MyGridView gvClassifyitems;
	private TextView tv_proTitle;
	private LinearLayout search;

	View view;
	/**
	 * Stays null until the first successful brand response, so null means the brands were never
	 * loaded.
	 */
	private List<Brand> listBrand;
	private List<ProductData> prolist;
	/**
	 * datas.get(i) holds the subclasses of classList.get(i) plus one blank entry. It has no
	 * element for the brand entry, which is always the last item in classList.
	 */
	private List<List<ProductData>> datas;

	private ClassListTask classTask;
	ClassifyAdapter classifyAdapter;
	BrandTask brandTask;
	/**
	 * Set to true only by clicking the brand entry and to false by clicking any class.
	 */
	private boolean clickflag = false; // 判断是否为查询品牌
	/**
	 * Changes only when a class is clicked, never the brand entry. After choosing brands it still
	 * names the class whose subclasses were last shown.
	 */
	private int index = 0; // 当前显示子分类的分类下标
	/**
	 * Position of the last clicked left-list item, with the brand entry included. When it differs
	 * from index, the brand entry was the last choice.
	 */
	private int lastIndex = 0; // 点击之后item

	// 商品分类字段
	List<String> classList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.main_fragment_secondtab, container,
				false);

		if(getActivity()!=null){
		// The shared progress dialog is created once here. It is dismissed after data arrives, in
		// onStop and in onDestroyView.
		if(MyUtils.progressDialog==null){
			MyUtils.dialog(getActivity());
		}}

		// 已有分类数据时直接恢复界面
		if (classList != null && classList.size() > 0) {
			// This restore path only runs when classList survived from an earlier view of this
			// same fragment instance.
			initFindView();
			Log.d("SecondFragment", "onCreateView" + classList.get(0));
			tv_proTitle.setText(classList.get(lastIndex));

			classifyAdapter = new ClassifyAdapter(getActivity(), classList);
			listClassify.setAdapter(classifyAdapter);
			classifyAdapter.notifyDataSetChanged();
			// The highlight is posted so it runs after layout. getChildAt returns null before the
			// rows exist, which is why there is a null check.
			listClassify.post(new Runnable() {

				@Override
				public void run() {
					View v = listClassify.getChildAt(lastIndex);
					if (v != null) {
						RadioButton rbtn = (RadioButton) v
								.findViewById(R.id.radioButton_type);
						rbtn.setTextColor(Color.parseColor("#3A5575"));
					}
				}
			});

			// Equal indices mean a class was chosen last, so its subclasses are shown again.
			// Otherwise the brands are reused, or fetched with flag true if they were never
			// loaded.
			if (lastIndex == index) {
				MyAdapter listAdapter = new MyAdapter(getActivity(),
						datas.get(lastIndex));

				gvClassifyitems.setAdapter(listAdapter);

			} else if (listBrand != null) {

				ListItemBrandAdapter adapter = new ListItemBrandAdapter(
						getActivity(), listBrand);
				gvClassifyitems.setAdapter(adapter);
			} else {
				brandTask = new BrandTask(true);
				brandTask
						.execute("https://api.shop.example/api/brand/GetBrandList");
			}
			// Listeners are attached again because the previous ones belonged to the destroyed
			// views.
			listOnItemClick();

			initEvent();
			MyUtils.dismissDialog();
		} else {
			initView();
		}

		return view;
	}

	@Override
	public void onStop() {
		MyUtils.dismissDialog();
		// cancel(true) makes AsyncTask skip onPostExecute, so no result reaches the views after
		// the fragment stops.
		if (classTask != null) {
			classTask.cancel(true);
		}
		if (brandTask != null) {
			brandTask.cancel(true);
		}
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 初始化控件和变量
	private void initView() {

		// 初始化控件
		initFindView();

		// 初始化默认数据
		initData();

		// 设置事件监听
		initEvent();

	}

	// 设置事件监听
	private void initEvent() {

		// 商品搜索
		search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture coming to this listener so that
				// ACTION_UP arrives. The search screen opens when the finger is released.
				boolean flag = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;

				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					startActivity(intent);

					flag = false;
					break;
				}
				return flag;

			}
		});

		// 商品列表点击事件
		gvClassifyitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),ProductCategory.class);
						
				// Until the brands arrive the grid still shows the classes.
				if (clickflag && listBrand != null && !listBrand.isEmpty()) {// 品牌查询

					// The trailing blank brand has code 0, so tapping the last brand cell passes
					// brandcode "0".
					intent.putExtra("brandcode", String.valueOf(listBrand.get(position).mBrandCode));

				} else {// 其他
					// position indexes datas.get(index), which ends in a blank entry. With 4
					// subclasses, tapping cell 4 passes classId "0".
					intent.putExtra("classId", String.valueOf(datas.get(index).get(position).mClassId));
				}
				startActivity(intent);

			}

		});

	}

	// 请求分类和品牌数据
	private void initData() {
		// prolist is created here because setData adds to it without creating it. Both requests
		// run in parallel and either may finish first.
		prolist = new ArrayList<ProductData>();
		classTask = new ClassListTask();
		classTask
				.execute("https://api.shop.example/api/itemclass/GetItemClassList");
		// 访问品牌列表
		brandTask = new BrandTask(false);
		// flag false only stores the brands, so this preload never replaces the class grid.
		brandTask.execute("https://api.shop.example/api/brand/GetBrandList");
	}

	// 初始化控件
	private void initFindView() {

		search = (LinearLayout) view.findViewById(R.id.search);
		listClassify = (MyListView) view.findViewById(R.id.lv_classify);
		tv_proTitle = (TextView) view.findViewById(R.id.tv_proTitle);
		gvClassifyitems = (MyGridView) view.findViewById(R.id.gridView1);
	}

	// 加载品牌数据到listbranditem
	private void setBrand(JSONObject root, boolean flag) throws JSONException {

		Fromjson json = new Fromjson();
		if (listBrand != null && listBrand.size() > 0) {
			listBrand.clear();
		}
		// A missing "data" array leaves listBrand empty and the grid untouched. A later click on
		// the brand entry then changes nothing.
		JSONArray jsonArray = root.optJSONArray("data");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonobj = jsonArray.getJSONObject(i);
				Brand brand = json.brandjson(jsonobj);
				listBrand.add(brand);
			}
			// One blank brand with code 0 is appended, so a response with 5 brands gives 6 grid
			// cells.
			Brand bra = new Brand();
			bra.mLogo = "";
			bra.mBrandName = "";
			bra.mBrandCode = 0;
			listBrand.add(bra);
			// Only a request started from the brand entry, or from a restore, puts the brands into
			// the grid.
			if (flag) {

				ListItemBrandAdapter adapter = new ListItemBrandAdapter(
						getActivity(), listBrand);
				gvClassifyitems.setAdapter(adapter);
			}
		}

	}

	// 加载商品数据到listClassify和tv_proTitle
	private void setData(String jsonStr) throws JSONException {

		Fromjson json = new Fromjson();
		Log.d("SecondFragment", "******" + jsonStr);
		BackGsons gson = json.jsonstr(jsonStr);
		// Nothing changes unless the parsed response reports success and carries non-null data.
		if (gson.success) {
			if (gson.data != null) {
				if (prolist != null && prolist.size() > 0) {
					prolist.clear();
				}

				JSONArray jsonArray = gson.data;
				// datas is rebuilt in step with classList, so both share one index for each
				// top-level class.
				datas = new ArrayList<List<ProductData>>();// 子分类数据

				if (classList != null) {
					classList.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonobj = jsonArray.getJSONObject(i);
					ProductData prodata = json.profromjson(jsonobj);
					prolist.add(prodata);
					classList.add(prodata.mName);

					JSONArray jsonarr = prodata.mChildItemsClassList;
					List<ProductData> list = new ArrayList<ProductData>();
					// Every class must carry a non-null mChildItemsClassList. Each subclass list
					// ends in a blank entry with classId 0, so 4 subclasses give 5 cells.
					for (int k = 0; k < jsonarr.length(); k++) {
						JSONObject obj = jsonarr.getJSONObject(k);
						ProductData data = json.profromjson(obj);
						list.add(data);
					}

					ProductData dat = new ProductData();
					dat.mIcon = "";
					dat.mName = "";
					dat.mClassId = 0;
					list.add(dat);
					datas.add(list);

				}// end for

				// The brand entry is added after every class, so its position is classList.size()
				// - 1, which is how listOnItemClick recognises it.
				classList.add("品牌分类");
				tv_proTitle.setText(classList.get(0));
				classifyAdapter = new ClassifyAdapter(getActivity(), classList);
				listClassify.setAdapter(classifyAdapter);
				listClassify.post(new Runnable() {

					@Override
					public void run() {
						if (listClassify.getChildAt(0) != null) {
							RadioButton rbtn = (RadioButton) listClassify
									.getChildAt(0).findViewById(
											R.id.radioButton_type);

							rbtn.setTextColor(Color.parseColor("#3A5575"));

						}
					}
				});

				// The first class's subclasses are shown by default, which matches index and
				// lastIndex both starting at 0.
				MyAdapter listAdapter = new MyAdapter(getActivity(),
						datas.get(0));

				gvClassifyitems.setAdapter(listAdapter);

				listOnItemClick();
			}
		}
	}

	private void listOnItemClick() {

		// 左侧分类列表点击事件
		listClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				lastIndex = position;
				tv_proTitle.setText(classList.get(position));
				RadioButton rbtn = (RadioButton) view
						.findViewById(R.id.radioButton_type);
				rbtn.setTag(true);
				// The whole left list is redrawn after each click so its rows can update their
				// appearance.
				classifyAdapter.notifyDataSetChanged();
				// 当前点击item显示颜色

				int last = classList.size() - 1; // 品牌分类

				if (position != last) {// 非品牌分类

					index = position;
					clickflag = false;
					MyAdapter listAdapter = new MyAdapter(getActivity(), datas.get(position));
					gvClassifyitems.setAdapter(listAdapter);
					MyUtils.dismissDialog();

				} else {// 品牌

					clickflag = true;

					// A null list means the brands never arrived, so a request starts with flag
					// true. A non-null but empty list leaves the grid as it was.
					if (listBrand == null) {

						brandTask = new BrandTask(true);
						brandTask
								.execute("https://api.shop.example/api/brand/GetBrandList");
					} else if (listBrand.size() > 0) {

						ListItemBrandAdapter adapter = new ListItemBrandAdapter(
								getActivity(), listBrand);
						gvClassifyitems.setAdapter(adapter);
						MyUtils.dismissDialog();
					}
				}// end if position

			}// end onitemclick
		});// end setOnItemClickListener

	}

	@Override
	public void onDestroyView() {
		System.gc();
		MyUtils.dismissDialog();
		super.onDestroyView();
	}

	// 请求品牌接口
	private class BrandTask extends AsyncTask<String, String, String> {
		/**
		 * When true, onPostExecute also puts the brands into the grid after storing them.
		 */
		public boolean flag;

		public BrandTask(boolean flag) {
			this.flag = flag;
		}

		@Override
		protected String doInBackground(String... params) {
			// The request runs on a background thread. The raw body is passed to onPostExecute on
			// the main thread, where views may be changed.
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Second", "2****" + result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					// getBoolean throws JSONException when "success" is missing. That exception is
					// caught below and leaves listBrand unchanged.
					boolean success = jsonobj.getBoolean("success");
					if (success) {
						// A new list is created before parsing, so setBrand always fills a fresh
						// list.
						listBrand = new ArrayList<Brand>();
						setBrand(jsonobj, flag);
						MyUtils.dismissDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}

	// 请求商品分类列表
	private class ClassListTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Second", "1****" + result);
			if (!TextUtils.isEmpty(result)) {

				try {
					// An empty or failed response leaves the dialog showing until the brand task,
					// onStop or onDestroyView dismisses it.
					setData(result);
					MyUtils.dismissDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

}
