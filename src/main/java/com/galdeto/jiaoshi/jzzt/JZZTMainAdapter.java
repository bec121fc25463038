/*
 * Adapts the list of row maps bound by JZZTMainActivity into list rows showing content, date,
 * student name, read status, an optional reply and a student avatar. bindData stores the list that
 * getCount, getItem and getView read, so it must be called before the list view queries the
 * adapter. Rows are recycled, with their child views cached in a ViewHolder kept in the row's tag.
 * Avatars load through the shared ImageLoader using the options built in the constructor.
 */
package com.galdeto.jiaoshi.jzzt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class JZZTMainAdapter extends BaseAdapter {
	private List<Map<String, String>> mList;
	private Context mContext;

	public JZZTMainAdapter(Context context) {
		mContext = context;
		// Avatars are cached on disk but not in memory. An empty URI shows ic_empty and a failed
		// load shows ic_error. Images are downsampled by an integer factor and decoded as RGB_565,
		// which takes 2 bytes per pixel. The Handler belongs to the thread that creates the
		// adapter.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	@SuppressLint("UseSparseArrays")
	public void bindData(List<Map<String, String>> list) {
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
		// The position doubles as the id, because rows carry no separate numeric id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once. A recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_jzzt_main_item, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvNeiRong);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvShiJian);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvXingMing);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvYiDu);
			holder.tvMemo = (TextView) convertView.findViewById(R.id.tvHuiFu);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivTouXiang);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			holder.llReply = (LinearLayout) convertView.findViewById(R.id.llReply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvContent.setText(getItem(position).get("content"));
		holder.tvDate.setText(getItem(position).get("date"));
		holder.tvName.setText(getItem(position).get("xsname"));
		// Only the exact text "未读" shows in red. Any other value, for example "已读" or "", shows
		// the blue "已读" label.
		holder.tvStatus.setText(getItem(position).get("isread").equals("未读") ? Html
				.fromHtml("<font color=red>未读</font>") : Html
				.fromHtml("<font color=\"#0066CC\">已读</font>"));
		// the reply section is shown only when a memo exists
		if (getItem(position).get("memo").equals("")) {
			// Both branches set visibility explicitly, because a recycled row keeps the state of
			// the row it showed before. Without the else branch, a hidden reply section would stay
			// hidden on a row that has a memo.
			holder.line.setVisibility(View.GONE);
			holder.llReply.setVisibility(View.GONE);
		}else{
			holder.tvMemo.setText(getItem(position).get("memo"));
			holder.line.setVisibility(View.VISIBLE);
			holder.llReply.setVisibility(View.VISIBLE);
		}
		// Called on every bind so that a recycled ImageView switches to this row's avatar instead
		// of keeping the previous one.
		imageLoader.displayImage(getItem(position).get("xsimage"),
				holder.ivIcon, options);
		return convertView;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Holds the child views looked up once per inflated row, so rebinding a recycled row needs no
	 * further findViewById calls.
	 */
	static class ViewHolder {
		TextView tvContent;
		TextView tvDate;
		TextView tvName;
		TextView tvStatus;
		TextView tvMemo;
		ImageView ivIcon;
		LinearLayout llReply;
		ImageView line;
	}
}
