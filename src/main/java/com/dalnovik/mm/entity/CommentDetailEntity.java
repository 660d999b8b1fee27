/*
 * Carries the same fields as Comment, but mIsCheck is an int and the customer code field is
 * spelled mCuscode. Code copying between the two classes must map these fields by hand.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;

public class CommentDetailEntity
{
	public int mId;
	public int mItemId;
	public int mSpuId;
	public int mStar;
	public int mIsCheck;
	public String mCreateTime;
	public String mCuscode;
	public String mInfo;
	public String mIp;
	public String mProvince;
	public String mReplyContent;
	public String mReplyTime;
	public String mTags;
	public String mTitle;
	public String mUserName;
	public JSONArray mPiclist;
	public JSONArray mTaglist;
}
