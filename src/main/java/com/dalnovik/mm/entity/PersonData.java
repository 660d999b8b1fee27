/*
 * Plain record whose seven fields, including CusGradeId and CusCode, are all Strings without the m
 * prefix.
 */
package com.dalnovik.mm.entity;

public class PersonData
{
	public String CusGradeId;
	public String CusName;
	public String DesCusCode;
	public String LoginTime;
	public String Email;
	public String Mobile;
	public String CusCode;
}
