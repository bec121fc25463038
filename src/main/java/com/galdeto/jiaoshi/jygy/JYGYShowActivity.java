package com.galdeto.jiaoshi.jygy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.utils.Json2MapRequest;
import com.galdeto.jiaoshi.utils.RequestManager;
import com.galdeto.jiaoshi.utils.RowAdapter;
import com.galdeto.jiaoshi.utils.Toast;
import com.galdeto.jiaoshi.utils.URLTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

/** One post, its photos and its replies; where addFlag is "1" the teacher can reply. */
public class JYGYShowActivity extends BaseActivity {
	private TextView tvContent;
	private ViewGroup llImages;
	private ListView mListView;
	private EditText etReply;
	private RowAdapter mAdapter;
	private String[][] post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jygy_show);
		setTitle("帖子详情");
		setView();
		mAdapter = new RowAdapter(this, "name", "content", "date");
		post = new String[][] { { "classid", getIntent().getStringExtra("classid") },
				{ "artid", getIntent().getStringExtra("id") },
				{ "xjid", getSharedPreferences("info", MODE_PRIVATE).getString("jsid", "") }, { "xjflag", "2" } };
		((TextView) findViewById(R.id.tvBiaoTi)).setText(getIntent().getStringExtra("title"));
		if ("1".equals(getIntent().getStringExtra("addFlag"))) {
			findViewById(R.id.llReply).setVisibility(View.VISIBLE);
		}
		send(URLTool.parse("new/stu_3_2.aspx", post));
	}

	@Override
	public void setView() {
		tvContent = (TextView) findViewById(R.id.tvNeiRong);
		llImages = (ViewGroup) findViewById(R.id.llTuPian);
		mListView = (ListView) findViewById(R.id.mListView);
		etReply = (EditText) findViewById(R.id.etHuiFu);
		findViewById(R.id.btnHuiFu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnHuiFu) {
			String content = etReply.getText().toString().trim();
			if (content.equals("")) {
				Toast.popupToast(getApplicationContext(), "回复不能为空");
				return;
			}
			etReply.setText("");
			String[][] reply = Arrays.copyOf(post, post.length + 1);
			reply[post.length] = new String[] { "content", content };
			send(URLTool.parse("new/stu_3_3.aspx", reply));
		}
	}

	/** Loading the post and sending a reply both answer with the post. */
	private void send(String url) {
		RequestManager.getRequestQueue().add(new Json2MapRequest(url, new Response.Listener<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Map<String, Object> response) {
				show((Map<String, Object>) response.get("data"));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.popupToast(getApplicationContext(), "网络访问失败");
			}
		}));
	}

	@SuppressWarnings("unchecked")
	private void show(Map<String, Object> data) {
		tvContent.setText((String) data.get("content"));
		llImages.removeAllViews();
		for (Object img : (List<Object>) data.get("img")) {
			ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.activity_czda_next_3_item, llImages, false);
			ImageLoader.getInstance().displayImage((String) img, image);
			llImages.addView(image);
		}
		mAdapter.bindData((List<Map<String, String>>) data.get("reply"));
		mListView.setAdapter(mAdapter);
	}
}
