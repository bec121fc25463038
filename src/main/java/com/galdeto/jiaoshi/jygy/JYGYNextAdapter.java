package com.galdeto.jiaoshi.jygy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galdeto.jiaoshi.utils.RowAdapter;

import tech.fentalix.teacher.R;

/** A class's posts: the title, and the red badge while rednum isn't "0". */
public class JYGYNextAdapter extends RowAdapter {
	public JYGYNextAdapter(Context context) {
		super(context, "title");
	}

	public void removeItemRedflag(int position) {
		getItem(position).put("rednum", "0");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.tvRed).setVisibility("0".equals(getItem(position).get("rednum")) ? View.GONE : View.VISIBLE);
		return view;
	}
}
