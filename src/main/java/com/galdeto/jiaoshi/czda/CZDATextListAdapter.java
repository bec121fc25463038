package com.galdeto.jiaoshi.czda;

import android.content.Context;

import com.galdeto.jiaoshi.utils.RowAdapter;

/** The texts of the text album, with their dates. */
public class CZDATextListAdapter extends RowAdapter {
	public CZDATextListAdapter(Context context) {
		super(context, null, "content", "date");
	}
}
