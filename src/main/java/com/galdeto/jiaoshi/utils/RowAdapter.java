package com.galdeto.jiaoshi.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

/**
 * Rows of the server's lists. Each row shows the values under the given keys, in order, as its
 * title, text and date; a null key leaves that line out.
 */
public class RowAdapter extends BaseAdapter {
	private static final int[] LINES = { R.id.tvBiaoTi, R.id.tvNeiRong, R.id.tvShiJian };
	protected Context mContext;
	private List<Map<String, String>> mList;
	private final String[] keys;

	public RowAdapter(Context context, String... keys) {
		mContext = context;
		this.keys = keys;
	}

	public void bindData(List<Map<String, String>> list) {
		mList = list;
	}

	public void addData(Map<String, String> row) {
		mList.add(row);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_text, parent, false);
		}
		for (int i = 0; i < LINES.length; i++) {
			TextView line = (TextView) convertView.findViewById(LINES[i]);
			String key = i < keys.length ? keys[i] : null;
			line.setVisibility(key == null ? View.GONE : View.VISIBLE);
			line.setText(key == null ? null : getItem(position).get(key));
		}
		return convertView;
	}
}
