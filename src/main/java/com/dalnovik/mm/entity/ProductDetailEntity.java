/*
 * Holds detail data in mixed forms. Several lists are plain Strings, such as mSkuList and
 * mColorlist. mItem and mDesc are JSONObjects, and mPicList, mSkulist and mSkupro are JSONArrays.
 * mSkuList and mSkulist differ only in case.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailEntity 
{
	public String mBrandList;
	public String mCategoryList;
	public String mColorlist;
	public String mColorsizelist;
	public String mItemColor;
	public String mSkuList;
	public String mSpeclist;
	public String mVskuList;
	public String mSku;
	public JSONObject mItem;
	public JSONObject mDesc;
	public JSONArray mPicList;
	public JSONArray mSkulist;
	public JSONArray mSkupro;
}
