package com.galdeto.jiaoshi.jzjy;

import android.content.Context;

import com.galdeto.jiaoshi.utils.RowAdapter;

/** The parents' suggestions: the child, the suggestion and its date. */
public class JZJYMainAdapter extends RowAdapter {
	public JZJYMainAdapter(Context context) {
		super(context, "xsname", "content", "date");
	}
}
