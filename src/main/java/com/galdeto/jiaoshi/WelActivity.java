/*
 * A splash screen that starts an update check and waits two seconds. With no saved account it
 * opens LoginActivity; otherwise it logs in automatically with the saved credentials. login tries
 * three server URLs in order, moving to the next one on each network error. verify checks the
 * reply; on success it sets the server base URLs in URLTool and opens MainActivity with the
 * function list.
 */
package com.galdeto.jiaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.jiaoshi.utils.Json2MapRequest;
import com.galdeto.jiaoshi.utils.RequestManager;
import com.galdeto.jiaoshi.utils.Toast;
import com.galdeto.jiaoshi.utils.URLTool;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Map;

import tech.fentalix.teacher.R;

public class WelActivity extends Activity {
	/**
	 * Three login URLs with identical parameters but different hosts, tried in index order.
	 */
	private String[] url;
	private RequestQueue mQueue;
	/**
	 * Index of the server currently tried; it only advances on network errors and is never reset.
	 */
	private int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		setContentView(R.layout.activity_hy_main);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 友盟更新
		UmengUpdateAgent.update(this);
		url = new String[3];
		mQueue = RequestManager.getRequestQueue();
		// The 2000 ms delay keeps the splash visible before any navigation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
				// An empty stored account means no saved login, so the user goes straight to
				// LoginActivity.
				if (!sp.getString("account", "").equals("")) {
					url[0] = URLTool.loginParse("http://www.server-a.example:8000/", new String[] { "username", sp.getString("account", "") }, new String[] { "pwd", sp.getString("pwd", "") }, new String[] { "token", URLTool.Client_ID },new String[] { "bbh", getVersionName() }, new String[] { "type", "a"},new String[]{"jkflag","1"});
					url[1] = URLTool.loginParse("http://203.0.113.10:8000/", new String[] { "username", sp.getString("account", "") }, new String[] { "pwd", sp.getString("pwd", "") }, new String[] { "token", URLTool.Client_ID },new String[] { "bbh", getVersionName() }, new String[] { "type", "a"},new String[]{"jkflag","1"});
					url[2] = URLTool.loginParse("http://www.server-b.example:8000/", new String[] { "username", sp.getString("account", "") }, new String[] { "pwd", sp.getString("pwd", "") }, new String[] { "token", URLTool.Client_ID },new String[] { "bbh", getVersionName() }, new String[] { "type", "a"},new String[]{"jkflag","1"});
					login(url);
					Toast.popupToast(getApplicationContext(), "正在登录……");
				} else {
					Intent intent = new Intent(WelActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 2000);
	}

	/**
	 * On error: i=0 fails, i becomes 1, url[1] is tried with toast "2/3"; a failure moves to
	 * url[2] with "3/3"; a further failure makes i 3, so it gives up and opens LoginActivity. That
	 * is three attempts in total.
	 */
	private void login(final String[] url) {
		Json2MapRequest request = new Json2MapRequest(url[i],
				new Response.Listener<Map<String, Object>>() {
					@Override
					public void onResponse(Map<String, Object> response) {
						verify(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						i++;
						if(i<=2){
							login(url);
							Toast.popupToast(getApplicationContext(), "正在重新登录……"+(i+1)+"/3");
						}else{
							Toast.popupToast(getApplicationContext(), "连接服务器失败，请重新尝试。若此问题持续出现，请与我们的客服联系：400-000-0000");
							Intent intent = new Intent(WelActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
		mQueue.add(request);
	}

	/**
	 * Checks in order: a null reply means network failure, no "info" key means wrong credentials,
	 * and an "android" value that differs from this app's versionName means outdated. The version
	 * must match exactly, so "1.2" and "1.2.0" differ.
	 */
	private void verify(Map<String, Object> result) {
		if (result == null) {
			android.widget.Toast.makeText(this, "网络访问失败", android.widget.Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(WelActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Map<String, Object> list = (Map<String, Object>) result.get("List");
			if (!list.containsKey("info")) {
				android.widget.Toast.makeText(this, "用户名或密码错误", android.widget.Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WelActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				String version = (String) result.get("android");
				if (!version.equals(getVersionName())) {
					android.widget.Toast.makeText(this, "您的版本过低，请更新后使用", android.widget.Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(WelActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> funcList = (ArrayList<Map<String, String>>) list.get("func");
					@SuppressWarnings("unchecked")
					Map<String, String> info = (Map<String, String>) list.get("info");
					// The global base URLs are replaced before MainActivity starts, which builds
					// its device-token request from URL_LOGIN.
					URLTool.URL_ROOT=info.get("weburl");
					URLTool.URL_LOGIN=info.get("weburl1");
					URLTool.URL_VIDEO=info.get("v_url");
					Intent intent = new Intent(WelActivity.this, MainActivity.class).putExtra("funcList", funcList);
					startActivity(intent);
				}
				// Runs for both the outdated-version branch and the success branch.
				finish();
			}
		}
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	private String getVersionName() {
		String versionName = "";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the background drawable before the garbage-collection hint so its bitmap memory
		// can be reclaimed.
		findViewById(R.id.rlBackground).setBackgroundResource(0);
		System.gc();
	}
}
