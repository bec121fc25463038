package com.galdeto.jiaoshi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import tech.fentalix.teacher.R;

/**
 * A ListView whose one header view is a pull-to-refresh bar: pulling the list down from its top
 * past the threshold and letting go calls the OnRefreshListener.
 */
public class ExtendedListView extends ListView {
	private static final int PULL_DP = 60;
	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean isRefreshable = true;
	private boolean refreshing;
	private float downY = -1;

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		header.setVisibility(GONE);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setIsRefreshable(boolean refreshable) {
		isRefreshable = refreshable;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing && isRefreshable) {
			boolean pulled = downY >= 0 && ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0) {
					header.setVisibility(VISIBLE);
					header.setText(pulled ? R.string.refresh_release : R.string.refresh_pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				if (pulled && refreshListener != null) {
					refreshing = true;
					header.setText(R.string.refresh_running);
					refreshListener.onRefresh();
				} else {
					header.setVisibility(GONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
