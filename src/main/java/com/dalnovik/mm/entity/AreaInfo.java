/*
 * Plain area record: int fields mId, mPid, mAreaLevel and mSort beside a String mName, with no
 * logic.
 */
package com.dalnovik.mm.entity;

public class AreaInfo {
	
	public int mAreaLevel;
	public int mId;
	public String mName;
	public int mPid;
	public int mSort;
	
}
