/*
 * Backs an AdapterView with function entries, each a map holding a "funname" label and a "funid"
 * number, and turns each entry into a row with a label and an icon. getView parses funid to an
 * int, stores it as the icon's tag and in funId, and then setIconImage picks the drawable from
 * funId. A click listener on the icon reads the tag back and starts the activity mapped to that
 * number. bindData must be called before the adapter is attached, because getCount and getItem
 * read mList directly.
 */
package com.galdeto.jiaoshi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.jiaoshi.czda.CZDAMainActivity;
import com.galdeto.jiaoshi.jrsx.JRSXMainActivity;
import com.galdeto.jiaoshi.jsxt.JSXTActivity;
import com.galdeto.jiaoshi.jygy.JYGYMainActivity;
import com.galdeto.jiaoshi.jzjy.JZJYMainActivity;
import com.galdeto.jiaoshi.jzzt.JZZTMainActivity;
import com.galdeto.jiaoshi.sz.SZMainActivity;
import com.galdeto.jiaoshi.xsdd.XSDDMainActivity;
import com.galdeto.jiaoshi.xygg.XYGGMainActivity;
import com.galdeto.jiaoshi.zybx.ZYBXMainActivity;

import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class FuncAdapter extends BaseAdapter{
	private static final String TAG = "FuncAdapter";
	/**
	 * Rows to show; each map needs "funname" for the label and a "funid" string that parses as an
	 * int.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Set by bindRedNumData and read only through getRedNum, by position.
	 */
	private List<Map<String, String>> redNum;
	/**
	 * Set in getView just before setIconImage reads it, so it holds the id of the row bound most
	 * recently.
	 */
	private int funId = 0;
	private Context mContext;
	public FuncAdapter(Context context) {
		mContext = context;
	}
	
	public void bindData(List<Map<String, String>> list){
		mList = list;
	}
	
	public void bindRedNumData(List<Map<String, String>> list){
		redNum = list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Throws if bindRedNumData has not been called or if position is past the end of that list.
	 */
	public Map<String, String> getRedNum(int position){
		return redNum.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the two views only for a new row; a recycled view already carries
		// its ViewHolder in its tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_zjm_main_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tvMingCheng); // 功能名称
			holder.ivIcon = (ImageView) view.findViewById(R.id.ivTuBiao); // 图标
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvName.setText(getItem(position).get("funname"));
		// The id lives on the icon's tag so the click listener reads the value bound last, not one
		// captured when the listener was made; for example, funid "53" becomes 53 here, and a
		// missing or non-numeric funid throws NumberFormatException.
		holder.ivIcon.setTag(Integer.parseInt(getItem(position).get("funid")));
		funId = (Integer) holder.ivIcon.getTag();
		setIconImage(holder);
		
		// Each bind sets a fresh listener, which replaces the one left on a recycled icon.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, holder.ivIcon.getTag()+"");
				// Ids 51 to 60 each start one activity and any other id does nothing; for example,
				// tag 53 starts JRSXMainActivity.
				switch ((Integer) holder.ivIcon.getTag()) {
				case 51:
					mContext.startActivity(new Intent(mContext, CZDAMainActivity.class));
					break;
				case 52:
					mContext.startActivity(new Intent(mContext, JYGYMainActivity.class));
					break;
				case 53:
					mContext.startActivity(new Intent(mContext, JRSXMainActivity.class));
					break;
				case 54:
					mContext.startActivity(new Intent(mContext, ZYBXMainActivity.class));
					break;
				case 55:
					mContext.startActivity(new Intent(mContext, JZJYMainActivity.class));
					break;
				case 56:
					mContext.startActivity(new Intent(mContext, JZZTMainActivity.class));
					break;
				case 57:
					mContext.startActivity(new Intent(mContext, XSDDMainActivity.class));
					break;
				case 58:
					mContext.startActivity(new Intent(mContext, XYGGMainActivity.class));
					break;
				case 59:
					mContext.startActivity(new Intent(mContext, SZMainActivity.class));
					break;
				case 60:
					mContext.startActivity(new Intent(mContext, JSXTActivity.class));
					break;
				}

			}
		});
		return view;
	}
	
	/**
	 * Uses the same 51 to 60 mapping as the click handler; for any other id no image is set, so a
	 * recycled icon keeps whatever it showed before.
	 */
	private void setIconImage(ViewHolder holder) {
		switch (funId) {
		case 51:
			holder.ivIcon.setImageResource(R.drawable.icon_czda);
			break;
		case 52:
			holder.ivIcon.setImageResource(R.drawable.icon_jygy);
			break;
		case 53:
			holder.ivIcon.setImageResource(R.drawable.icon_jrsx);
			break;
		case 54:
			holder.ivIcon.setImageResource(R.drawable.icon_zybx);
			break;
		case 55:
			holder.ivIcon.setImageResource(R.drawable.icon_jzjy);
			break;
		case 56:
			holder.ivIcon.setImageResource(R.drawable.icon_jzzt);
			break;
		case 57:
			holder.ivIcon.setImageResource(R.drawable.icon_xsdd);
			break;
		case 58:
			holder.ivIcon.setImageResource(R.drawable.icon_xygg);
			break;
		case 59:
			holder.ivIcon.setImageResource(R.drawable.icon_sz);
			break;
		case 60:
			holder.ivIcon.setImageResource(R.drawable.icon_jsxt);
			break;
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView tvName;
		ImageView ivIcon;
	}
}
