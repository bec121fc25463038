package com.galdeto.jiaoshi.xygg;

import android.content.Context;

import com.galdeto.jiaoshi.utils.RowAdapter;

/** The school's notices: title and date. */
public class XYGGMainAdapter extends RowAdapter {
	public XYGGMainAdapter(Context context) {
		super(context, "title", null, "date");
	}
}
