/*
 * Plain picture record with int mId, int mReviewId and a String mPicUrl whose format is not
 * checked.
 */
package com.dalnovik.mm.entity;

public class CommentPicList
{
	public int mId;
	public String mPicUrl;
	public int mReviewId;
}
