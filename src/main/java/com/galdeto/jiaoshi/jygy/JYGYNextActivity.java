/*
 * Shows one class's detail: a header filled from the row map passed as "data", and a paged list of
 * posts with pull-to-refresh and load-more. Every request goes to the same URL with a start value
 * appended: "0" for the first page and for a refresh, or the last row's id for the next page. A
 * worker thread runs each request and posts the raw text to the handler with a what code. The
 * handler compares that text with js and firstJs to decide whether a page is new, and swaps the
 * loading footer for the end footer once nothing new comes back. isMoreData keeps at most one
 * load-more request pending, and isRefreshable allows or blocks pull-to-refresh.
 */
package com.galdeto.jiaoshi.jygy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.jiaoshi.BaseActivity;
import com.galdeto.jiaoshi.picupload.PublishedActivity;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.ExtendedListView;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.URLTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class JYGYNextActivity extends BaseActivity implements ExtendedListView.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ExtendedListView mListView;
	private ImageView ivIcon;
	private TextView tvClass,tvInfo,tvPost,tvReply;
	
	private ProgressBar progress;
	
	private JYGYNextAdapter mAdapter;
	private String url;
	/**
	 * Raw text of the most recent page; a load-more reply equal to it counts as the end of the
	 * list.
	 */
	private String js;
	// The first page's raw response, which a refresh is compared with.
	private String firstJs;
	private String addFlag;
	private Button btnAdd;
	private String classid;
	private String typeflag;
	private Map<String,String> data;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private View footer1,footer2;
	
	/**
	 * Equals the adapter count when the list is scrolled to its footer; see onScroll.
	 */
	private int lastItem;
	/**
	 * Handed to the list in onScrollStateChanged to allow or block pull-to-refresh.
	 */
	private boolean isRefreshable=true;
	/**
	 * False while a page is loading or after the end has been reached; load-more checks it before
	 * sending a request.
	 */
	private boolean isMoreData=true;
	
	// what == 1: load more, what == 2: pull to refresh, otherwise: first load
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<Map<String,String>> data;
			String jsonStr = msg.getData().getString("jsonStr");
			if (msg.what == 1) {
				isMoreData = true;	// the page asked for has come back, or failed
			}
			if (jsonStr==null){
				
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				
			}else{
				
				CommonJSONParser cp = new CommonJSONParser();
				Map<String, Object> map=cp.parse(jsonStr);
				
				// The "data" entry is the list of post maps for this page.
				data = (List<Map<String,String>>) map.get("data");
				
				if(msg.what == 1){
					
					// Otherwise the end has been reached: footer1 gives way to footer2 and
					// isMoreData stays false, so no more pages load until a refresh finds a new
					// first page.
					if (!data.isEmpty()&& !jsonStr.equals(js)){
						System.out.println(data.isEmpty());
						js=jsonStr;
						for(int i=0;i<data.size();i++){			
							mAdapter.addData(data.get(i));
						}
						footer1.setVisibility(View.GONE);
					}else{
						isMoreData=false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);			// 数据添加完后，加入押脚界面
					}
					
				}else if(msg.what == 2){
					
					// The whole response text is compared with the first page. A new first page
					// replaces the list, and paging starts again after it.
					if(!jsonStr.equals(firstJs)){
						firstJs = js = jsonStr;
						isMoreData = true;
						// It returns true when footer2 was attached, which happens only after the
						// end was reached.
						if (mListView.removeFooterView(footer2)) {
							footer1.setVisibility(View.GONE);
							mListView.addFooterView(footer1);
						}
						mAdapter.bindData(data);
						mListView.setAdapter(mAdapter);
						Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "没有新帖子", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					
					// First load: the rows replace the adapter's contents.
					mAdapter.bindData(data);
					mListView.setAdapter(mAdapter);
				}
				
				mListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			}
			// Hidden for every message, including failures.
			progress.setVisibility(View.GONE);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_next_list_main);
		setTitle("班级详情");
		data=(Map<String, String>) getIntent().getSerializableExtra("data");
		// The artid value is left empty, and each request appends its own start value to url.
		url = URLTool.parse("new/stu_3_1.aspx",
				new String[]{"classid",data.get("classid")},
				new String[]{"xjid",getSharedPreferences("info", MODE_PRIVATE).getString("jsid","")},
				new String[]{"xjflag","2"},
				new String[]{"artid",""});
		setView();
		classid = data.get("classid");
		Log.e("6666666", classid);

		mListView = (ExtendedListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(this);
		// Added before any setAdapter call, since ListView on older Android versions requires
		// footers to be added first.
		mListView.addFooterView(footer1);				//数据添加之先在界面加入押脚界面

		mAdapter = new JYGYNextAdapter(this);
		
		progress.setVisibility(View.VISIBLE);
		
		addFlag = data.get("addflag");
		// The row map must carry "addflag"; only "1" shows the add button.
		if(addFlag.equals("1")){
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Opens the publishing screen for this class with empty path and title
							// extras.
							startActivity(new Intent(JYGYNextActivity.this,PublishedActivity.class)
							.putExtra("type", 2)
							.putExtra("imagePath","")
							.putExtra("path","")
							.putExtra("title","")
							.putExtra("starflag","1")
							.putExtra("classid", classid)
							.putExtra("xsid"," "));

						}
					});
		}
		
		tvClass.setText(data.get("classname"));
		tvInfo.setText(data.get("title"));
		tvPost.setText(data.get("peoplecount"));
		tvReply.setText(data.get("replycount"));
		
		// Must run before displayImage, so that options is not null.
		this.initImageLoader(this);
		imageLoader.displayImage(data.get("t_img"), ivIcon, options);

		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url+"0");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// Set on the worker thread before the message is sent, so the handler already
				// compares against this text.
				js = firstJs = jsonString;
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void setView() {
		tvClass = (TextView)findViewById(R.id.className);
		tvInfo = (TextView)findViewById(R.id.classJs);
		tvPost = (TextView)findViewById(R.id.ztText);
		tvReply = (TextView)findViewById(R.id.htText);
		ivIcon = (ImageView) findViewById(R.id.touxiang);
		
		// Inflated without a parent; footer1 shows while a page loads, and footer2 marks the end.
		footer1 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);//初始不显示
		footer2 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer2, null);
		
		btnAdd = (Button) findViewById(R.id.btnQueDing);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		
		progress = (ProgressBar)findViewById(R.id.progress);
	}
	
	/**
	 * Unlike the list adapter, these options cache nothing, reset the view and wait one second
	 * before each load.
	 */
	public void initImageLoader(Context context) {
		 options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty) // image设为空,或photo不存在的时候显示的图片(但是仅在imageview.setimage(null) 且
																							// photo==null 的情况下才能显示....)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
		.delayBeforeLoading(1000) // 加载以前设置 等待时间
		
		.cacheInMemory(false) // default 设置下载的图片是否缓存在内存中
		.cacheOnDisk(false) // default 设置下载的图片是否缓存在SD卡中
		.considerExifParams(false) // default 是否考虑JPEG图像EXIF参数（旋转，翻转）
		// EXIF信息可以包括一些照片参数，例如：EXIF标题,和其他一些屋里的东西
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888) // default
		.displayer(new SimpleBitmapDisplayer()) // default 还可设置圆角图片等 new
												// RoundedBitmapDisplayer(int roundPixels)
		.handler(new Handler())
		.build();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Map<String,String> data = (Map<String, String>) parent.getItemAtPosition(position);
		if (data == null) {	// the header or a footer row
			return;
		}
		String s_id=data.get("id");
		String s_title=data.get("title");
		typeflag = data.get("typeflag");
		
		startActivity(new Intent(JYGYNextActivity.this,JYGYShowActivity.class)
		.putExtra("id", s_id)
		.putExtra("title", s_title)
		.putExtra("addFlag", addFlag)
		.putExtra("classid", classid)
		.putExtra("typeflag", typeflag)
		.putExtra("data", (Serializable)data));
		
		// the list has a header view, so the adapter index is one less
		mAdapter.removeItemRedflag(position-1);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {			//加载更多数据
		
		// Loads the next page only when scrolling stops with the footer reached and no page
		// pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE	//滑动到界面底部
				&& lastItem == mAdapter.getCount()&&isMoreData) {	
			
			footer1.setVisibility(View.VISIBLE);
			isMoreData = false;	// no second request for this page while it loads
			// Since lastItem equals the count here, lastItem-1 is the last row; if its id is "57",
			// the request ends in "57&updownflag=1".
			final String startId = mAdapter.getCount()==0?"0"
					:mAdapter.getItem(lastItem-1).get("id");
			
			new Thread() {
				@Override
				public void run() {
					String jsonString = NetworkDataLoader.getStringResFromUrl(url+ startId+"&updownflag=1");
					System.out.println(url+ startId);
					
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();
		}
		
		// Passes the gate computed in onScroll to the list on each scroll state change.
		mListView.setIsRefreshable(isRefreshable);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 10 rows, the list has 12 positions; when positions 5 to 11 are visible, 5 + 7 - 2 =
		// 10 equals the count, so load-more can start.
		lastItem = firstVisibleItem + visibleItemCount - 2;   //减去头布局和押脚布局

		// Pull-to-refresh is allowed only while the header is the first visible position.
		if(firstVisibleItem==0){
			isRefreshable = true;
		}else{
			isRefreshable = false;
		}
	}
	
	@Override
	public void onRefresh() {
				// Fetches the first page again with what 2; the handler compares the result with
				// firstJs.
				new Thread() {
					@Override
					public void run() {
						String jsonString = NetworkDataLoader.getStringResFromUrl(url+"0");
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("jsonStr", jsonString);
						msg.what = 2;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}.start();
	}
}
