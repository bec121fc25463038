package com.galdeto.jiaoshi.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The wait dialog shown while a request runs. */
public class BaseDialog extends ProgressDialog {

	public BaseDialog(Context context) {
		this(context, true);
	}

	public BaseDialog(Context context, boolean cancelable) {
		this(context, null, "请稍候……", cancelable);
	}

	public BaseDialog(Context context, String title, String message, boolean cancelable) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCancelable(cancelable);
	}
}
