/*
 * Backs the student grid, where each row map supplies a name, a badge count, an avatar URL and an
 * xsid. Selection is kept here as a map from position to Boolean plus a running count. Single
 * toggles or selectAll change it, and getSelectionArgs reads it back as a comma-terminated id
 * string. Avatars load through Universal Image Loader with disk caching only.
 */
package com.galdeto.jiaoshi.czda;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

@SuppressLint("UseSparseArrays")
public class CZDAMainAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Keyed by row position, not by student, and never cleared by bindData, so marks stay on the
	 * same indexes after a reload.
	 */
	private Map<Integer, Boolean> selection;
	private List<Map<String, String>> mList;

	/**
	 * Running number of selected rows; single toggles step it, and selectAll sets it to the list
	 * size or to zero.
	 */
	private int selectNum = 0;
	/**
	 * Direction of the next selectAll: true selects every row, and then it flips.
	 */
	private boolean status = true;
	//使用ImageLoader类来加载图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//图片配置
	DisplayImageOptions options;

	public CZDAMainAdapter(Context context) {
		mContext = context;
		selection = new HashMap<Integer, Boolean>();
			//加载图片的配置
		options = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.ic_launcher)	//加载的时候显示的图片
		.showImageForEmptyUri(R.drawable.ic_empty)	//Uri为空时候显示的照片
		.resetViewBeforeLoading(true)	//加载前重置视图
		.cacheInMemory(false) //不在内存里面缓存
		.cacheOnDisk(true) // 在磁盘缓存
		.considerExifParams(true) //考虑Exif参数
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)        
		.displayer(new SimpleBitmapDisplayer())       
		.handler(new Handler()) 
		.build();	
		
	}

	/**
	 * Must run before the adapter is attached, since getCount reads mList without a null check.
	 */
	public void bindData(List<Map<String, String>> list){
		mList = list;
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

	public void setSelect(int position){
		// Flips the stored state, then reads the new value back to step the count up or down.
		selection.put(position, !getSelectionStatus(position));
		if(getSelectionStatus(position)){
			selectNum++;
		}else{
			selectNum--;
		}
	}
	/**
	 * Sets the count outright instead of stepping it, which holds because selectAll calls this for
	 * every position with the same value.
	 */
	private void setSelect(int position, boolean b){
		selection.put(position, b);
		if(b){
			selectNum = mList.size();
		}else{
			selectNum = 0;
		}
	}
	
	public boolean getSelectionStatus(int position){
		// Positions that were never touched count as unselected.
		return selection.get(position) == null ? false : selection.get(position);
	}
	public int getSelectionNum(){
		return selectNum;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_czda_main_item, parent, false);// 为View指定布局
			mHolder = new ViewHolder();
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivTuBiao);
			mHolder.tvred = (TextView) convertView.findViewById(R.id.tvRed);
			mHolder.ivSelect = (ImageView) convertView.findViewById(R.id.ivDianDao);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tvMingCheng);
			convertView.setTag(mHolder);// 为View设置标签
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.tvName.setText(getItem(position).get("name"));
		// The badge shows the num value unless it is "0".
		if (!getItem(position).get("num").equals("0")) {
			mHolder.tvred.setText(getItem(position).get("num"));
			mHolder.tvred.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvred.setVisibility(View.GONE);
		}
		// The tag holds the URL last requested for this ImageView, so a recycled or rebound view
		// reloads only when its row's avatar URL differs.
		if (!getItem(position).get("img").equals(mHolder.ivIcon.getTag())) {
			imageLoader.displayImage(getItem(position).get("img"), mHolder.ivIcon, options);
			mHolder.ivIcon.setTag(getItem(position).get("img"));
		}
		// The checkbox image follows the selection map on every bind, so a recycled view never
		// keeps another row's mark.
		if (getSelectionStatus(position)) {
			mHolder.ivSelect.setBackgroundResource(R.drawable.checkbox_selected);
		} else {
			mHolder.ivSelect.setBackgroundResource(R.drawable.checkbox_up);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIcon;
		ImageView ivSelect;
		TextView tvName;
		TextView tvred;
	}

	/**
	 * Alternates between selecting and clearing every row, regardless of single toggles in
	 * between; for example, after select-all and one tap, the next call clears all rows.
	 */
	public void selectAll() {
		// 数据未加载时没有可选项
		if (mList == null) {
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			setSelect(i, status);
		}
		status = !status;
	}

	public String getSelectionArgs() {
		String args = "";
		// 数据未加载时没有可选项
		if (mList == null) {
			return args;
		}
		// Selected xsids in position order, each followed by a comma; rows 0 and 2 with xsids 5
		// and 9 give "5,9,".
		for (int i = 0; i < mList.size(); i++) {
			args += getSelectionStatus(i) ? getItem(i).get("xsid")
					+ "," : "";
		}
		return args;
	}

}
