package com.galdeto.jiaoshi.jsxt;

import android.content.Context;

import com.galdeto.jiaoshi.utils.RowAdapter;

/** The pick-ups of the class: the child, who came for it and when. */
public class JSXTAdapter extends RowAdapter {
	public JSXTAdapter(Context context, String classid) {
		super(context, "xsname", "jzname", "time");
	}
}
