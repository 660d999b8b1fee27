/*
 * Holds one account record as public mutable fields with no methods, so nothing checks or links
 * the values. It implements Serializable, so instances can travel through Java serialization.
 * mAcctBal, mUserBal, mLqAmt and mMinOrderAmt are doubles.
 */
package com.dalnovik.mm.entity;

import java.io.Serializable;

public class Account implements Serializable{
    public int mAcctCode;
    public int mAcctType;
    public int mCanRtnAcct;
    public String mCreateTime;
    public double mAcctBal;
    public int mCusCode;
    public String mEndTime;

    public int mId;
    public int mIsLq;
    public int mIsRtnOlaPay;
    public int mIsStop;
    public int mIsWhole;
    public double mLqAmt;
    public int mLqType;
    public double mMinOrderAmt;
    public int mPayConCode;
    public int mPayProductType;
    public String mPayTypeCode;
    public String mPayTypeName;
    public int mRefundSort;
    public int mSort;
    public String mStartTime;
    public int mStatus;
    public double mUserBal;
}
