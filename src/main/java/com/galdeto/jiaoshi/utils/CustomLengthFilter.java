package com.galdeto.jiaoshi.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Caps the length of the input and tells the listener whenever input is cut. */
public class CustomLengthFilter extends InputFilter.LengthFilter {
	private OnFullListener listener;

	public CustomLengthFilter(int max) {
		super(max);
	}

	public void setOnFullListener(OnFullListener listener) {
		this.listener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
		if (kept != null && listener != null) {
			listener.onFull();
		}
		return kept;
	}

	public interface OnFullListener {
		void onFull();
	}
}
