/*
 * Lets the teacher pick one or more students from a grid, then passes the chosen ids to
 * CZDANextActivity along with whether only one was chosen. The student list comes from tec_1.aspx;
 * a background thread fetches it on every resume and the handler binds it. Selection state lives
 * in the adapter. Taps toggle one student and the select-all button flips every row. The submit
 * button reads the comma-terminated id string back out of the adapter.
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
import android.widget.GridView;
import android.widget.ProgressBar;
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

public class CZDAMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private ProgressBar progress;
	private String url;
	private CZDAMainAdapter mAdapter;
	private Button btnSubmit;
	private Button btnSelectAll;
	private boolean isSingleChoose;// 是单选还是多选
	/**
	 * Name of the most recently tapped student, whether that tap selected or cleared it; it is
	 * sent on no matter how many students are selected.
	 */
	private String  xsName;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_main);
		setTitle("选择学生");
		setView();
		mAdapter = new CZDAMainAdapter(this);
		
		SharedPreferences sp = getSharedPreferences("info",Context.MODE_PRIVATE);
		// Only the teacher id is sent; an unset jsid becomes an empty value.
		url = URLTool.parse("tec_1.aspx",new String[][]{{"operid", sp.getString("jsid", "")}});
		progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new Thread(){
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
	public void setView(){
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnQueDing);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toNextActivity();
			}
		});
		btnSelectAll = (Button) findViewById(R.id.btnQuanXuan);
		// Stays disabled until the first reply is handled, so select-all cannot run before any
		// rows exist.
		btnSelectAll.setEnabled(false);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.selectAll();
				mAdapter.notifyDataSetChanged();
			}
		});
	    progress = (ProgressBar) findViewById(R.id.progress);
	}
	protected void toNextActivity() {

		// Comma-terminated ids in list order, such as "12,34,"; empty when nothing is selected.
		String xsid = mAdapter.getSelectionArgs();
		System.out.println(xsid);
		if(!xsid.equals("")){
			// With exactly one id, the only comma is the last character: "12," has indexOf 2 and
			// length-1 2, so the comma is stripped to give "12". For "12,34," indexOf is 2 but
			// length-1 is 5, so it counts as multiple and keeps its trailing comma.
			if(xsid.indexOf(",") == xsid.length()-1){
				isSingleChoose = true;
				xsid = xsid.substring(0, xsid.length()-1);
			}else{
				isSingleChoose = false;
			}
	         startActivity(new Intent(this, CZDANextActivity.class)
	         .putExtra("xsid", xsid).putExtra("isSC", isSingleChoose)
	         .putExtra("xsName", xsName));
		}else{
			Toast.makeText(getApplicationContext(), "您还没有选择学生呢", Toast.LENGTH_SHORT).show();
		}
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Hidden both here and after parsing, so it goes away whichever branch runs.
			progress.setVisibility(View.GONE);
			String jsonStr = msg.getData().getString("jsonStr");
			if(jsonStr == null){
				Toast.makeText(getApplicationContext(), "网络访问失败",Toast.LENGTH_SHORT).show();
			}else{
				//解析
				CommonJSONParser parser = new CommonJSONParser();
				Map<String,Map<String,String>> aMap = (Map) parser.parse(jsonStr).get("List");
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				Object[] key_arr = aMap.keySet().toArray(); 
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) 
				{
					list.add(aMap.get(key));
				}
				mAdapter.bindData(list);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
			// Enabled after any reply, including a failed one.
			btnSelectAll.setEnabled(true);
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped position in the adapter, which also steps its selected count.
		mAdapter.setSelect(position);
		xsName = mAdapter.getItem(position).get("name");
		mAdapter.notifyDataSetChanged();
	}
}
