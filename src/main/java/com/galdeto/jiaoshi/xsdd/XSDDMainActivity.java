/*
 * Shows a grid of students for roll call, loads the list from the server on a worker thread, and
 * lets the user tick students one by one or all at once before submitting. The initial load and
 * the submit each post a Message to the one handler, with the response string in a Bundle under
 * "jsonStr". msg.what tells the two apart: 1 is a submit result, and anything else is the list
 * load. The adapter owns the selection state, and changeNumStatus turns its count into three
 * counters whose total is size.
 */
package com.galdeto.jiaoshi.xsdd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

@SuppressLint("HandlerLeak")
public class XSDDMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Address for the list load; the worker thread started in onCreate reads it, so it is assigned
	 * before start().
	 */
	private String url;
	private ProgressBar progress;
	private GridView mGridView;
	/**
	 * Number of rows in the last loaded list; stays 0 until the handler fills it, so counters
	 * before that show zeros.
	 */
	private int size = 0;
	private Button btnSubmit,btnSelectAll;
	private XSDDMainAdapter mAdapter;
	private TextView tvYingDao,tvYiDao,tvWeiDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsdd_main);
		setTitle("学生点到");
		setView();
		
		// Created before the load thread starts, so the handler always finds an adapter to bind
		// into.
		mAdapter = new XSDDMainAdapter(this);
		
		// Query carries jkflag=1 and operid taken from the "jsid" entry of the "info" preferences,
		// or an empty string if it is absent.
		url = URLTool.parse("tec_5.aspx", new String[] { "jkflag", "1" }, new String[] {"operid",getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "") });
		
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				// what stays 0 here, which sends the handler down the list-loading branch; the
				// handler was created with the activity, so its work runs on the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			
			String jsonStr = msg.getData().getString("jsonStr");
			// A null string counts as a failed request: only a toast is shown and the grid is left
			// as it was.
			if(jsonStr == null){
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}else{
				CommonJSONParser jsonParser = new CommonJSONParser();
				@SuppressWarnings("unchecked")
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) jsonParser.parse(jsonStr).get("List");
				
				// Only upload's thread sets what to 1, so this branch reports the save and closes
				// the screen.
				if(msg.what == 1){
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					
					size = data.size();
					Object[] key_arr = data.keySet().toArray();
			        // Keys sort by number, so "2" comes before "10"; row order follows this
			        // sorted key order.
			        Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
			        for (Object key : key_arr) {
			            list.add(data.get(key));
			        }

					// bindData pre-selects rows whose flag is "1", so the count read next already
					// includes students marked present on the server.
					mAdapter.bindData(list);
					mGridView.setAdapter(mAdapter);
					// With 30 rows and 25 flagged, the counters read present 25, absent 5 and
					// expected 30.
					changeNumStatus(mAdapter.getSelectionNum());
					mAdapter.notifyDataSetChanged();
				}
			}
			
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void setView() {
		mGridView = (GridView)findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		progress = (ProgressBar)findViewById(R.id.progress);
		btnSubmit = (Button)findViewById(R.id.btnQueDing);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		
		btnSelectAll = (Button)findViewById(R.id.btnQuanXuan);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectAll alternates between checking and unchecking every row on successive
				// clicks; the counters are refreshed after it.
				mAdapter.selectAll();
				mAdapter.notifyDataSetChanged();
				changeNumStatus(mAdapter.getSelectionNum());
			}
		});
		
		tvYingDao = (TextView)findViewById(R.id.tvYingDao);
		tvYiDao = (TextView)findViewById(R.id.tvYiDao);
		tvWeiDao = (TextView)findViewById(R.id.tvWeiDao);
	}
	
	/**
	 * Sends the present/absent choice for every row; its reply reaches the handler with what set
	 * to 1.
	 */
	protected void upload() {
		progress.setVisibility(View.VISIBLE);
		final String url = URLTool.parse("tec_5_1.aspx", new String[][] { { "jkflag", "0" } });
		System.out.println(url);
		// The selection string is built here, on the main thread, from the adapter's current
		// state.
		final String str = mAdapter.getSelectionArgs();
		new Thread(){
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.upload(null, url, new String[]{"operid",getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "")}, new String[]{"str",str});
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				// what=1 routes the reply to the save branch, which closes the activity.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles one cell; the adapter moves its count up or down by one.
		mAdapter.setSelect(position);
		changeNumStatus(mAdapter.getSelectionNum());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * i is the checked count; absent is size minus i, e.g. size 30 and i 28 gives 2.
	 */
	protected void changeNumStatus(int i) {
		tvYiDao.setText(i+"");
		tvWeiDao.setText((size-i)+"");
		tvYingDao.setText(size+"");
	}
}
