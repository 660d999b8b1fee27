/*
 * Plain record holding an int mItemId, an int mCusCode and a String mCreateTime. It has no logic.
 */
package com.dalnovik.mm.entity;

public class MyProduct {
	
	
	public int mId;
	
	public int mItemId;
	
	public String mCreateTime;
	
	public int mCusCode;
	
	
}
