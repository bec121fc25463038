/*
 * Loads the list of class entries for the id saved as "jsid" once per creation, and shows them
 * with the saved class first. onCreate starts a worker thread that fetches the raw JSON and hands
 * it to the handler in a Bundle. The handler runs on the UI thread and either reports a failure or
 * no data, or parses, sorts and binds the rows. Tapping a row opens JYGYNextActivity with that
 * row's map and clears its red count.
 */
package com.galdeto.jiaoshi.jygy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class JYGYMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private ProgressBar progress;
	
	private String url;
	
	private JYGYMainAdapter mAdapter;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// A null string is treated as a failed request.
			String jsonStr = msg.getData().getString("jsonStr");
			
			if (jsonStr==null){
				
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				
			}else if (jsonStr.contains("{}")){
				
				// Any response containing "{}" anywhere is reported as having no data, even if
				// other entries are present.
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				
			}else{
				
				CommonJSONParser cp = new CommonJSONParser();
				Map<String, Object> map=cp.parse(jsonStr);
				
				Map<String,Map<String,String>> data = (Map<String, Map<String, String>>) map.get("List");
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				
				// Order the entries by their keys
				Object[] key_arr = data.keySet().toArray();
	            // Keys sort by number: "2" comes before "10".
	            Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
	            // For keys "12", "3" and "1", the rows are added in the order 1, 3, 12.
	            for (Object key : key_arr) {
	            	list.add(data.get(key));
	            }
				
				// The adapter moves the row whose classid matches the saved one to the top of this
				// list.
				mAdapter.bindData(list,getSharedPreferences("info", MODE_PRIVATE).getString("classid", ""));
				
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			// Hidden after every branch, including failures.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jygy_main);
		setTitle("家园共育");
		
		setView();
		
		url = URLTool.parse("stu_3.aspx", new String[]{"xjflag","2"},new String[]{"xjid",getSharedPreferences("info", MODE_PRIVATE).getString("jsid","")});
		System.out.println(url);
		
		mAdapter = new JYGYMainAdapter(this);
		
		progress.setVisibility(View.VISIBLE);
		
		// The fetch runs off the main thread; only the handler touches the views, after the
		// message arrives.
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar)findViewById(R.id.progress);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String,String> data = (Map<String, String>) parent.getItemAtPosition(position);
		startActivity(new Intent(this,JYGYNextActivity.class).putExtra("data", (Serializable)data));
		// Runs after startActivity; the row's map is changed in place, so the badge hides on the
		// next redraw.
		mAdapter.removeItemRedflag(position);
		mAdapter.notifyDataSetChanged();
	}	
}
