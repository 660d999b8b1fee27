/*
 * Plain record of two String fields and two int fields, mShowtype and mSort. It has no logic.
 */
package com.dalnovik.mm.entity;

public class ProDesc {
	
	public String mAttrName;
	
	public String mVid_Name;
	
	public int mShowtype;
	
	public int mSort;
	
}
