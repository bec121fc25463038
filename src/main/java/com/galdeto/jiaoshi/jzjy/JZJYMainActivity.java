/*
 * Fetches a list of parent suggestions from the server and shows it in a list view. onCreate
 * builds the request URL from the "jsid" value saved in the "info" preferences, shows the progress
 * bar and starts a background thread. That thread puts the response text into a Message bundle
 * under "jsonStr" and sends it to the handler. The handler parses the response, puts the rows in
 * key order and binds them to the adapter. setView must run before the progress bar or list is
 * touched, because it assigns those fields.
 */
package com.galdeto.jiaoshi.jzjy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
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

public class JZJYMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jzjy_main);
		setTitle("家长建议");
		// Must come before progress.setVisibility below, which would otherwise act on a null
		// field.
		setView();
		mAdapter = new JZJYMainAdapter(this);
		// operid is the teacher's "jsid" from preferences, or an empty string when none has been
		// saved.
		url = URLTool.parse("tec_7.aspx", new String[] { "jkflag", "1" },
				new String[] {
						"operid",
						getSharedPreferences("info", Context.MODE_PRIVATE)
								.getString("jsid", "") });
		System.out.println(url);
		progress.setVisibility(View.VISIBLE);
		// The fetch runs off the main thread and passes its result back through handler, whose
		// no-argument constructor bound it to the main looper when the activity was created.
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// A null response is stored as null, so the handler reads null back and shows the
				// failure toast.
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	private JZJYMainAdapter mAdapter;
	private ListView mListView;
	private ProgressBar progress;
	private String url = "";
	/**
	 * Runs on the main thread, so it can touch views. It clears the progress bar in both branches,
	 * so a failed load still stops the spinner.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				CommonJSONParser jp = new CommonJSONParser();
				Map<String, Object> map = jp.parse(jsonStr);
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) map
						.get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// entries are listed in the order of their sorted keys
				Object[] key_arr = data.keySet().toArray();
				// Keys sort by number: "2" sorts before "10".
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				// Setting the adapter again on each load lets the list pick up the newly bound
				// rows.
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		};
	};
}
