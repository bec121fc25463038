package com.galdeto.jiaoshi.jrsx;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.URLTool;

import tech.fentalix.teacher.R;

/** The video page whose address the login gave. */
public class JRSXMainActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jrsx_main);
		setTitle("视频");
		setView();
		webView.loadUrl(URLTool.URL_VIDEO);
	}

	@Override
	public void setView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}
}
