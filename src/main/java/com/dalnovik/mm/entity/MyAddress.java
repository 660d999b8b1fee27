/*
 * Holds one address as public fields and implements Serializable, so it can pass through Java
 * serialization. Region codes, phone numbers and mIsSelect are Strings, while mPostCode is an int,
 * so any leading zeros in a postcode are lost.
 */
package com.dalnovik.mm.entity;

import java.io.Serializable;

public class MyAddress implements Serializable{

	public int mId;
	public int mCusCode;
	public int mPostCode;
	public int mIsDefault;
	public String mCreateTime;
	public String mPhone;
	public String mMobile;
	public String mIdCard;
	public String mAddress;
	public String mAccepterName;
	public String mAreaInfo;
	public String mProvinceCode;
	public String mCityCode;
	public String mDistrictCode;
	public String mCountryCode;
	public String mIsSelect;
	
}
