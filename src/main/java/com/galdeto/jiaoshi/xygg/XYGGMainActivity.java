/*
 * Lists school notices fetched from the server and opens a detail screen for the tapped one.
 * onCreate starts a worker thread that fetches the list and posts the raw string to the handler.
 * The handler parses it on the main thread, orders the rows by key and binds them to the adapter.
 * A tap passes that row's map to XYGGNextActivity as the extra "data".
 */
package com.galdeto.jiaoshi.xygg;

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

@SuppressLint("HandlerLeak")
public class XYGGMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Filled in onCreate before the worker thread starts and reads it.
	 */
	private String url = "";
	private ProgressBar progress;
	private ListView mListView;
	private XYGGMainAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xygg_main);
		setTitle("校园公告");
		setView();
		
		mAdapter = new XYGGMainAdapter(this);
		
		// The query carries jkflag=1 and operid from the "jsid" entry of the "info" preferences,
		// empty if that entry is absent.
		url = URLTool.parse("tec_8.aspx", new String[] { "jkflag", "1" }, new String[] {"operid",getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "") });
		
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				// No what is set, because this handler has only the one list-loading path.
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			String jsonStr = msg.getData().getString("jsonStr");
			// On a null response only a toast appears and the list is never bound.
			if(jsonStr == null){
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}else{
				CommonJSONParser jsonParser = new CommonJSONParser();
				// "List" maps each row key to one notice's field map.
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) jsonParser.parse(jsonStr).get("List");
				
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					
					Object[] key_arr = data.keySet().toArray();
			        // Keys sort by number, so "2" precedes "10"; notices are shown in that order.
			        Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
			        for (Object key : key_arr) {
			            list.add(data.get(key));
			        }

					mAdapter.bindData(list);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				
			}
			
			// Runs after both branches, so the spinner shown in onCreate is always hidden.
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void setView() {
		mListView = (ListView)findViewById(R.id.mListView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar)findViewById(R.id.progress);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item at a position is the row map the adapter was bound with.
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		
		// The cast lets putExtra take the row map as a Serializable; it throws ClassCastException
		// if the map's class does not implement Serializable.
		startActivity(new Intent(this, XYGGNextActivity.class).putExtra("data", (Serializable)data));
	}

}
