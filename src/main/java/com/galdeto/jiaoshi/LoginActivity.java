/*
 * Shows the login form, prefilled from the "info" preferences, and hands the entered credentials
 * to LoginImageActivity, which does the server check. onCreate also starts a forced update check,
 * whose result arrives in updateListener, and shows the app's version name. A remember toggle,
 * flipped by tapping either the icon or its surrounding layout, travels on as the "isPassword"
 * extra and starts switched on each time the screen opens. An empty username or password stops at
 * a toast; otherwise this screen finishes after starting the next one.
 */
package com.galdeto.jiaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import tech.fentalix.teacher.R;

/**
 * 功能：登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText etUsername, etPassword;
	private ImageButton ibtnPassword;
	private LinearLayout iPasswordLayout;
	private Button btnLogin;
	private String username, password;
	private TextView tvVersionName;
	private boolean isPassword = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.activity_dl_main);
		LinearLayout ll1 = (LinearLayout)findViewById(R.id.ll1);
		SharedPreferences sp=getSharedPreferences("info", MODE_PRIVATE);
		// An intent extra "flag" of 2 shows the other-device toast and calls MyApplication's exit;
		// a missing extra reads as 0 and skips this, and onCreate carries on in both cases.
		if (getIntent().getIntExtra("flag", 0)==2) {
			Toast.makeText(getApplicationContext(), "您的账号已在其他设备登录", Toast.LENGTH_SHORT).show();
			MyApplication.getInstance().exit();
		}
		// Alpha 220 out of 255 leaves the form's backing slightly see-through.
		ll1.getBackground().setAlpha(220); //设置透明度
		// Results of the forced check are delivered to updateListener below.
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setUpdateListener(updateListener);
		etUsername = (EditText) findViewById(R.id.etYongHuming); // 用户名输入框
		// Both fields default to empty when the keys are absent; LoginImageActivity removes these
		// keys when remember is off.
		etUsername.setText(sp.getString("account", ""));
		etPassword = (EditText) findViewById(R.id.etMiMa); // 密码输入框
		etPassword.setText(sp.getString("pwd", ""));
		btnLogin = (Button) findViewById(R.id.btnDengLu); // 登录按钮
		btnLogin.setOnClickListener(this);
		ibtnPassword = (ImageButton) findViewById(R.id.ivBaoCun); // 记住用户名和密码
		ibtnPassword.setOnClickListener(this);
		// Remember starts switched on every time, whatever was chosen last.
		ibtnPassword.setBackgroundResource(R.drawable.checkbox_checked);
		isPassword = true;
		iPasswordLayout = (LinearLayout) findViewById(R.id.llBaoCun);
		iPasswordLayout.setOnClickListener(this);
		tvVersionName = (TextView) findViewById(R.id.tvBanBenhao); // 版本号
		tvVersionName.setText(getText(R.string.login_version_name) + getVersionName());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnDengLu) {
			// Both values are trimmed, so input of only spaces counts as empty.
			username = etUsername.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			if ("".equals(username)) {
				Toast.makeText(this, R.string.login_username_empty, Toast.LENGTH_LONG).show();
			} else if ("".equals(password)) {
				Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_LONG).show();
			} else {
				// Disabled so that a second tap cannot start another login before this screen
				// finishes.
				btnLogin.setEnabled(false);
				Intent intent = new Intent(this, LoginImageActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				intent.putExtra("isPassword", isPassword);
				startActivity(intent);
				this.finish();
			}
		} else if (view.getId() == R.id.ivBaoCun) {
			// The icon and its layout share one handler, so a tap on either flips the same state.
			setPasswordChecked(isPassword);
		} else if (view.getId() == R.id.llBaoCun) {
			setPasswordChecked(isPassword);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the background drops this view's reference to its drawable when the screen goes
		// away.
		findViewById(R.id.llBg).setBackgroundResource(0);
		System.gc();
	}
	
	/**
	 * Takes the current state and flips it: given true, the icon turns unchecked and the field
	 * becomes false; given false, the reverse.
	 */
	private void setPasswordChecked(boolean isPassword) {
		if (!isPassword) {
			ibtnPassword.setBackgroundResource(R.drawable.checkbox_checked);
		} else {
			ibtnPassword.setBackgroundResource(R.drawable.checkbox_nor);
		}
		this.isPassword = !isPassword;
	}
	
	//获取版本名称
	private String getVersionName() {
		// Stays empty if the package lookup fails, so the label then shows only its prefix.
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
	
	/*
     * 友盟升级监听器回调
     * */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Status 0 shows the update dialog, while 2 and 3 only show a toast; any other status
			// is ignored.
			switch (updateStatus){
			case 0:{ // has update
				Log.i("--->", "callback result");
				UmengUpdateAgent.showUpdateDialog(LoginActivity.this, updateInfo);
				break;
			}
			case 2:{ // none wifi
				Toast.makeText(LoginActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
				break;
			}
			case 3:{ // time out
				Toast.makeText(LoginActivity.this, "超时", Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};
}
