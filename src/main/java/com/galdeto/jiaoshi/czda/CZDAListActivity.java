/*
 * Lists one student's entries by date and opens the photo grid for a tapped date. The list URL is
 * fixed in onCreate, but the fetch runs in onResume. As a result the list reloads every time the
 * screen returns to the front, for example after coming back from the publish screen. The
 * background thread hands the JSON to the handler, which orders the rows by key and rebinds the
 * adapter.
 */
package com.galdeto.jiaoshi.czda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.picupload.PublishedActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class CZDAListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private ProgressBar progress;
	private Button btnAdd;
	
	private CZDAListAdapter mAdapter;
	private String url;
	private int flag;
	private String xsid, jsid;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Null means the network read failed; the rows already shown stay in place.
			String jsonStr = msg.getData().getString("jsonStr");
			if(jsonStr == null){
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}else{
				//解析
				CommonJSONParser parser = new CommonJSONParser();
				//中间的Map，定item里面的元素
				Map<String, Map<String,String>> data = (Map) parser.parse(jsonStr).get("List");
				//最里面的Map，定每个item里的元素具体是什么
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				// The List object maps row keys to row maps; only the values are kept, in key
				// order.
				Object[] key_arr = data.keySet().toArray(); 
				// Keys sort by number: "1", "2", "10".
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) 
				{
					list.add(data.get(key));
				}
				
				// Rebinding replaces the list, and setAdapter plus notify redraw every row.
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next_2_main);
		setTitle(getIntent().getStringExtra("title"));	
		setView();
		mAdapter = new CZDAListAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		flag = getIntent().getIntExtra("flag", 0);
		jsid = sp.getString("jsid", "0");
		xsid = getIntent().getStringExtra("xsid");
		// Built once from the teacher id (default "0") and the student id and flag passed by the
		// caller; onResume reuses it on every fetch.
		url = URLTool.parse("stu_1.aspx",
				new String[] { "operid", jsid },
				new String[] { "jkflag", "1" },
				new String[] { "xsid", xsid },
				new String[] { "flag", "" + flag });
		// Shown before the first fetch; the handler hides it after each reply.
		progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setView(){
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		btnAdd = (Button) findViewById(R.id.btnQueDing);
		// The shared title-bar button is turned into an add button on this screen.
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// xsid gets a trailing comma, matching the comma-terminated id format that the
				// student selection adapter produces.
				startActivity(new Intent(CZDAListActivity.this, PublishedActivity.class)
				.putExtra("type", 1)
				.putExtra("flag", flag)
				.putExtra("xsid", xsid + ",")// 发表给谁
				.putExtra("type", 1)
				.putExtra("imagePath", "")//不需要传入图片路径
				.putExtra("path","" )
				.putExtra("starflag", "4")
				.putExtra("classid", " "));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the list each time the activity resumes.
		new Thread(){
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's date, with the same flag, student id and title, identifies the grid to open.
		String date = ((Map<String, String>)parent.getItemAtPosition(position)).get("date");
		startActivity(new Intent(this,CZDAGridActivity.class)
		.putExtra("date", date)
		.putExtra("flag", flag)
		.putExtra("xsid", xsid)
		.putExtra("title", getIntent().getStringExtra("title")));
	}
}
