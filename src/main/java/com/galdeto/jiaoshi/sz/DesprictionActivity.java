/*
 * Shows the about-us text. onCreate builds the request URL, shows the progress bar and starts a
 * background thread that downloads the response. The thread passes the raw string to the handler
 * in a Message bundle under the key "content". The handler parses it on the thread that created
 * the activity and fills the text view. setView must run before the thread starts, because the
 * handler uses tvContent and progress.
 */
package com.galdeto.jiaoshi.sz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.Map;

import tech.fentalix.teacher.R;

public class DesprictionActivity extends BaseActivity{
	
	private TextView tvContent;
	private ProgressBar progress;
	
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sz_gywm_main);
		setTitle("关于我们");
		setView();
		url = URLTool.parse("http://www.kindergarten.example:8000/", "jk/about_jj.aspx", 
				new String[][]{
				{"jkflag","1"}
		});
		progress.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				String content = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String content = msg.getData().getString("content");
			// A null result is treated as a network failure and only a toast is shown; the
			// progress bar is hidden in both branches.
			if(content == null){
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}else{
				CommonJSONParser jsonparser = new CommonJSONParser();
				Map<?, ?> map = jsonparser.parse(content);
				// The reply is read as nested JSON maps shaped like
				// {"List":{"info00":{"content":...}}}.
				content = (String) ((Map<?, ?>) ((Map<?, ?>) map.get("List")).get("info00")).get("content");
				tvContent.setText(content);
			}
			progress.setVisibility(View.GONE);
		};
	};
	@Override
	public void setView() {
		tvContent = (TextView) findViewById(R.id.tvNeiRong);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
}
