/*
 * Holds one record keyed by mSkuId as public fields. mPrice is a double and mQty an int, but
 * mOrderQty and mTotalQty are Strings, so quantity arithmetic needs parsing first; nothing here
 * does it.
 */
package com.dalnovik.mm.entity;

public class Skulist
{
	public int mIsStop;
	public int mSkuId;
	public int mSort;
	public int mIsSale;
	public int mItemId;
	public int mSpuId;
	public int mSpecCode;
	public int mQty;
	public int mColorCode;
	public double mPrice;
	public String mCreated;
	public String mModified;
	public String mPic;
	public String mTitle;
	public String mBarCode;
	public String mSkuName;
	public String mColorName;
	public String mSpecName;
	public String mOuterId;
	public String mUrl;
	public String mOrderQty;
	public String mTotalQty;
}
