/*
 * Lists one student's history records and loads more of them page by page as the list is scrolled
 * to its end. onCreate requests the first page with start id "0". Later pages are requested from
 * onScrollStateChanged with the id of the last loaded record. Both replies reach handler as
 * Messages told apart by what: 0 replaces the adapter's list and 1 appends to it. isMoreData,
 * lastItem and the two footer views are shared between the scroll callbacks and handler, and they
 * decide whether another page may be requested.
 */
package com.galdeto.jiaoshi.zybx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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

public class ZYBXNextActivity extends BaseActivity implements AbsListView.OnScrollListener{

	private ListView mListView;
	private ZYBXNextAdapter mAdapter;
	private ProgressBar progress;
	
	private String xsid;
	private String url = "";
	/**
	 * footer1 is the loading row shown while a page is fetched; footer2 replaces it once a page
	 * comes back empty.
	 */
	private View footer1, footer2;
	/**
	 * True while a further page may be requested; it is cleared when a request starts or an empty
	 * page arrives.
	 */
	private boolean isMoreData = true;
	private Button btnAdd;
	
	/**
	 * Adapter position of the last visible row, set by onScroll; footer rows count as positions
	 * too.
	 */
	private int lastItem;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (msg.what == 1) {
				isMoreData = true;	// the page asked for has come back, or failed
			}
			// After a failed page request isMoreData is already true again, so scrolling to the
			// end once more retries; footer1 stays visible meanwhile.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser jsonParser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) jsonParser
						.parse(jsonStr).get("List");
				// what is 1 only for page requests from onScrollStateChanged; the first load
				// leaves it at 0.
				if (msg.what == 1) {
					if (!data.isEmpty()) {
						Object[] key_arr = data.keySet().toArray();
						System.out.println(data.isEmpty());
						Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
						for (Object key : key_arr) {
							mAdapter.addData(data.get(key));
						}
						footer1.setVisibility(View.GONE);
					} else{
						// An empty page ends paging for good: isMoreData stays false and the
						// end-of-list footer replaces the loading one.
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
					}
				} else {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					
					Object[] key_arr = data.keySet().toArray();
					Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
					
					for (Object key : key_arr) {
						list.add(data.get(key));
					}
					
					// The first load replaces the adapter's list and attaches the adapter to the
					// list view; footer1 was added before this in onCreate.
					mAdapter.bindData(list);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zybx_list_main);
		setTitle("历史列表");
		setView();
		mAdapter = new ZYBXNextAdapter(this);
		
		xsid = getIntent().getStringExtra("xsid");
		
		// The "id" parameter is left empty, and each request appends a start id to the end of this
		// string: "0" for the first page.
		url = URLTool.parse(
				"stu_4.aspx",
				new String[] { "xsid", xsid },
				new String[] { "jkflag", "1"},
				new String[] { "id", "" });
		
		mListView.setOnScrollListener(this);
		// Added before the adapter is set, and kept hidden until a page load starts.
		mListView.addFooterView(footer1);
		
		progress.setVisibility(View.VISIBLE);	
		new Thread() {

		@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url+"0");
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
		mListView = (ListView) findViewById(R.id.listA);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		btnAdd = (Button) findViewById(R.id.btnQueDing);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the upload screen for this same student.
				startActivity(new Intent(getApplicationContext(), ZYBXUploadActivity.class).putExtra("xsid", xsid));
			}
		});
		
		// Inflated without a parent so that the list view can take them as footers.
		footer1 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer2, null);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastItem == mAdapter.getCount() && isMoreData) {
			footer1.setVisibility(View.VISIBLE);
			isMoreData = false;	// no second request for this page while it loads
			// lastItem - 1 is the last record, and its "id" marks where the next page begins; an
			// empty adapter starts from "0".
			final String startId = mAdapter.getCount() == 0 ? "0" : mAdapter.getItem(lastItem - 1).get("id");
			// Load the next page, starting after the id of the last loaded item
			new Thread() {

				@Override
				public void run() {
					String jsonString = NetworkDataLoader.getStringResFromUrl(url
							+ startId + "&updownflag=-1");
					System.out.println(url
							+ startId);
					Message msg = new Message();
					// Marks this reply as a page to append rather than a replacement list.
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

			}.start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; when the footer is on screen this equals the adapter's
		// count.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
