/*
 * Holds a cart snapshot as public fields: many double amount fields sit beside mCartItems, a raw
 * org.json JSONArray. No code here totals the amounts or keeps them in step with the items, so
 * each value is only what the caller stored.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;

public class CartData
{
	public int mCartCount;
	public int mCartType;
	public int mCusCode;
	public String mBuyDate;
	public String mCreateTime;
	public String mModifyTime;
	public String mEndDate;
	public String mModOrderCode;
	public String mDisPromtoes;
	public String mGiftPromtoes;
	public double mCouponDisAmount;
	public double mDisAmount;
	public double mFeeAmount;
	public double mGiftDisAmount;
	public double mGradeDisAmount;
	public double mOrderAmount;
	public String mOrderTime;
	public double mProductDisAmount;
	public double mPromotionDisAmount;
	public double mRealAmount;
	public double mSumAmount;
	public double mTotalAmount;
	public JSONArray mCartItems;
}
