package com.galdeto.jiaoshi.czda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdeto.jiaoshi.utils.RowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tech.fentalix.teacher.R;

/** The photos of one date, each shown by its thumbnail (s_img). */
public class CZDAGridAdapter extends RowAdapter {
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
			.cacheOnDisk(true).build();

	public CZDAGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_czda_next_3_item, parent, false);
		}
		ImageLoader.getInstance().displayImage(getItem(position).get("s_img"), (ImageView) convertView, options);
		return convertView;
	}
}
