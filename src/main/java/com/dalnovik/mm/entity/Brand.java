/*
 * Plain brand record of public fields. ProductData keeps lists of these in SubBrandData.
 */
package com.dalnovik.mm.entity;

public class Brand
{
	public int mBrandCode;
	public String mBrandName;
	public int mBrandType;
	public String mCountry;
	public String mEnBrandName;
	public int mIsStop;
	public String mLogo;
	public String mSalus;
}
