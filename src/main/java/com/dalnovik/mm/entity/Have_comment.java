/*
 * Plain order-line record. Its prices are float, while mToalAmt is an int, so that field cannot
 * hold any fractional total.
 */
package com.dalnovik.mm.entity;

public class Have_comment {
	
	public int mClassId;
	public int mItemId;
	public int mSkuId;
	public int mOrderSubId;
	public int mOrderCode;
	public int mSpuId;
	public int mQty;
	public int mIsCanReview;
	public float mPrice;
	public float mRealPrice;
	public int mToalAmt;
	public String mCreateTime;
	public String mPicUrl;
	public String mPlanSendDate;
	public String mTitle;
	public String mCusCode;
	
	
	 
}
