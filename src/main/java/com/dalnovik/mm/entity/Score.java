/*
 * Plain record with an int mPointsCount, an int mStatus and three String fields. It has no logic.
 */
package com.dalnovik.mm.entity;

public class Score {
	
	public int mId;
	
	public String mPayTypeCode;
	
	public int mPointsCount;
	
	public String mCreateTime;
	
	public String mImg;
	
	public int mStatus;
	
}
