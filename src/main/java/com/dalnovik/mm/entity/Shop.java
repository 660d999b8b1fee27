/*
 * Plain shop record. Its items stay raw in mItemsList as an org.json JSONArray.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;

public class Shop {
	
	public int mShopId;
	
	public int mOrdId;
	
	public String mCountry;
	
	public String mEnShopName;
	
	public String mShopName;
	
	public JSONArray mItemsList;
	
	public int mIsStop;
}
