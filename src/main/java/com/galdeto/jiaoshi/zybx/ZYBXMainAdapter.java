/*
 * Backs the student grid: it holds the bound records and draws each one with its name, photo and a
 * checkbox image. It also tracks which positions are selected. Selection lives in a map keyed by
 * position, apart from the records, and the two setSelect methods keep selectNum alongside it. The
 * activity toggles positions, calls selectAll and finally reads the selection through
 * getSelectionArgs.
 */
package com.galdeto.jiaoshi.zybx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class ZYBXMainAdapter extends BaseAdapter {
	
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private Context mContext;
	/**
	 * Maps a position to its selected flag; a missing entry counts as not selected.
	 */
	private Map<Integer, Boolean> selection;
	/**
	 * Count of selected items: the single toggle raises or lowers it, and selectAll sets it to the
	 * list size or zero.
	 */
	private int selectNum = 0;
	/**
	 * Value the next selectAll applies to every item. It flips after each call, so the first call
	 * selects all and the second clears all, whatever single taps did in between.
	 */
	private boolean status = true;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	
	@SuppressLint("UseSparseArrays")
	public ZYBXMainAdapter(Context context) {
		mContext = context;
		selection = new HashMap<Integer, Boolean>();
		
		// Images are cached on disk only, subsampled and decoded in RGB_565 to save memory. A
		// reused view is cleared before loading, so it does not briefly show the previous item's
		// photo.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
	}

	
	
	public void bindData(List<Map<String, String>> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// The list is empty until bindData runs.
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

	public void setSelect(int position) {
		// Flips the stored flag, then counts up or down according to the new value.
		selection.put(position, !getSelectionStatus(position));
		if (getSelectionStatus(position)) {
			selectNum++;
		} else {
			selectNum--;
		}
	}
	
	private void setSelect(int position, boolean b) {
		selection.put(position, b);
		if (b) {
			// Sets the count outright rather than adding to it, so running this over every
			// position leaves it at the list size or at zero.
			selectNum = mList.size();
		} else {
			selectNum = 0;
		}
		
	}

	public boolean getSelectionStatus(int position) {
		return selection.get(position) == null ? false : selection.get(position);
	}
	public int getSelectionNum() {
		return selectNum;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_zybx_main_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivTuBiao);
			mHolder.ivSelect = (ImageView) convertView.findViewById(R.id.ivDianDao);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvMingCheng);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tvName.setText(getItem(position).get("name"));
		
		// The icon's tag holds the image URL it last requested, so a recycled view already showing
		// the same URL skips a reload.
		if (!getItem(position).get("img").equals(mHolder.ivIcon.getTag())) {
			// 加载图片
			imageLoader.displayImage(getItem(position).get("img"), mHolder.ivIcon, options);
			mHolder.ivIcon.setTag(getItem(position).get("img"));
		}
		
		// The checkbox is drawn from the selection map, so a notifyDataSetChanged after a toggle
		// repaints it.
		if (getSelectionStatus(position)) {
			mHolder.ivSelect.setBackgroundResource(R.drawable.checkbox_selected);
		} else {
			mHolder.ivSelect.setBackgroundResource(R.drawable.checkbox_up);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		ImageView ivSelect;
	}



	public void selectAll() {
		for (int i= 0; i < mList.size(); i++) {
			setSelect(i,status);
		}
		status = !status;
	}



	public String getSelectionArgs() {
		String selectId = "";
		for (int i = 0; i < mList.size(); i++) {
			// Unselected items add nothing, so with no selection the result is the empty string
			// the activity checks for.
			selectId += getSelectionStatus(i) ? getItem(i).get("xsid") + '$' : "";
		}
		return selectId;
	}

}
