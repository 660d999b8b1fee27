/*
 * Shows the account tab. It reads the saved login JSON under "loginmsg" to choose between the
 * user-info header and the login prompt, and it fills a menu list from the Constant arrays.
 * initFind must run before initData and initEvent, because both of those use the views it finds.
 * onResume repeats initData so the header follows logins and logouts made elsewhere. Menu clicks
 * check MyUtils.isLogin and open either LoginActivity or the matching screen, and the logout
 * dialog deletes the saved JSON and shows the login prompt again.
 */
package com.dalnovik.mm.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.LoginActivity;
import com.dalnovik.mm.product.activity.MyAddressActivity;
import com.dalnovik.mm.product.activity.MyCollectActivity;
import com.dalnovik.mm.product.activity.MyCommentNewActivity;
import com.dalnovik.mm.product.activity.MyOrderActivity;
import com.dalnovik.mm.product.activity.MyWalletActivity;
import com.dalnovik.mm.product.activity.RecommendActivity;
import com.dalnovik.mm.product.activity.UserSetActivity;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {

	private ListView myListView;
	private View myView;
	private LinearLayout lin_userinfo,lin_login,lin_name;
	private ImageView iv_login;
	private TextView tv_mobile, tv_name, btn_exit;
	/**
	 * Holds the latest MyUtils.isLogin result from a menu click. Logout sets it to false, but
	 * every click reads the login state again rather than relying on this value.
	 */
	private boolean flags = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without attaching it, because the fragment manager adds the
		// returned view to container itself.
		myView = inflater.inflate(R.layout.main_fragment_me, container, false);

		// This has to come after inflation, because initFind looks up every view inside myView.
		initView();

		return myView;
	}

	// 初始化控件和变量
	private void initView() {

		// 初始化控件
		initFind();

		// 初始化默认数据
		initData();

		// 设置事件监听
		initEvent();
	}

	// 填充数据到控件
	private void initData() {

		// Login state comes only from whether this saved string is present and non-empty; the
		// logout dialog removes the same "GsonData" key.
		SharedPreferences shared = getActivity().getSharedPreferences(
				"loginmsg", Context.MODE_PRIVATE);
		String gsonData = shared.getString("GsonData", null);
		Log.d("MeFragment", "" + gsonData);
		if(!TextUtils.isEmpty(gsonData)){
			btn_exit.setVisibility(View.VISIBLE);
			lin_userinfo.setVisibility(View.VISIBLE);
			lin_login.setVisibility(View.GONE);
			// optString returns an empty string for a missing key, which hides that row instead of
			// showing a bare label. Malformed JSON only prints the stack trace and leaves the
			// header visible with its earlier text.
			try {
				JSONObject jsonobj = new JSONObject(gsonData);
				String cuscode = jsonobj.optString("CusCode");
				String name = jsonobj.optString("CusName");
				if(!TextUtils.isEmpty(cuscode)){
					lin_name.setVisibility(View.VISIBLE);
					tv_name.setText("用户编号："+cuscode);
				}else{
					lin_name.setVisibility(View.GONE);
				}
				
				if(!TextUtils.isEmpty(name)){
					tv_mobile.setVisibility(View.VISIBLE);
					tv_mobile.setText("用户名："+name);
				}else{
					tv_mobile.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(TextUtils.isEmpty(gsonData)){
			btn_exit.setVisibility(View.GONE);
			lin_userinfo.setVisibility(View.GONE);
			lin_login.setVisibility(View.VISIBLE);
		}

		// 添加数据
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Names and icons are paired by index, so IMG_ME_LIST must be at least as long as ME_LIST.
		// Otherwise this loop throws ArrayIndexOutOfBoundsException.
		String[] liststr = Constant.ME_LIST;
		int[] listimg = Constant.IMG_ME_LIST;
		HashMap<String, Object> map = null;
		for (int i = 0; i < liststr.length; i++) {
			map = new HashMap<String, Object>();
			map.put("name", liststr[i]);
			map.put("img", listimg[i]);
			list.add(map);
		}
		// 绑定数据
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.fragment_me_list_item, new String[] { "name", "img" },
				new int[] { R.id.tv_lvitem, R.id.img });

		// A new adapter is built on every call, so each onResume fully rebuilds the menu.
		myListView.setAdapter(simpleAdapter);
	}
	@Override
	public void onResume() {
		// initData runs each time the fragment returns to the foreground, so a login finished in
		// LoginActivity shows up in the header on return.
		initData();
		super.onResume();
	}

	// 设置事件监听
	private void initEvent() {

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		iv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// One Intent is created per listener and retargeted with setClass on each click. Its
			// target is whatever the latest matching branch set.
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Login is checked again on every click instead of trusting the header currently
				// shown.
				flags = MyUtils.isLogin(getActivity());
				if (!flags) {// 未登录

					// Without a login, rows 0 to 6 are sent to LoginActivity. For row 6 the switch
					// below then replaces that target with UserSetActivity, so settings opens with
					// or without a login.
					if (position <= 6) {
						intent.setClass(getActivity(), LoginActivity.class);
					}
				} else {

					if (flags) {
						switch (position) {
						case 0:// 我的订单
							intent.setClass(getActivity(),
									MyOrderActivity.class);
							break;
						case 1:// 我的钱包
							intent.setClass(getActivity(),
									MyWalletActivity.class);
							break;
						case 2:// 我的收藏
							intent.setClass(getActivity(),
									MyCollectActivity.class);
							break;
						case 3:// 我的评论
							intent.setClass(getActivity(),
									MyCommentNewActivity.class);
							break;
						case 4:// 我的地址
							intent.setClass(getActivity(),
									MyAddressActivity.class);
							break;
						case 5:// 推荐给朋友
							intent.setClass(getActivity(),
									RecommendActivity.class);
							break;
						default:
							break;
						}
					}
				}

				// 未登录可查看
				switch (position) {
				case 6:// 设置
					intent.setClass(getActivity(), UserSetActivity.class);
					break;
				}
				// Whatever target the branches above left in the shared Intent is the one that
				// starts.
				startActivity(intent);

			}
		});
	}

	/**
	 * 显示退出登录确认框
	 */
	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定退出登录吗？");

		builder.setNegativeButton("取消", null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The cart badge is looked up in the hosting activity's layout, not in myView, and
				// hidden. A PersonInfo cart count is set to 0. The saved JSON is removed so that
				// the next initData shows the login prompt.
				flags = false;
				TextView tv_cart_num = (TextView) getActivity().findViewById(
						R.id.tv_cart_num);
				PersonInfo pi = new PersonInfo();
				pi.setCartNum(0);
				tv_cart_num.setVisibility(View.GONE);

				SharedPreferences shared = getActivity().getSharedPreferences(
						"loginmsg", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.remove("GsonData");
				// commit writes synchronously, so the key is already gone when onResume next reads
				// it.
				editor.commit();

				// The views are updated directly here, because the dialog's result does not
				// trigger initData.
				lin_userinfo.setVisibility(View.GONE);
				lin_login.setVisibility(View.VISIBLE);
				
				btn_exit.setVisibility(View.GONE);
			}
		});

		builder.show();

	}

	/**
	 * 查找控件
	 */
	private void initFind() {
		myListView = (ListView) myView.findViewById(R.id.lv_mylist);
		lin_userinfo = (LinearLayout) myView.findViewById(R.id.lin_userinfo);
		lin_login = (LinearLayout) myView.findViewById(R.id.lin_login);
		lin_name = (LinearLayout) myView.findViewById(R.id.lin_name);

		iv_login = (ImageView) myView.findViewById(R.id.iv_login);
		tv_mobile = (TextView) myView.findViewById(R.id.tv_mobile);
		tv_name = (TextView) myView.findViewById(R.id.tv_name);
		// btn_exit is a TextView that serves as the logout button through its click listener.
		btn_exit = (TextView) myView.findViewById(R.id.btn_exit);

	}

}
