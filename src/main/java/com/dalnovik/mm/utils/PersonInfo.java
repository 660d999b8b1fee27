/*
 * Reads the logged-in user and the cart count from the app's shared preferences. getPersonInfo
 * parses the "GsonData" JSON in "loginmsg" through Fromjson. cartNum and setCartNum read and write
 * "cartnum" in "mycart", and getCartNum shows that count on a badge view. Each method reloads the
 * preferences and an editor into the static fields, which the static and instance methods share.
 */
package com.dalnovik.mm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnovik.mm.entity.PersonData;

/**
 * 本地保存的个人信息
 */
public class PersonInfo {
	private static SharedPreferences mShared;
	private static  SharedPreferences.Editor mEditor;

	/**
	 * 个人信息数据
	 * @return
	 */
	@SuppressLint("CommitPrefEdits")
	public static PersonData getPersonInfo() {
		mShared = MyApplication.getAppContext().getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		String gsondata = mShared.getString("GsonData", "");
		PersonData person = null;
		// Returns null when no JSON is stored, meaning no user is logged in.
		if (!TextUtils.isEmpty(gsondata)) {
			Fromjson json = new Fromjson();
			person = json.datastr(gsondata);
		}
		return person;
	}
	
	/**
	 * 购物车里的数量
	 * @return
	 */
	@SuppressLint("CommitPrefEdits")
	public int cartNum(){
		mShared = MyApplication.getAppContext().getSharedPreferences("mycart", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		int num = mShared.getInt("cartnum", 0);
		return num;
	}

	/**
	 * 购物车数量存SharePreference
	 * @param num
	 */
	public void setCartNum(int num){
		mShared = MyApplication.getAppContext().getSharedPreferences("mycart", Context.MODE_PRIVATE);
		mEditor = mShared.edit();
		mEditor.putInt("cartnum", num);
		// commit writes synchronously, so the count is on disk once this returns.
		mEditor.commit();
	}
	
	/**
	 * 购物车按钮提示位设置
	 * @param tv_cart_num
	 */
	public void getCartNum(TextView tv_cart_num){
		if(tv_cart_num != null){
			int cartnum = cartNum();
			// A zero or negative count hides the badge entirely; a positive count is shown as
			// plain digits.
			if(cartnum > 0){
				tv_cart_num.setVisibility(View.VISIBLE);
				tv_cart_num.setText(String.valueOf(cartnum));
			}else{
				tv_cart_num.setVisibility(View.GONE);
			}
		}
	}
}
