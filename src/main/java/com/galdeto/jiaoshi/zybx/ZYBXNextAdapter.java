package com.galdeto.jiaoshi.zybx;

import android.content.Context;

import com.galdeto.jiaoshi.utils.RowAdapter;

/** One student's past forms: the date and the teacher's words (jy). */
public class ZYBXNextAdapter extends RowAdapter {
	public ZYBXNextAdapter(Context context) {
		super(context, "date", "jy");
	}
}
