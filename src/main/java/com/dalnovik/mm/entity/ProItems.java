/*
 * Holds one product item as public fields with no logic. Its prices are float, not the double used
 * in CartItem and Skulist. mSaledQty is a String, while mQty and mItemrealqty are ints.
 * ProductData keeps lists of these in mProItemsList.
 */
package com.dalnovik.mm.entity;

public class ProItems
{
	public int mClassId;
	public int mBrandCode;
	public int mCid;
	public int mIsGift;
	public int mItemId;
	public int mIsSale;
	public int mSort;
	public int mQty;
	public int mWeight;
	public int mSize;
	public int mItemrealqty;
	public float mAgentPrice;
	public float mMarketPrice;
	public float mPrice;
	public float mDisPrice;
	public float mSalePrice; 
	public int mSpuId;
	public String mBarCode;
	public String mBrandName;
	public String mClassName;
	public String mCreated;
	public String mItemRemark;
	public String mLogo;
	public String mModified;
	public String mOuterId;
	public String mPicUrl;
	public String mProductionDate;
	public String mSaledQty;
	public String mSellPoint;
	public String mSubTitle;
	public String mTitle;
	public String mListTime;

}
