/*
 * Backs the roll-call grid with one cell per student, showing a name, a photo loaded through
 * Universal Image Loader, and a checkbox image for the present state. Selection is held by row
 * position in a map together with a running count, selectNum; setSelect and selectAll are the only
 * methods that change either of them. The activity reads the count for its counters and calls
 * getSelectionArgs to serialise every row's choice for upload.
 */
package com.galdeto.jiaoshi.xsdd;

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

public class XSDDMainAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Row position to checked state; a position with no entry counts as unchecked.
	 */
	private Map<Integer, Boolean> selection;
	/**
	 * Running count of checked rows, kept in step by each setSelect call instead of being
	 * recounted.
	 */
	private int selectNum = 0;
	private boolean status = true;
	
	@SuppressLint("UseSparseArrays")
	public XSDDMainAdapter(Context context){
		this.mContext = context;
		
		selection= new HashMap<Integer, Boolean>();
		
		// Photos are cached on disk only, the view is cleared before each load, ic_empty shows for
		// an empty URI, and bitmaps use RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler()).build();
	}
	
	/**
	 * Every row needs a non-null "flag", or equals throws; each row with flag "1" is toggled, so
	 * three flagged rows on an empty selection give a count of 3.
	 */
	public  void bindData(List<Map<String, String>> list){//xsid, xsname, img, flag	
		this.mList = list;
		for(int i=0; i<mList.size();i++)
			if(mList.get(i).get("flag").equals("1")) setSelect(i);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	public void setSelect(int i){
		// Flips row i, and the following line reads the new state to move the count, e.g. checked
		// to unchecked takes 5 to 4.
		selection.put(i, !getSelectionStatus(i));
		if(getSelectionStatus(i)) selectNum++; else selectNum--;
	}
	
	/**
	 * Sets one row but overwrites the count with the full size or zero; selectAll applies the same
	 * value to every row, so the final count matches.
	 */
	private void setSelect(int i, boolean b) {
		selection.put(i, b);
		if(b) selectNum = mList.size(); else selectNum = 0;
	}

	public boolean getSelectionStatus(int i){
		return selection.get(i) == null ? false:selection.get(i);
	}
	
	public int getSelectionNum(){
		return selectNum;
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_xsdd_main_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.ivIcon = (ImageView)convertView.findViewById(R.id.ivTuBiao);
			mHolder.ivSelect = (ImageView)convertView.findViewById(R.id.ivDianDao);
			mHolder.tvName = (TextView)convertView.findViewById(R.id.tvMingCheng);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		mHolder.tvName.setText(getItem(position).get("xsname"));

		// The icon's tag records the URL last requested for this view, so a recycled cell showing
		// the same photo is not loaded again; "img" must be non-null.
		if(!getItem(position).get("img").equals(mHolder.ivIcon.getTag())){
			imageLoader.displayImage(getItem(position).get("img"),mHolder.ivIcon, options);
			mHolder.ivIcon.setTag(getItem(position).get("img"));
		}
		
		// The background is set in both branches because a recycled cell still carries the
		// previous row's checkbox image.
		if(getSelectionStatus(position)){
			mHolder.ivSelect.setBackgroundResource(R.drawable.checkbox_selected);
		}else{
			mHolder.ivSelect.setBackgroundResource(R.drawable.checkbox_up);
		}
		
		return convertView;
	}

	/**
	 * status starts true, so the first call checks all rows and the next unchecks them,
	 * alternating no matter what single toggles happen in between.
	 */
	public void selectAll() {
		for(int i = 0; i<mList.size(); i++){
			setSelect(i, status);
		}
		status = !status;
	}
	
	static class ViewHolder{
		TextView tvName;
		ImageView ivIcon;
		ImageView ivSelect;
	}

	/**
	 * Each row adds xsid, "$", 1 or 0, then "$￥"; rows A checked and B unchecked give
	 * "A$1$￥B$0$￥", and an empty list gives "".
	 */
	public String getSelectionArgs() {
		String string = "";
		for(int i = 0; i<mList.size(); i++){
			string += mList.get(i).get("xsid")+"$";
			string += (getSelectionStatus(i)?"1":"0")+"$￥";
		}
		return string;
	}
	
}
