/*
 * Plain balance log record. mCusCode is a String here, unlike the int mCusCode in Account, and
 * mBal is a double.
 */
package com.dalnovik.mm.entity;

public class BalanceLog {

	public int mBalId;
	
	public int mLogId;
	
	public int mType;
	
	public String mCusCode;
	
	public double mBal;
	
	public String mCreateTime;
	
	public String mRemark;
	
	public String mRelCode;
}
