/*
 * List form of BackGson. The payload is a JSONArray, and it adds three int fields named for
 * paging.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;

public class BackGsons {
	
	public String code;
	public String msg;
	public String other;
	public int pagecount;
	public int pagesize;
	public int recordcount;
	public JSONArray data;
	public boolean success;
	
}
