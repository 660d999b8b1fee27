/*
 * Plain keyword record with an int mCount and an int mIsFlag. It has no logic.
 */
package com.dalnovik.mm.entity;

public class KeyWord {
	
	public int mId;
	
	public int mCount;
	
	public int mIsFlag;
	
	public String mKeyWord;
	
	
}
