/*
 * Plain picture record: int ids and flags such as mIsMain and mSort, plus a String mUrl.
 */
package com.dalnovik.mm.entity;

public class ProductDetailHeadPic
{
	public int mId;
	public int mItemId;
	public int mSkuId;
	public int mIsMain;
	public int mColorCode;
	public int mSort;
	public int mPid;
	public String mCreateTime;
	public String mModifyTime;
	public String mUrl;
}
