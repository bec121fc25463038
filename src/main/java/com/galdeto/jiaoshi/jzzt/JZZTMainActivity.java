/*
 * Loads a list of parent messages, lets the teacher tap one to send a reply, and then reloads the
 * list. The initial load and the post-reply reload both send their result to the same handler,
 * which parses and binds the rows. Message.what tells the two apart. The url field set in onCreate
 * is reused for the reload, so onCreate must run before any reply. For a reply, the background
 * thread first sends the reply request and then, only if that returns text, fetches the list
 * again, so the toast and the refreshed rows arrive together.
 */
package com.galdeto.jiaoshi.jzzt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.CustomLengthFilter;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class JZZTMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jzzt_main);
		setTitle("家长嘱托");
		setView();
		mAdapter = new JZZTMainAdapter(this);
		url = URLTool.parse("tec_6.aspx", new String[] { "jkflag", "1" },
				new String[] {
						"operid",
						getSharedPreferences("info", Context.MODE_PRIVATE)
								.getString("jsid", "") });
		System.out.println(url);
		progress.setVisibility(View.VISIBLE);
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
		// The activity is its own item listener: a tap ends in onItemClick, which opens the reply
		// dialog for that row.
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	private JZZTMainAdapter mAdapter;
	private ListView mListView;
	private ProgressBar progress;
	private String url = "";

	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// On the reply path, null means that either the reply call or the reload returned
			// nothing. The success toast is then skipped and the failure toast is shown instead.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				// what == 2 marks a reload after a reply was sent
				if (msg.what == 2) {
					Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT)
							.show();
				}
				CommonJSONParser jp = new CommonJSONParser();
				Map<String, Object> map = jp.parse(jsonStr);
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) map
						.get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		};
	};

	/**
	 * Builds and shows a dialog whose text field is sent as the reply to the item with this id.
	 * Nothing is sent unless the teacher confirms with non-blank text.
	 */
	private void addReply(final String id) {
		final EditText et = new EditText(this);
		// Prefilled default reply that the teacher can edit or send as is.
		et.setText("已记录，请放心");
		// Input is capped at 300, and onFull reports when the cap is hit.
		CustomLengthFilter clf = new CustomLengthFilter(300);
		clf.setOnFullListener(new CustomLengthFilter.OnFullListener() {

			@Override
			public void onFull() {
				Toast.makeText(getApplicationContext(), "内容最多为300个字符",
						Toast.LENGTH_SHORT).show();
			}
		});
		InputFilter[] filters = { clf };
		// setFilters replaces any filters the EditText already had, so this length filter is the
		// only one.
		et.setFilters(filters);
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("回复")
				.setMessage("请填写回复信息").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = et.getText().toString().trim();
						// Because of trim(), text made only of spaces or newlines counts as empty
						// and is refused. The standard dialog button still closes the dialog.
						if (content.equals("")) {
							Toast.makeText(JZZTMainActivity.this, "回复不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// Newlines become spaces, so multi-line text goes into the content
							// parameter as one line; for example "a\nb" is sent as "a b".
							content = content.replace('\n', ' ');
							final String s_url = URLTool.parse("tec_6_1.aspx",
									new String[] { "jkflag", "1" },
									new String[] { "id", id }, new String[] {
											"content", content });
							// Shown here and hidden again by the handler when the reload result
							// arrives.
							progress.setVisibility(View.VISIBLE);
							new Thread() {
								@Override
								public void run() {
									System.out.println(s_url);
									String reply = NetworkDataLoader
											.getStringResFromUrl(s_url);
									// A failed reply call is not reloaded, so the handler shows
									// the failure. Else what = 2 makes the handler announce
									// success when this reload returns a body.
									String jsonString = reply == null ? null : NetworkDataLoader
											.getStringResFromUrl(url);
									Message msg = new Message();
									// Set even when jsonString is null; the handler checks for
									// null first, so no success toast appears in that case.
									msg.what = 2;
									Bundle bundle = new Bundle();
									bundle.putString("jsonStr", jsonString);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							}.start();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Does nothing; the standard dialog button closes the dialog by itself.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row item is the map that JZZTMainAdapter.getItem returns; its "id" entry identifies
		// the message being answered.
		Map<String, String> map = (Map<String, String>) parent
				.getItemAtPosition(position);
		addReply(map.get("id"));
	}

}
