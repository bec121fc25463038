/*
 * Shows one school notice in full: onCreate sets the layout and title, then setView reads the map
 * passed as the "data" extra and puts its title, date and content into three text views.
 */
package com.galdeto.jiaoshi.xygg;

import android.os.Bundle;
import android.widget.TextView;

import com.galdeto.jiaoshi.BaseActivity;

import java.util.Map;

import tech.fentalix.teacher.R;

/** One notice, whole: the row passed as "data". */
public class XYGGNextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xygg_next);
		setTitle("校园公告");
		// setView has to come after setContentView, because its findViewById lookups need this
		// layout in place.
		setView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setView() {
		Map<String, String> data = (Map<String, String>) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.tvBiaoTi)).setText(data.get("title"));
		((TextView) findViewById(R.id.tvShiJian)).setText(data.get("date"));
		((TextView) findViewById(R.id.tvNeiRong)).setText(data.get("content"));
	}
}
