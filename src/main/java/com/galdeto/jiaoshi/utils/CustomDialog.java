package com.galdeto.jiaoshi.utils;

import android.app.Dialog;
import android.content.Context;

/** A dialog showing the given layout, width and height in dp. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		getWindow().setLayout((int) (width * density), (int) (height * density));
	}
}
