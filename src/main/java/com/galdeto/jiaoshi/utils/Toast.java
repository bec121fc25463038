package com.galdeto.jiaoshi.utils;

import android.content.Context;

public class Toast {
	public static void popupToast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}
}
