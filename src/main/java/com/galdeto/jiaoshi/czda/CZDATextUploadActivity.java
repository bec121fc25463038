/*
 * Sends one typed text entry for a student and album category to the server, and closes the screen
 * on success. Tapping the confirm button reads the trimmed text, the intent's xsid and flag, and
 * the stored jsid. It then shows a progress dialog and posts the request on a background thread.
 * The handler dismisses the dialog on the main thread and either finishes or stays open for
 * another try.
 */
package com.galdeto.jiaoshi.czda;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.BaseDialog;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import tech.fentalix.teacher.R;

public class CZDATextUploadActivity extends BaseActivity {
	private EditText etText;
	private Button btnSubmit;
	/**
	 * This is the same endpoint the list screen posts deletions to; here it is sent with modflag
	 * "1" instead of "3".
	 */
	private String url =  URLTool.URL_ROOT + "stu_1_3.aspx";
	private BaseDialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // 在主线程刷新UI
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			if (msg.what==1) {
				Toast.makeText(CZDATextUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				// Finishing returns to the screen that started this one. The list screen reloads
				// in its onResume.
				finish();
			}else{
				Toast.makeText(CZDATextUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next_text_add);
		setTitle("内容上传");
		setView();
		dialog = new BaseDialog(this, false);
	}

	@Override
	public void setView() {
		btnSubmit = (Button)findViewById(R.id.btnQueDing);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(this);
		
		etText = (EditText)findViewById(R.id.etNeiRong);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.btnQueDing:
				final String content=etText.getText().toString().trim();
				// Empty or whitespace-only text sends nothing and gives no feedback.
				if(!content.equals("")){
					// The student id is sent with a trailing comma, e.g. "12" becomes "12,", and a
					// missing extra yields "null,".
					final String xsid = getIntent().getStringExtra("xsid")+",";
					final String jsid = this.getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "0");
					// A missing flag extra is sent as "-1".
					final String flag=getIntent().getIntExtra("flag", -1)+"";
					dialog.show();
					new Thread() {
						@Override
						public void run() {
							String result = NetworkDataLoader.upload(null, url,
									new String[] { "xsid", xsid },
									new String[] { "flag", flag},
									new String[] { "modflag", "1"},
									new String[] { "operid", jsid},
									new String[] { "content", content}
									);
							Message msg = new Message();
							// Only a reply containing 添加成功 counts as success. A null reply or
							// anything else keeps the screen open with a failure toast.
							if(result != null && result.contains("添加成功"))
								msg.what=1;
							else
								msg.what=-1;
							handler.sendMessage(msg);
						}
					}.start();
				}
				break;
		}
	}
}
