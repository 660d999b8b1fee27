/*
 * Plain record whose price and quantity are Strings, so callers must parse them before any
 * arithmetic.
 */
package com.dalnovik.mm.entity;

public class InsideOrder {
	
	public String mTitle;
	
	public String mPrice;
	
	public String mQty;
	
	public String mPicUrl;
}
