/*
 * Shows a list for the class id saved in the "info" preferences and fetches it again from the
 * server on a timer while the screen is visible. onCreate binds the views and builds the adapter
 * and a fixed request URL. onResume posts the polling task, which calls onDataSend and re-posts
 * itself, and onPause removes it. Each onDataSend queues a Volley request on the shared queue. Its
 * listeners hide the progress bar and then either rebind the adapter or show a toast.
 */
package com.galdeto.jiaoshi.jsxt;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.Json2MapRequest;
import com.galdeto.jiaoshi.utils.RequestManager;
import com.galdeto.jiaoshi.utils.Toast;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class JSXTActivity extends BaseActivity {
	
	private ListView mListView;
	private JSXTAdapter mAdapter;
	private RequestQueue mQueue;
	private TextView tvHint;
	private ProgressBar progress;
	private String url;
	/**
	 * Created during field setup on the main thread, so the task and every view update it causes
	 * run on the UI thread.
	 */
	private Handler mHandler=new Handler();
	
	// Polls the server every 5 seconds
	private Runnable task = new Runnable() {	
		@Override
		public void run() {
			onDataSend();
			// Re-posting does not wait for the previous response, so a slow reply can overlap the
			// next request.
			mHandler.postDelayed(this, 5000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jsxt);
		setTitle("幼儿接送");
		
		setView();
		
		String classid = getSharedPreferences("info", MODE_PRIVATE).getString("classid", "");
		
		mQueue = RequestManager.getRequestQueue();
		
		mAdapter = new JSXTAdapter(this,classid);
		
		// Built once here; every poll reuses it with artid fixed at "0".
		url = URLTool.parse("tec_11_1.aspx",new String[]{"classid",classid},new String[]{"artid","0"});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(task);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is not shown; onResume starts it again.
		mHandler.removeCallbacks(task);
	}
	
	private void onDataSend(){
		
		progress.setVisibility(View.VISIBLE);
		
		Json2MapRequest request = new Json2MapRequest(url,
				new Response.Listener<Map<String,Object>>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(Map<String, Object> response) {
						progress.setVisibility(View.GONE);
						List<Map<String, String>> list = (List<Map<String, String>>) response.get("List");
						
						// An empty result still rebinds the adapter, so rows from an earlier poll
						// are cleared once the adapter has been attached in the other branch.
						if (list.size()==0){
							tvHint.setVisibility(View.VISIBLE);
							mAdapter.bindData(list);
							mAdapter.notifyDataSetChanged();
						}else{
							tvHint.setVisibility(View.GONE);
							mAdapter.bindData(list);
							mListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progress.setVisibility(View.GONE);
						// The list keeps its last data and polling carries on.
						Toast.popupToast(getApplicationContext(),"网络访问失败");
					}
				});
		
		mQueue.add(request);
	}

	@Override
	public void setView() {
		tvHint = (TextView) findViewById(R.id.tv);
		mListView = (ListView) findViewById(R.id.mListView);
		progress = (ProgressBar)findViewById(R.id.progress);
	}
}
