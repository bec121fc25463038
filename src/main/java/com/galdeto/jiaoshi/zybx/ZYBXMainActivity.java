/*
 * Shows the teacher's students in a grid with checkboxes and passes the selection on to the next
 * screen. onCreate builds the request URL from the stored "jsid" and fetches the list on a
 * background thread. The result comes back as a Message to handler, which parses and sorts it and
 * binds it to ZYBXMainAdapter. Taps toggle selection in the adapter. The submit button reads the
 * selection back as a '$'-joined id string and opens ZYBXNextActivity for one student or
 * ZYBXUploadActivity for several.
 */
package com.galdeto.jiaoshi.zybx;

import android.annotation.SuppressLint;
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

public class ZYBXMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private GridView mGridView;
	private ZYBXMainAdapter mAdapter;
	private Button btnSelectAll;
	private Button btnSubmit;
	
	private ProgressBar progress;
	
	/**
	 * Name of the most recently tapped grid item, whether that tap selected or cleared it; it is
	 * passed on only when exactly one student is selected.
	 */
	private String xsName;
	
	private String url;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progress.setVisibility(View.GONE);
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser jsonParser = new CommonJSONParser();
				// Only the "List" entry of the parsed response is used: a map whose values are
				// single student records, which the adapter reads through "name", "img" and
				// "xsid".
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) jsonParser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				
				// Sorting the keys gives the grid a fixed order; keys sort by number, so "2"
				// comes before "10".
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				
				mAdapter.bindData(list);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Select-all stays disabled until a list has been bound.
				btnSelectAll.setEnabled(true);
			}
			progress.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zybx_main);
		setTitle("选择学生");
		setView();
		mAdapter = new ZYBXMainAdapter(this);
		
		SharedPreferences spf = getSharedPreferences("info", MODE_PRIVATE);
		// With no stored "jsid" the empty default is used, so the request still goes out with an
		// empty operid.
		String jsid = spf.getString("jsid", "");
		
		url = URLTool.parse(
				"tec_1.aspx",
				new String[] { "flag", "2" },
				new String[] { "jkflag", "1"},
				new String[] { "operid", jsid });
		
		// The spinner is shown before the thread starts; handler hides it on both success and
		// failure.
		progress.setVisibility(View.VISIBLE);
		new Thread() {

			@Override
			public void run() {
				// Network access runs off the main thread; only the Message crosses back to
				// handler.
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
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		
		// The title-bar confirm button serves as submit on this screen.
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
		// Disabled so that selectAll cannot run before the adapter has data.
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
		// Ids of the selected items in grid order, each followed by '$'. For example, students "5"
		// and "9" give "5$9$", and one student "5" gives "5$", which the check below trims to "5".
		String xsid = mAdapter.getSelectionArgs();
		
		System.out.println(xsid);
		
		if (!xsid.equals("")) {
			// A single selected student ends with the only '$': show that student's history
			if (xsid.indexOf('$') == xsid.length() - 1) {
				xsid = xsid.substring(0, xsid.length() - 1);
				startActivity(new Intent(getApplicationContext(), ZYBXNextActivity.class).putExtra("xsid", xsid).putExtra("xsName", xsName));
			} else {
				// With several students, the full '$'-terminated string is passed on unchanged.
				startActivity(new Intent(getApplicationContext(), ZYBXUploadActivity.class).putExtra("xsid", xsid));
			}
		} else {
			Toast.makeText(getApplicationContext(), "您还没有选择学生呢", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each tap toggles that position, and the adapter keeps the selected count in step.
		mAdapter.setSelect(position);
		xsName = mAdapter.getItem(position).get("name");
		mAdapter.notifyDataSetChanged();
	}

	

}
