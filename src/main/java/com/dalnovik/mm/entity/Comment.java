/*
 * Plain review record. Pictures and tags stay raw as JSONArray values in mPiclist and mTaglist,
 * beside a String mTags. mIsCheck is a String here, while CommentDetailEntity holds it as an int.
 */
package com.dalnovik.mm.entity;

import org.json.JSONArray;

public class Comment
{
	public int mId;
	public int mItemId;
	public int mSpuId;
	public int mStar;
	public JSONArray mPiclist;
	public JSONArray mTaglist;
	public String mCreateTime;
	public String mCusCode;
	public String mInfo;
	public String mIp;
	public String mIsCheck;
	public String mProvince;
	public String mReplyContent;
	public String mReplyTime;
	public String mTags;
	public String mTitle;
	public String mUserName;
}
