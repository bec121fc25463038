package com.galdeto.jiaoshi.czda;

import android.content.Context;

import com.galdeto.jiaoshi.utils.RowAdapter;

/** An album's dates. */
public class CZDAListAdapter extends RowAdapter {
	public CZDAListAdapter(Context context) {
		super(context, "date");
	}
}
