/*
 * Holds one node that can nest: SubProductData lists child nodes of the same type, next to Brand
 * and ProItems lists. mChildItemsClassList and mItemsList keep raw org.json arrays, and nothing
 * here keeps them in step with the typed lists.
 */
package com.dalnovik.mm.entity;

import java.util.List;

import org.json.JSONArray;

public class ProductData
{
	public int mCatLevel;
	public int mClassId;
	public int mSortId;
	public int mPid;
	public int mPageCount;
	public String mCreateTime;
	public String mDescription;
	public String mKeyWord;
	public String mName;
	public String mNewName;
	public String mIcon;
	public String mTitle;
	public JSONArray mChildItemsClassList;
	public JSONArray mItemsList;
	public List<ProductData> SubProductData;
	public List<Brand> SubBrandData;
	public List<ProItems> mProItemsList;
	
}
