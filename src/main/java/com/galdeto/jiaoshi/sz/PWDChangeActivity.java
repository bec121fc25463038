/*
 * Lets the user change their password. The first field shows the account stored in the "info"
 * preferences. onClick checks the entered values and then sends the old and new passwords as URL
 * parameters on a background thread. The reply string returns through a Message bundle to the
 * handler, which parses it as JSON. A "Result" of "1" counts as success and closes the screen; any
 * other value is reported as a wrong old password. onCreate appends the stored jsid to url, so url
 * is complete only after onCreate.
 */
package com.galdeto.jiaoshi.sz;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.Map;

import tech.fentalix.teacher.R;

public class PWDChangeActivity extends BaseActivity{

	/**
	 * onCreate concatenates the stored jsid onto this string, which is why the xjid pair comes
	 * last with an empty value.
	 */
	private String url = 
			URLTool.parse("modpwd.aspx", new String[]{"xjflag","2"}, new String[]{"jkflag","1"}, new String[]{"xjid",""});
	
	private Button btnSubmit;
	private EditText et1,et2,et3,et4;
	private ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sz_xgmm_main);
		setTitle("修改密码");
		setView();
		et1.setText(getSharedPreferences("info", MODE_PRIVATE).getString("account", "0"));
		// Falls back to "0" when no jsid is saved; the account field above falls back to "0" the
		// same way.
		url += getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "0");
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String content = msg.getData().getString("content");
			if(content == null){
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}else{
				CommonJSONParser jsonparser = new CommonJSONParser();
				Map<?, ?> map = jsonparser.parse(content);
				content = (String) map.get("Result");
				// With the literal first, a missing Result key (null) goes to the else branch
				// instead of throwing.
				if("1".equals(content)){
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					// finish runs only on success, so after a failed attempt the entered values
					// stay for another try.
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "原密码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
			progress.setVisibility(View.GONE);
		};
	};
	@Override
	public void setView() {
		btnSubmit = (Button) findViewById(R.id.btnQueDing);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(this);
		et1 = (EditText) findViewById(R.id.et_01);
		et2 = (EditText) findViewById(R.id.et_02);
		et3 = (EditText) findViewById(R.id.et_03);
		et4 = (EditText) findViewById(R.id.et_04);
		progress = (ProgressBar) findViewById(R.id.progress);
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.btnQueDing){
			// Checks run in a fixed order: old password, then both new fields, then whether they
			// match. Each failure shows a toast and returns before any request.
			if(et2.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请输入原密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(et3.getText().toString().equals("") || et4.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Declared final so the anonymous thread below can read them.
			final String	oldpwd=et2.getText().toString(),
						newpwd=et3.getText().toString(),
						c_newpwd=et4.getText().toString();
			if(!newpwd.equals(c_newpwd)){
				Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}else{
				progress.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run() {
						// Uri.encode escapes query characters in the passwords, for example "a&b"
						// becomes "a%26b", so a password cannot add parameters. Only newpwd is
						// sent, since c_newpwd has already been checked equal to it.
						String content = NetworkDataLoader.getStringResFromUrl(
								url + "&oldpwd="+Uri.encode(oldpwd)+"&newpwd="+Uri.encode(newpwd));
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("content", content);
						msg.setData(bundle);
						handler.sendMessage(msg);
					};
				}.start();
			}
		}
	}
}
