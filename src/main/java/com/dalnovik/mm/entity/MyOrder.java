/*
 * Holds one order as public fields with no logic. Its states are separate int flags such as
 * mIsOut, mIsCancel and mIsClose, beside an int mStatus and a String mStatusMsg, and nothing here
 * keeps them consistent. Sub-lines stay raw in mOrderSubList as an org.json JSONArray.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;

public class MyOrder
{
	public String mOrderCode;
	public String mOrderDate;
	public int mIsOut;
	public int mIsReturn;
	public int mIsCheck;
	public int mIsReview;
	public int mIsClose;
	public int mIsCancel;
	public int mIsQuestion;
	public int mIsFinish;
	public int mIsLock;
	public int mStatus;
	public int mShipMent;
	public int mIsAbroad;
	public int mIsRejection;
	/**
	 * mNetAmt is a double, but mSumAmt and mUnPayAmt just below are ints, so those two cannot hold
	 * fractional amounts.
	 */
	public double mNetAmt;
	public int mSumAmt;
	public int mUnPayAmt;
	public String mAreaInfo;
	public String mAddress;
	public String mMobile;
	public String mTelePhone;
	public String mAccepter;
	public int mOrderSource;
	public String mStatusMsg;
	public String mRemark;
	public String mCusCode;
	public String mCheckTime;
	public String mOutTime;
	public String mCloseTime;
	public String mCloser;
	public String mCancelCause;
	public String mCancelor;
	public String mCancelTime;
	public String mLockTime;
	public String mLocker;
	public String mQuestion;
	public String mFinishtime;
	public String mCreator;
	public String mCreateTime;
	public String mTransferName;
	public String mCloseCause;
	public int mCheckCode;
	public int mPayConCode;
	public String mPayTypeCode;
	public String mShipMentName;
	public JSONArray mOrderSubList;
	/**
	 * mLqAmt, mPostage and mDisAmount are ints here, while CartData keeps its amounts as doubles.
	 */
	public int mLqAmt;
	public int mPostage;
	public int mDisAmount;
	public String mOrderIpAddress;
	public String mThirdSource;
	public int mCusGradeId;
	
}
