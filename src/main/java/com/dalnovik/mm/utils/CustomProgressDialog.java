/*
 * The loading dialog can only be built through createDialog. It uses the CustomProgressDialog
 * style, shows custom_progress_dialog and records the given activity as its owner.
 */
package com.dalnovik.mm.utils;

import android.app.Activity;
import android.app.Dialog;

import com.dalnovik.mm.R;

/**
 * 加载中的转圈对话框
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Activity activity) {
		super(activity, R.style.CustomProgressDialog);
		setOwnerActivity(activity);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Activity activity) {
		return new CustomProgressDialog(activity);
	}
}
