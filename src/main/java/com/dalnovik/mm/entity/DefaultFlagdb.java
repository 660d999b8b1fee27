/*
 * Plain item record. Its field names are lower case and its prices are float, unlike the
 * m-prefixed double prices in CartItem.
 */
package com.dalnovik.mm.entity;

public class DefaultFlagdb {
	
	public int shopid;
	
	public int classid;
	
	public int itemid;
	
	public String title;
	
	public String name;
	
	public String picurl;
	
	public float price;
	
	public float marketprice;
	
	
	
}
