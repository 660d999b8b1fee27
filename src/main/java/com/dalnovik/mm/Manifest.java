/*
 * Holds permission name constants as compile-time strings, so code can refer to them without
 * retyping the literals.
 */
package com.dalnovik.mm;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.dalnovik.mm.permission.JPUSH_MESSAGE";
		public static final String DELETE_PACKAGES="android.permission.DELETE_PACKAGES";
	}
}
