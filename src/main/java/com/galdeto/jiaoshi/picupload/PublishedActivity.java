package com.galdeto.jiaoshi.picupload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.BaseDialog;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.Toast;
import com.galdeto.jiaoshi.utils.URLTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tech.fentalix.teacher.R;

/**
 * Publishes a text with picked photos: type 1 into the album "flag" of each student in "xsid"
 * (ids each followed by a comma), type 2 as a new post of the class "classid".
 */
public class PublishedActivity extends BaseActivity {
	private static final int PICK = 1;
	private final List<ImageItem> picked = new ArrayList<ImageItem>();
	private EditText etText;
	private ViewGroup llImages;
	private BaseDialog dialog;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 1) {
				Toast.popupToast(getApplicationContext(), "上传成功");
				finish();
			} else {
				Toast.popupToast(getApplicationContext(), "上传失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		String title = getIntent().getStringExtra("title");
		setTitle(TextUtils.isEmpty(title) ? "发表" : title);
		setView();
		dialog = new BaseDialog(this, false);
	}

	@Override
	public void setView() {
		etText = (EditText) findViewById(R.id.etNeiRong);
		llImages = (ViewGroup) findViewById(R.id.llTuPian);
		findViewById(R.id.btnTuPian).setOnClickListener(this);
		View btnSubmit = findViewById(R.id.btnQueDing);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnTuPian) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
		} else if (v.getId() == R.id.btnQueDing) {
			send();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK && resultCode == RESULT_OK) {
			// The picked photo is copied, so that it can be sent whatever kind of address it has.
			File file = new File(getCacheDir(), "pick" + System.currentTimeMillis() + ".jpg");
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, file.toPath());
				addImage(file.getPath());
			} catch (IOException e) {
				Toast.popupToast(getApplicationContext(), "图片读取失败");
			}
		}
	}

	private void addImage(String path) {
		ImageItem item = new ImageItem();
		item.imagePath = path;
		picked.add(item);
		ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.activity_czda_next_3_item, llImages, false);
		ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), image);
		llImages.addView(image);
	}

	private void send() {
		final String content = etText.getText().toString().trim();
		if (content.equals("") && picked.isEmpty()) {
			return;
		}
		final List<String> files = new ArrayList<String>();
		for (ImageItem item : picked) {
			files.add(item.imagePath);
		}
		final String jsid = getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "0");
		final Intent intent = getIntent();
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				String result;
				if (intent.getIntExtra("type", 1) == 1) {
					result = NetworkDataLoader.upload(files, URLTool.URL_ROOT + "stu_1_3.aspx",
							new String[] { "xsid", intent.getStringExtra("xsid") },
							new String[] { "flag", intent.getIntExtra("flag", -1) + "" },
							new String[] { "modflag", "1" }, new String[] { "operid", jsid },
							new String[] { "content", content });
				} else {
					result = NetworkDataLoader.upload(files, URLTool.URL_ROOT + "new/stu_3_3.aspx",
							new String[] { "classid", intent.getStringExtra("classid") },
							new String[] { "artid", "0" }, new String[] { "xjid", jsid },
							new String[] { "xjflag", "2" }, new String[] { "content", content });
				}
				handler.sendEmptyMessage(result != null && result.contains("添加成功") ? 1 : -1);
			}
		}.start();
	}
}
