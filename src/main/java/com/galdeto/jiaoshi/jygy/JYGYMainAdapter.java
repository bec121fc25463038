/*
 * Adapts a list of string maps to rows with a title, text, two counts, an avatar, five images and
 * a red badge driven by "rednum". bindData keeps the caller's list and moves one class's row to
 * the front. getView fills a recycled ViewHolder from the map at each position and loads images
 * through the shared Universal Image Loader instance. removeItemRedflag edits a row map so the
 * badge disappears once the caller notifies the list.
 */
package com.galdeto.jiaoshi.jygy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class JYGYMainAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until bindData runs, so the adapter must be bound before a list view queries it.
	 */
	private List<Map<String,String>> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public JYGYMainAdapter(Context context) {
		mContext = context;
		
		 // Images go only to the disk cache and are decoded as RGB_565, two bytes per pixel;
		 // missing URLs show ic_empty and failed loads show ic_error.
		 options = new DisplayImageOptions.Builder()
		 
         
         .showImageForEmptyUri(R.drawable.ic_empty)  //image设为空,或photo不存在的时候显示的图片(但是仅在imageview.setimage(null) 且 photo==null 的情况下才能显示....)
         .showImageOnFail(R.drawable.ic_error)
         
         .cacheInMemory(false)
         .cacheOnDisk(true)
         .considerExifParams(true)
         .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .displayer(new SimpleBitmapDisplayer()) // default
         
         .handler(new Handler())
         .build();
	}
	
	/**
	 * 绑定数据
	 * @param list
	 * @param classId
	 */
	public void bindData(List<Map<String,String>> list,String classId) {
		// The caller's list is kept and reordered in place, not copied.
		mList = list;
		
		// If no row matches, pos stays 0 and the order is unchanged.
		int pos = 0;
		for(int i=0;i<list.size();i++){
			// Each row needs a "classid" value for this comparison.
			if(getItem(i).get("classid").equals(classId)){
				pos = i; break;
			}
		}
		
		// Needs a non-empty list: for an empty one, get(0) throws.
		Map<String, String> data = mList.get(pos);
		mList.remove(pos);
		// Rows A, B and C with C matching become C, A, B; the other rows keep their relative
		// order.
		mList.add(0, data);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String,String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when bindData reorders the rows.
		return position;
	}
	
	/**
	 * 移除item的红点
	 * @param position item的位置
	 */
	public void removeItemRedflag(int position) {
		// The map is changed in place; the caller must call notifyDataSetChanged for getView to
		// hide the badge.
		getItem(position).put("rednum", "0");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder;
		
		// Views are looked up once per inflated row and kept in its tag for reuse.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_jygy_main_item, parent, false);
			
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvBanJi);
			mHolder.tvInfo = (TextView) convertView.findViewById(R.id.tvJieShao);
			mHolder.tvNum = (TextView) convertView.findViewById(R.id.redTv);
			mHolder.tvPeopleNum = (TextView) convertView.findViewById(R.id.ztText);
			mHolder.tvReplyNum = (TextView) convertView.findViewById(R.id.htText);
			mHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivTouXiang);
			mHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_01);
			mHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv_02);
			mHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv_03);
			mHolder.iv4 = (ImageView) convertView.findViewById(R.id.iv_04);
			mHolder.iv5 = (ImageView) convertView.findViewById(R.id.iv_05);
			mHolder.ivMyClass = (ImageView) convertView.findViewById(R.id.ivBanJi);
			mHolder.redRl=(RelativeLayout) convertView.findViewById(R.id.redRl);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each call, because a recycled row still shows its previous item.
		mHolder.tvTitle.setText(getItem(position).get("classname"));
		mHolder.tvInfo.setText(getItem(position).get("title"));
		mHolder.tvNum.setText(getItem(position).get("rednum"));
		mHolder.tvPeopleNum.setText(getItem(position).get("peoplecount"));
		mHolder.tvReplyNum.setText(getItem(position).get("replycount"));
		
		imageLoader.displayImage(getItem(position).get("t_img"), mHolder.ivImg, options);
		imageLoader.displayImage(getItem(position).get("img1"), mHolder.iv1, options);
		imageLoader.displayImage(getItem(position).get("img2"), mHolder.iv2, options);
		imageLoader.displayImage(getItem(position).get("img3"), mHolder.iv3, options);
		imageLoader.displayImage(getItem(position).get("img4"), mHolder.iv4, options);
		imageLoader.displayImage(getItem(position).get("img5"), mHolder.iv5, options);
		
		// The badge shows for any rednum other than the exact string "0".
		if (!getItem(position).get("rednum").equals("0")){
			mHolder.redRl.setVisibility(View.VISIBLE);
		}else{
			mHolder.redRl.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView ivImg,iv1,iv2,iv3,iv4,iv5,ivMyClass;
		TextView tvTitle,tvInfo,tvNum,tvPeopleNum,tvReplyNum;
		RelativeLayout redRl;
	}
}
