/*
 * Shows album category rows for a student and, on a tap, opens a follow-up screen with the
 * intent's xsid, a numeric category flag and a title. The "isSC" extra, which defaults to true,
 * decides the target. When it is true, the album list screens open. When it is false,
 * PublishedActivity opens with fixed upload extras, and the fourth row and its divider are hidden.
 */
package com.galdeto.jiaoshi.czda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.picupload.PublishedActivity;

import tech.fentalix.teacher.R;

public class CZDANextActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rel_00,rel_01,rel_02,rel_03;
	/**
	 * Read in onCreate before setView, because setView hides rows based on it. onClick reads it
	 * again to choose the target screen.
	 */
	private boolean isSingleChoose;
	private ImageView line;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next_1_main);
		setTitle("选择相册");
		
		isSingleChoose=getIntent().getBooleanExtra("isSC", true);
		setView();
	}

	@Override
	public void setView() {
		rel_00 = (RelativeLayout)findViewById(R.id.rl_00);
		rel_01 = (RelativeLayout)findViewById(R.id.rl_01);
		rel_02 = (RelativeLayout)findViewById(R.id.rl_02);
		rel_03 = (RelativeLayout)findViewById(R.id.rl_03);
		
		rel_00.setOnClickListener(this);
		rel_01.setOnClickListener(this);
		rel_02.setOnClickListener(this);
		rel_03.setOnClickListener(this);
		
		line = (ImageView)findViewById(R.id.line);
		if(!isSingleChoose){
			rel_03.setVisibility(View.GONE);	
			line.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Stays -1 when the tapped view is none of the four rows, so the final check starts
		// nothing for other clicks that reach this method.
		int flag = -1;
		String title="title";
		Intent intent=new Intent(this,CZDAListActivity.class);
		switch (v.getId()){
			case R.id.rl_00://精彩的瞬间
				flag=3;
				title="精彩的瞬间";
				break;
			case R.id.rl_01://得意的作品
				flag=7;
				title="得意的作品";
				break;
			case R.id.rl_02://我们的一家
				flag=1;
				title="我们的一家";
				break;
			case R.id.rl_03://童言无忌
				flag=4;
				title="童言无忌";
				// The text album has its own list screen. It is reachable only when isSingleChoose
				// is true, because the row is hidden otherwise.
				intent=new Intent(this,CZDATextListActivity.class);
				break;
		}
		if(flag!=-1){
			// Example: with isSC false, tapping rl_01 opens PublishedActivity with flag 7, title
			// 得意的作品, type 1 and starflag "4". With isSC true, it opens CZDAListActivity with only
			// xsid, flag and title.
			if(isSingleChoose)
				startActivity(intent.putExtra("xsid", getIntent().getStringExtra("xsid")).putExtra("flag", flag).putExtra("title", title));
			else
				startActivity(new Intent(this,PublishedActivity.class).putExtra("xsid", getIntent().getStringExtra("xsid")).putExtra("flag", flag).putExtra("title", title)
					.putExtra("type", 1).putExtra("imagePath", "").putExtra("path", "").putExtra("starflag", "4").putExtra("classid", " "));
		}
		
	}
}
