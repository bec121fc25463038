/*
 * Lists the text entries of one album category for a student. A long press deletes an entry after
 * confirmation, and a button opens the upload screen. onCreate builds the list URL, and each
 * onResume fetches it on a background thread and posts the JSON to the handler. The handler parses
 * the JSON into adapter rows on the main thread. A deletion runs the delete request and a fresh
 * fetch on one thread and posts both results in a single message.
 */
package com.galdeto.jiaoshi.czda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.galdeto.jiaoshi.utils.BaseDialog;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class CZDATextListActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener {
	private ListView mListView;
	private CZDATextListAdapter mAdapter;

	private String url;
	private ProgressBar progress;
	private Button btnAdd;
	private int flag;
	private BaseDialog s_dialog; // 显示删除
	private String xsid,jsid;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			s_dialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(CZDATextListActivity.this, "删除完成",
						Toast.LENGTH_SHORT).show();
			} else if(msg.what==-1) {
				Toast.makeText(CZDATextListActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();
			}
 
			String jsonStr = msg.getData().getString("jsonStr");
			// A null string means the fetch returned nothing. The old rows stay in place and only
			// a toast is shown.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				// "List" maps keys to row maps. Each row map is handed to the adapter, and
				// onItemLongClick reads its "id".
				Map<String, Map<String, String>> data = (Map) parser.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Keys are sorted so rows keep a stable order. They compare by number, so "2"
				// comes before "10".
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			// The progress bar is shown in onCreate and hidden here whatever the outcome.
			progress.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next_text_main);
		setTitle(getIntent().getStringExtra("title"));
		setView();
		s_dialog = new BaseDialog(this, "项目删除", "正在删除所选项目，请稍候……", false);
		mAdapter = new CZDATextListAdapter(this);
		SharedPreferences sp = this.getSharedPreferences("info", MODE_PRIVATE);
		flag = getIntent().getIntExtra("flag", 0);
		jsid = sp.getString("jsid", "0");
		xsid = getIntent().getStringExtra("xsid");
		// Built here, before onResume runs, so the reload thread always has a URL. A missing
		// stored jsid falls back to "0".
		url = URLTool.parse("stu_1.aspx", new String[] { "operid", jsid },
				new String[] { "jkflag", "1" }, new String[] { "xsid", xsid },
				new String[] { "flag", flag + "" });
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void setView() {
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemLongClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		btnAdd = (Button) findViewById(R.id.btnQueDing);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Passes on the same flag and xsid this list was opened with.
				startActivity(new Intent(CZDATextListActivity.this,CZDATextUploadActivity.class).putExtra("flag", flag).putExtra("xsid", xsid));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume reloads on every return, so entries added on the upload screen
		// appear when it closes.
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String s_id = ((Map<String, String>) parent
				.getItemAtPosition(position)).get("id");
		deleteReply(s_id);
		// Returning true consumes the long press so no ordinary item click follows.
		return true;
	}

	/**
	 * 删除
	 */
	private void deleteReply(String id) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定删除")
				.setMessage("您确定删除该条文字吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						s_dialog.show();
						new Thread() {
							@Override
							public void run() {
								// The delete request carries the entry id with fixed flag "4",
								// modflag "3" and operid "0", regardless of this screen's flag and
								// jsid.
								String s_url = URLTool.URL_ROOT + "stu_1_3.aspx";
								
								String result = NetworkDataLoader.upload(null, s_url,
										new String[] { "artid", id },
										new String[] { "flag", "4" },
										new String[] { "modflag", "3"},
										new String[] { "operid", "0"}
										);
								
								Message msg = new Message();
								// Success depends only on the reply containing 删除成功. A null reply
								// or any other text counts as failure (-1).
								msg.what = result != null && result.contains("删除成功") ? 1 : -1;

								// The list is refetched on this same thread after the delete, so
								// one message carries both the outcome toast and the refreshed
								// rows.
								String jsonString = NetworkDataLoader.getStringResFromUrl(url);
								Bundle bundle = new Bundle();
								bundle.putString("jsonStr", jsonString);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}.start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();// 创建
		alertDialog.show();// 显示
	}
}
