/*
 * Plain record pairing the int codes mBank, mProvince and mCity with String fields such as
 * mBankNum and mName. It has no logic.
 */
package com.dalnovik.mm.entity;

public class BankMsg {
	
	public int mBank;
	
	public int mCity;
	
	public String mBankExt;
	
	public String mBankNum;
	
	public int mProvince;
	
	public int mId;
	
	public String mCreateTime;
	
	public int mCusCode;
	
	public String mName;
	
	
}
