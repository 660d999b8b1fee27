/*
 * Plain order record. mOrderCode is an int here but a String in MyOrder.
 */
package com.dalnovik.mm.entity;

public class OrderOpt {
	
	public int mId;
	
	public int mOrderCode;
	
	public int mCusCode;
	
	public int mIsWebShow;
	
	public String mProc_Desc;
	
	public String mCreateTime;
	
	
}
