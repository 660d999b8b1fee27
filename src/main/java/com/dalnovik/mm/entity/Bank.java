/*
 * Plain bank record with public fields. mIsStop is an int, so the class puts no limit on its
 * values.
 */
package com.dalnovik.mm.entity;

public class Bank {
	
	public int mId;
	
	public String mCreateTime;
	
	public String mBankName;
	
	public int mSort;
	
	public int mIsStop;
	
	
}
