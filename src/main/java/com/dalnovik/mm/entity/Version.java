/*
 * Plain record with String mVersion, mInfo, mAppUrl and mPlatForm and an int mUpType. It has no
 * logic.
 */
package com.dalnovik.mm.entity;

public class Version {

	public int mId;

	public String mVersion;

	public String mInfo;

	public String mAppUrl;

	public String mPlatForm;

	public int mUpType;

}
