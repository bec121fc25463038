package com.galdeto.jiaoshi.sz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galdeto.jiaoshi.BaseActivity;

import tech.fentalix.teacher.R;

/** Settings: change password, about us and help. */
public class SZMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sz_main);
		setTitle("设置");
		setView();
	}

	@Override
	public void setView() {
		findViewById(R.id.tvXGMM).setOnClickListener(this);
		findViewById(R.id.tvGYWM).setOnClickListener(this);
		findViewById(R.id.tvBangZhu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvXGMM:
			startActivity(new Intent(this, PWDChangeActivity.class));
			break;
		case R.id.tvGYWM:
			startActivity(new Intent(this, DesprictionActivity.class));
			break;
		case R.id.tvBangZhu:
			startActivity(new Intent(this, ViewPagerActivity.class));
			break;
		}
	}
}
