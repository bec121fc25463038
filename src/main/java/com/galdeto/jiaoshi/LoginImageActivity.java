/*
 * Performs the login request with the credentials passed from LoginActivity, trying up to three
 * server addresses in order, and routes to MainActivity on success or back to LoginActivity
 * otherwise. onCreate builds all three URLs up front and calls login, which queues one request for
 * url[i]. Each failure increments i and calls login again until all three addresses have failed. A
 * response goes to verify, which checks the version, stores server addresses in URLTool and user
 * details in the "info" preferences, and passes the function list on as an intent extra.
 */
package com.galdeto.jiaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.jiaoshi.utils.Json2MapRequest;
import com.galdeto.jiaoshi.utils.RequestManager;
import com.galdeto.jiaoshi.utils.Toast;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.ArrayList;
import java.util.Map;

import tech.fentalix.teacher.R;

/**
 * 功能：验证是否登陆成功并等待进入主界面
 */
public class LoginImageActivity extends Activity{
	private String username, password, token;
	private String[] url;
	private RequestQueue mQueue;
	private boolean isPassword = false;
	/**
	 * Index of the address being tried: 0 to 2 are valid, and 3 means all have failed; it is never
	 * reset, so each instance makes at most three attempts.
	 */
	private int i = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.activity_dl_next);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		isPassword = intent.getBooleanExtra("isPassword", false);
		// The client id is sent as the "token" parameter of the login query.
		token = URLTool.Client_ID;
		mQueue = RequestManager.getRequestQueue();
		// Three addresses with identical parameters, tried in index order by login.
		url = new String[3];
		url[0] = URLTool.loginParse("http://login-a.example:8000/", new String[] { "username", username },
				new String[] { "pwd", password }, new String[] { "token", token }, new String[] { "bbh", getVersionName() }, new String[] { "type", "a" }, new String[] {"jkflag","1"});
		url[1] = URLTool.loginParse("http://203.0.113.10:8000/", new String[] { "username", username },
				new String[] { "pwd", password }, new String[] { "token", token }, new String[] { "bbh", getVersionName() }, new String[] { "type", "a" },new String[] {"jkflag","1"});
		url[2] = URLTool.loginParse("http://login-b.example:8000/", new String[] { "username", username },
			new String[] { "pwd", password }, new String[] { "token", token }, new String[] { "bbh", getVersionName() }, new String[] { "type", "a" },new String[] {"jkflag","1"});
		login(url);
		Toast.popupToast(getApplicationContext(), "正在登录……");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		findViewById(R.id.rlBackground).setBackgroundResource(0);
		System.gc();
	}
	
	/**
	 * 登录，失败时依次尝试下一个服务器地址
	 */
	private void login(final String[] url) {
		// A successful reply ends the chain here; verify decides the outcome even when the server
		// rejects the credentials.
		Json2MapRequest request = new Json2MapRequest(url[i], new Response.Listener<Map<String, Object>>() {
			@Override
			public void onResponse(Map<String, Object> result) {
				verify(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Example: the first failure makes i 1 and shows 2/3 before trying url[1]; the
				// third failure makes i 3, which fails the check and returns to the login form.
				i++;
				if(i<=2){
					Toast.popupToast(getApplicationContext(), "正在重新登录……"+(i+1)+"/3");
					login(url);
				}else{
					Toast.popupToast(getApplicationContext(), "连接服务器失败，请重新尝试。若此问题持续出现，请与我们的客服联系：400-000-0000");
					Intent intent = new Intent(LoginImageActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		mQueue.add(request);
	}
	
	private void verify(Map<String, Object> result) {
		// A null map is treated as a network failure.
		if (result==null) {
			android.widget.Toast.makeText(this, "网络访问失败", android.widget.Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (((Map<String,String>)result.get("List")).containsKey("info")) {
			String version = (String)result.get("android");
			// The server's "android" value must equal this build's version name exactly; any
			// difference sends the user back to the login form.
			if( !version.equals(getVersionName()) ){
				android.widget.Toast.makeText(this, "您的版本过低，请更新后使用", android.widget.Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				Map<String, Object> list = (Map<String, Object>) result.get("List");
				ArrayList<Map<String, String>> funcList = (ArrayList<Map<String, String>>) list.get("func");
				Map<String, String> info = (Map<String, String>) list.get("info");
				// These static URLTool fields are overwritten with server-supplied addresses for
				// use after login.
				URLTool.URL_ROOT = info.get("weburl") ;
				URLTool.URL_LOGIN = info.get("weburl1") ;
				URLTool.URL_VIDEO = info.get("v_url");
				SharedPreferences sp = this.getSharedPreferences("info", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("account", username); // 明文存储
				editor.putString("pwd", password);
				// The server's "xsid" value is saved under the "jsid" key.
				editor.putString("jsid", info.get("xsid"));
				editor.putString("name", info.get("name"));
				editor.putString("sex", info.get("sex"));
				editor.putString("img", info.get("img"));
				editor.putString("classid", info.get("classid"));
				editor.putString("token", info.get("token"));
				// With remember off, account and pwd are overwritten with null before the single
				// commit, which removes both keys, so LoginActivity then prefills empty fields.
				if (!isPassword) {
					editor.putString("account", null);
					editor.putString("pwd", null);
					isPassword = true;
				}
				editor.commit();
				
				// The function list goes on as a Serializable ArrayList extra under "funcList".
				Intent intent = new Intent(this, MainActivity.class).putExtra("funcList", funcList);
				startActivity(intent);
			}
			// Runs on both the outdated-version path and the success path, so this screen is
			// closed after any accepted response.
			finish();
		} else {
			android.widget.Toast.makeText(this, "用户名或密码错误", android.widget.Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	//获取版本名称
	private String getVersionName()
	{
		// Stays empty if the package lookup fails, and that empty value is then sent as "bbh" and
		// compared in verify.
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

}
