/*
 * Collects ratings from four three-option radio groups, two checkbox groups and five text fields,
 * and posts them when the submit button is clicked. setView binds the widgets and wires the button
 * to upload. Upload encodes the choices into form fields and sends them with
 * NetworkDataLoader.upload to the url built in onCreate. The response string comes back in a
 * Message to handler, which reports the result, closes the screen on the expected success text and
 * dismisses the dialog that upload showed.
 */
package com.galdeto.jiaoshi.zybx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.BaseDialog;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.Map;

import tech.fentalix.teacher.R;

public class ZYBXUploadActivity extends BaseActivity {

	private String url;

	private RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7, rb8, rb9, rb10, rb11,
			rb12;
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7, cb8, cb9;
	private EditText et1, et2, et3, et4, et5;
	private Button btnSubmit;
	private BaseDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zybx_next_main);
		setTitle("在园表现");
		setView();
		// The endpoint is built once here with jkflag set to 0, and every upload reuses it.
		url = URLTool
				.parse("tec_4_1.aspx", new String[][]{{
						"jkflag", "0"}});
		// Upload shows this dialog before each request, and handler dismisses it when the reply
		// arrives.
		this.dialog = new BaseDialog(this);
	}

	@Override
	public void setView() {
		rb1 = (RadioButton) findViewById(R.id.rdbtnZYBX_01);
		rb2 = (RadioButton) findViewById(R.id.rdbtnZYBX_02);
		rb3 = (RadioButton) findViewById(R.id.rdbtnZYBX_03);

		rb4 = (RadioButton) findViewById(R.id.rdbtnCJHD_01);
		rb5 = (RadioButton) findViewById(R.id.rdbtnCJHD_02);
		rb6 = (RadioButton) findViewById(R.id.rdbtnCJHD_03);

		rb7 = (RadioButton) findViewById(R.id.rdbtnGTNL_01);
		rb8 = (RadioButton) findViewById(R.id.rdbtnGTNL_02);
		rb9 = (RadioButton) findViewById(R.id.rdbtnGTNL_03);

		rb10 = (RadioButton) findViewById(R.id.rdbtnJLX_01);
		rb11 = (RadioButton) findViewById(R.id.rdbtnJLX_02);
		rb12 = (RadioButton) findViewById(R.id.rdbtnJLX_03);

		cb1 = (CheckBox) findViewById(R.id.cbbtnXXTC_01);
		cb2 = (CheckBox) findViewById(R.id.cbbtnXXTC_02);
		cb3 = (CheckBox) findViewById(R.id.cbbtnXXTC_03);
		cb4 = (CheckBox) findViewById(R.id.cbbtnXXTC_04);
		cb5 = (CheckBox) findViewById(R.id.cbbtnXXTC_05);

		cb6 = (CheckBox) findViewById(R.id.cbZZQK_01);
		cb7 = (CheckBox) findViewById(R.id.cbZZQK_02);
		cb8 = (CheckBox) findViewById(R.id.cbZZQK_03);
		cb9 = (CheckBox) findViewById(R.id.cbZZQK_04);

		et1 = (EditText) findViewById(R.id.etXXTC);
		et2 = (EditText) findViewById(R.id.etJiuQin);
		et3 = (EditText) findViewById(R.id.etJinCan);
		et4 = (EditText) findViewById(R.id.etRuCe);
		et5 = (EditText) findViewById(R.id.etJSJY);

		btnSubmit = (Button) findViewById(R.id.btnQueDing);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upload();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// A null result from the loader is reported as a network failure, and the dialog is
			// still dismissed below.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();

			} else {
				Map<String, Object> jsonMap = CommonJSONParser.parse(jsonStr);
				// The reply is expected to nest the status text under List, then info, then
				// message.
				String message = (String) ((Map) ((Map) jsonMap
						.get("List")).get("info")).get("message");
				// Only this exact text counts as success. Any other message leaves the screen open
				// with no toast.
				if (message.equals("保存成功！")) {
					Toast.makeText(getApplicationContext(), "保存成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			// This runs after both branches, so the dialog closes whether the request succeeded or
			// failed.
			dialog.dismiss();
		};
	};

	// 上传
	protected void upload() {
		// Each radio group yields "1", "2" or "3" for its first, second or third button, and stays
		// empty when none is checked.
		String r1 = "", r2 = "", r3 = "", r4 = "", r5 = "", r9 = "";
		if (rb1.isChecked()) {
			r1 = "1";
		} else if (rb2.isChecked()) {
			r1 = "2";
		} else if (rb3.isChecked()) {
			r1 = "3";
		}
		if (rb4.isChecked()) {
			r2 = "1";
		} else if (rb5.isChecked()) {
			r2 = "2";
		} else if (rb6.isChecked()) {
			r2 = "3";
		}
		// Each checkbox appends "1$" or "0$" in order, so checking only cb1 and cb3 gives
		// "1$0$1$0$0$". r9 below follows the same scheme with four boxes.
		if (cb1.isChecked()) {
			r3 += "1$";
		} else
			r3 += "0$";
		if (cb2.isChecked()) {
			r3 += "1$";
		} else
			r3 += "0$";
		if (cb3.isChecked()) {
			r3 += "1$";
		} else
			r3 += "0$";
		if (cb4.isChecked()) {
			r3 += "1$";
		} else
			r3 += "0$";
		if (cb5.isChecked()) {
			r3 += "1$";
		} else
			r3 += "0$";
		final String r3_1 = et1.getText().toString().trim();
		if (rb7.isChecked()) {
			r4 = "1";
		} else if (rb8.isChecked()) {
			r4 = "2";
		} else if (rb9.isChecked()) {
			r4 = "3";
		}
		if (rb10.isChecked()) {
			r5 = "1";
		} else if (rb11.isChecked()) {
			r5 = "2";
		} else if (rb12.isChecked()) {
			r5 = "3";
		}
		final String r6 = et2.getText().toString().trim();
		final String r7 = et3.getText().toString().trim();
		final String r8 = et4.getText().toString().trim();
		if (cb6.isChecked()) {
			r9 += "1$";
		} else
			r9 += "0$";
		if (cb7.isChecked()) {
			r9 += "1$";
		} else
			r9 += "0$";
		if (cb8.isChecked()) {
			r9 += "1$";
		} else
			r9 += "0$";
		if (cb9.isChecked()) {
			r9 += "1$";
		} else
			r9 += "0$";
		final String jy = et5.getText().toString().trim();

		// The locals above are reassigned, so the anonymous Thread can capture only these final
		// copies.
		final String s1 = r1;
		final String s2 = r2;
		final String s3 = r3;
		final String s4 = r4;
		final String s5 = r5;
		final String s9 = r9;

		dialog.show();
		// The network call runs off the main thread, and its result reaches the UI only through
		// handler.
		new Thread() {

			public void run() {
				// The xsid value is read from the launching intent's extras when the request is
				// sent.
				String jsonString = NetworkDataLoader.upload(null, url,
						new String[] { "xsid",
								getIntent().getStringExtra("xsid") },
						new String[] { "r1", s1 }, new String[] { "r2", s2 },
						new String[] { "r3", s3 },
						new String[] { "r3_1", r3_1 },
						new String[] { "r4", s4 }, new String[] { "r5", s5 },
						new String[] { "r6", r6 }, new String[] { "r7", r7 },
						new String[] { "r8", r8 }, new String[] { "r9", s9 },
						new String[] { "jy", jy });
				// The reply, which may be null, travels under the jsonStr key that handleMessage
				// reads.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}
}
