/*
 * Result holder whose payload is one org.json JSONObject. Its fields are public and unchecked.
 */
package com.dalnovik.mm.entity;

import org.json.JSONObject;

public class BackGson {
	
	public String code;
	public String msg;
	public String other;
	public JSONObject data;
	public boolean success;
	
}
