/*
 * Holds one cart line as public fields and implements Serializable, so an instance can pass
 * through Java serialization. The five double price fields are independent, and nothing here
 * derives mAmount from mQty or any price.
 */
package com.dalnovik.mm.entity;

import java.io.Serializable;

public class CartItem implements Serializable
{
	public int mItemId;
	public int mIsCanReturn;
	public int mIsMustReturn;
	public int mModType;
	public int mIsGift;
	public int mQty;
	public int mSkuId;
	public String mColorName;
	public String mPicUrl;
	public String mProItemId;
	public int mIsLq;
	public String mRemark;
	public String mSpecName;
	public String mSellProps;
	public String mTitle;
	public String mSkuSpec;
	public double mAmount;
	public double mDisPrice;
	public double mMarketPrice;
	public double mPrice;
	public double mSalePrice;
}
