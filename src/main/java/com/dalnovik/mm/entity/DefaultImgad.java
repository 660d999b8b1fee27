/*
 * Plain record with String mTitle, mImg and mUrl and int mSort and mStatus. It has no logic.
 */
package com.dalnovik.mm.entity;

public class DefaultImgad {
	
	public int mId;
	
	public int mAdId;
	
	public int mSort;
	
	public int mStatus;
	
	public String mTitle;
	
	public String mImg;
	
	public String mUrl;
	
	
}
