package com.galdeto.jiaoshi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tech.fentalix.teacher.R;

/**
 * A module screen: its layout includes the title bar (back button, title, btnQueDing hidden
 * until the screen shows it).
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	public abstract void setView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		findViewById(R.id.btnFanHui).setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		((TextView) findViewById(R.id.tvTitle)).setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFanHui) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
