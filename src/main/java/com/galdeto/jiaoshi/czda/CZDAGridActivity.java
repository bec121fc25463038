/*
 * Shows one student's photos for a single date in a grid, loaded from stu_1_1.aspx on a background
 * thread. The JSON reply reaches the UI through the shared handler. The handler fills the adapter
 * and also builds the index-aligned URL and caption arrays that a tap hands to the image pager. A
 * long press asks for confirmation, posts a delete to stu_1_3.aspx, then refetches the same list
 * URL so the grid and its count refresh in one handler pass. The message's what value tells the
 * handler whether a delete outcome has to be reported.
 */
package com.galdeto.jiaoshi.czda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.imagepager.ImagePagerActivity;
import com.galdeto.jiaoshi.utils.BaseDialog;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class CZDAGridActivity extends BaseActivity  implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Full-size image URLs and captions, index-aligned with the adapter's rows; they are filled
	 * only after a successful load, so they stay null until then.
	 */
	private String[] urls;
	private String[] descrs;
	private String date;
	private GridView mGridView;
	private CZDAGridAdapter mAdapter;
	private ProgressBar progress;
	
	/**
	 * Passed in by the caller and forwarded unchanged as the flag query parameter.
	 */
	private int flag;
	/**
	 * url is built once in onCreate and reused by the delete thread for its reload; jsid falls
	 * back to "0" when it is not stored.
	 */
	private String url, jsid,xsid;
	private BaseDialog s_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czda_next_3_main);
		date = getIntent().getStringExtra("date");
		setTitle(getIntent().getStringExtra("title"));
		setView();
		
		// Created before the first fetch starts, because the handler calls dismiss on it for every
		// message, including the initial load.
		s_dialog = new BaseDialog(this, "图片删除", "正在删除所选图片，请稍候……",false);
		mAdapter = new CZDAGridAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		flag = getIntent().getIntExtra("flag", 0);
		jsid = sp.getString("jsid", "0");
		xsid = getIntent().getStringExtra("xsid");
		// The query carries the teacher id, student id, date and flag; the same URL serves both
		// the first load and the reload after a delete.
		url = URLTool.parse("stu_1_1.aspx",
				new String[] { "operid", jsid },
				new String[] { "jkflag", "1" },
				new String[] { "xsid", xsid },
				new String[] { "date",  date },
				new String[] { "flag", "" + flag });
		System.out.println(url);
		progress.setVisibility(View.VISIBLE);
		// The network read runs off the main thread; its result, null on failure, travels in the
		// bundle under jsonStr, and what stays 0, so no delete toast follows.
		new Thread(){
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void setView() {
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			s_dialog.dismiss();
			// The values 1 and -1 come only from the delete thread; the initial load sends 0 and
			// skips both toasts.
			if(msg.what == 1){
				Toast.makeText(CZDAGridActivity.this, "删除完成", Toast.LENGTH_SHORT).show();
			}else if(msg.what == -1){
				Toast.makeText(CZDAGridActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}			
			String jsonStr = msg.getData().getString("jsonStr");
			// A null string means the fetch failed, and the grid keeps whatever it showed before.
			if(jsonStr == null){
				Toast.makeText(getApplicationContext(), "网络访问失败",Toast.LENGTH_SHORT).show();
			}else{
				//解析
				CommonJSONParser parser = new CommonJSONParser();
				//中间的Map，定item里面的元素
				Map<String, Map<String,String>> data = (Map) parser.parse(jsonStr).get("List");
				//最里面的Map，定每个item里的元素具体是什么
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				Object[] key_arr = data.keySet().toArray(); 
				// Keys sort by number: "1", "2", "10".
				Arrays.sort(key_arr, CommonJSONParser.KEY_ORDER);
				for (Object key : key_arr) 
				{
					list.add(data.get(key));
				}
		
					// Rebinding replaces the whole list; setAdapter and notify then redraw the
					// grid from it.
					mAdapter.bindData(list);
					mGridView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					//更改标题
					setTitle(CZDAGridActivity.this.getIntent().getStringExtra("title") + "(" + list.size() +")");
					//设置大图
					urls = new String[list.size()];
					// These arrays mirror list order, so grid position i opens image i in the
					// pager; for example, three rows give urls[0..2] from each row's img value.
					for (int i = 0; i < urls.length; i++) {
						urls[i] = list.get(i).get("img");
					}
					descrs = new String[list.size()];
					for (int i = 0; i < urls.length; i++) {
						descrs[i] = list.get(i).get("memo");
					}
			}
			progress.setVisibility(View.GONE);
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes straight into urls and descrs, which relies on them having been rebuilt
		// from the same list the adapter shows.
		startActivity(new Intent(this, ImagePagerActivity.class)
		.putExtra("images", urls)
		.putExtra("descrs", descrs)
		.putExtra("image_index", position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row map comes from the adapter: s_img is the thumbnail URL and id is the record to
		// remove.
		final String imgString = ((Map<String, String>)parent.getItemAtPosition(position)).get("s_img");//要删除的小图的url
		final String artId = ((Map<String, String>)parent.getItemAtPosition(position)).get("id");//要删除的记录的id
		deleteReply(artId, imgString);
		return true;
	}
	/**
	 * Asks before deleting; the cancel button does nothing beyond closing the dialog.
	 */
	private void deleteReply (final String artId, final String imgString){
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定删除")
				.setMessage("您确定删除该照片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						// The progress dialog stays up until the handler receives the combined
						// delete-and-reload message.
						s_dialog.show();
						new Thread(){
							public void run() {
								String s_url = URLTool.URL_ROOT + "stu_1_3.aspx";
								// Sends artid, modflag "3", operid "0" and the thumbnail URL as
								// fields, passing null as the first argument.
								String result = NetworkDataLoader.upload
										(null, s_url,
										new String[] { "artid", artId },
										new String[] { "modflag", "3" },
										new String[] { "operid", "0" },
										new String[] { "imgurl", imgString });
								Message msg = new Message();
								// Success is judged only by the reply text containing "删除成功". Any
								// other reply, or none, counts as a failure.
								msg.what = result != null && result.contains("删除成功") ? 1 : -1;	
								// Reloading in the same thread lets one message carry both the
								// delete outcome and the fresh list, so the grid shows the server
								// state after the delete.
								String jsonString = NetworkDataLoader.getStringResFromUrl(url);
								Bundle bundle = new Bundle();
								bundle.putString("jsonStr", jsonString);
								msg.setData(bundle);
								handler.sendMessage(msg);
							};
						}.start();
					};
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			alertDialog.show();
	}
}
