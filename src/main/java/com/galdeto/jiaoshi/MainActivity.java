/*
 * Shows the teacher home screen: a header with avatar, account and name from the "info"
 * preferences, and a grid of function entries passed in the launching intent's "funcList" extra.
 * onCreate wires the views, sets up the global image loader, then starts two background jobs. The
 * first is a runnable on mHandler that polls the push registration ID every 5 seconds until it is
 * non-empty, then reports it to the server through Volley. The second is a thread that fetches a
 * notice and posts it to handler as message 2, which fills or closes dialog2. onDestroy stops the
 * polling, and onKeyDown needs two Back presses within two seconds to finish.
 */
package com.galdeto.jiaoshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.jiaoshi.sz.SZMainActivity;
import com.galdeto.jiaoshi.utils.BaseDialog;
import com.galdeto.jiaoshi.utils.CommonJSONParser;
import com.galdeto.jiaoshi.utils.CustomDialog;
import com.galdeto.jiaoshi.utils.Json2MapRequest;
import com.galdeto.jiaoshi.utils.NetworkDataLoader;
import com.galdeto.jiaoshi.utils.RequestManager;
import com.galdeto.jiaoshi.utils.Toast;
import com.galdeto.jiaoshi.utils.URLTool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.teacher.R;

public class MainActivity extends Activity implements View.OnClickListener  {
	private ImageView ivImg;		//头像
	private ImageView ivSetting;		//设置
	private TextView tvId;		//帐号
	private TextView tvName;		//姓名
	private GridView mGridView;
	private FuncAdapter mAdapter;
	private RequestQueue mQueue;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Time of the last Back press in milliseconds; starting at 0 makes the first press always show
	 * the toast, since the current time minus 0 far exceeds 2000.
	 */
	private long exitTime = 0;
	private String imgUrl;
	private String xjid;
	private BaseDialog dialog;
	private String type;
	private String tokenUrl;
	private CustomDialog dialog2;
	private String url2;
	/**
	 * An empty string means the push registration ID has not been obtained yet; task keeps polling
	 * while it stays empty.
	 */
	private String device_token="";
	/**
	 * Notice text read from the a_2 field; an empty value closes dialog2 instead of showing it.
	 */
	private String content="";
	private Handler mHandler=new Handler();
	/**
	 * On its first run the ID is still empty, so it is fetched and the runnable is reposted 5 s
	 * later even if the fetch already returned a value. Only the next run sees a non-empty ID and
	 * sends it, so the report goes out at least 5 s after onCreate.
	 */
	private Runnable task=new Runnable(){
		public void run() {
			if(device_token.equals("")){
				device_token=JPushInterface.getRegistrationID(MainActivity.this);
				mHandler.postDelayed(this, 5*1000);
			}else{
				Log.d("device_token", device_token);
				sendDeviceToken();
			}
		}
	};
	/**
	 * Created during construction on the main thread, so messages from the worker thread in seturl
	 * are handled on the UI thread where views can be touched. Message 1 binds grid data; any
	 * other message is treated as the notice reply. dialog.dismiss at the end runs for every
	 * message.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				String jsonStr = msg.getData().getString("jsonStr");  
				if(jsonStr!=null){
					Map<String, Object> result = CommonJSONParser.parse(jsonStr);  
					// The response's List object is a map of entries keyed by string.
					Map<String, Map<String, String>> data=(Map<String, Map<String, String>>) result.get("List");
					List<Map<String, String>> list=new ArrayList<Map<String, String>>();
					Object[] key_arr = data.keySet().toArray();
					// Keys are sorted as strings so the grid order is stable, e.g. keys
					// "2","1","10" become "1","10","2".
					Arrays.sort(key_arr);	
			        for(Object key:key_arr){
			            list.add(data.get(key));
			        }
				    mAdapter.bindRedNumData(list);
				    mGridView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}else if(msg.getData().getString("jsonStr2")==null){
				Toast.popupToast(getApplicationContext(), "网络访问失败");
				dialog2.dismiss();
			}else{
				String jsonStr = msg.getData().getString("jsonStr2");  
				Map<String, Object> result = CommonJSONParser.parse(jsonStr); 
				Map<String, Map<String, String>> data= (Map<String, Map<String, String>>) result.get("List");
				// The notice text comes from List.info.a_2. A non-empty text is shown with a
				// confirm button that closes the dialog; an empty one closes it at once.
				content=data.get("info").get("a_2");
				if(!content.equals("")){
					 TextView mMessage=(TextView) dialog2.findViewById(R.id.tvContent);  
				     mMessage.setText(content);  
				     Button btnQd=(Button) dialog2.findViewById(R.id.btnQueDing);  
				     btnQd.setOnClickListener(new View.OnClickListener() {  
				            @Override  
				            public void onClick(View v) {  
				                	dialog2.dismiss();
				            }  
				     });
				}else{
					dialog2.dismiss();
				}
			}
			dialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		setContentView(R.layout.activity_zjm_mi);
		// Binds the views first, because the lines below write to tvId, tvName, ivImg and
		// mGridView.
		setView();
		// Must run before displayImage below: it initialises the loader singleton and builds the
		// options that call uses.
		initImageLoader(this);	//加载加载图片管理工具
		JPushInterface.resumePush(this);
		mQueue = RequestManager.getRequestQueue();
		MobclickAgent.updateOnlineConfig(this);
		MyApplication.getInstance().addActivity(this);
		mAdapter = new FuncAdapter(this);		
		// The same "info" preferences that WelActivity reads for auto-login and NotifyReceiver
		// writes to.
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		tvId.setText(sp.getString("account", ""));
		tvName.setText(sp.getString("name",  "游客"));
 		imgUrl = sp.getString("img", "");
		imageLoader.displayImage(imgUrl, ivImg, options);
 		dialog=new BaseDialog(this);
		//弹窗
		dialog2=new CustomDialog(this,300,300, R.layout.layout_dialog,R.style.Theme_dialog);    
	    // With cancel disabled, the dialog closes only through the handler branches or its confirm
	    // button.
	    dialog2.setCancelable(false);
		xjid=sp.getString("jsid", "");
		String model =Build.MODEL; // 手机型号
	    String release=Build.VERSION.RELEASE; //android系统版本号
	    // Device description sent as movtype, e.g. model "M1" with release "10" gives "M1, Android
	    // 10".
	    type=model+", Android "+release;
	    tokenUrl=URLTool.parse("login_s/app/token_js.aspx",new String[]{"xjflag","2"},new String[]{"jkflag","1"},new String[]{"xjid",sp.getString("jsid", "")},new String[]{"token",URLTool.Client_ID});
	    	// The first run of task happens once onCreate returns and the main looper processes
	    	// the post.
	    	mHandler.post(task);
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, String>> funcList = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("funcList");
		// Entries with flag "0" are collected first and removed after the loop, because removing
		// inside a for-each over the same list throws ConcurrentModificationException.
		ArrayList<Map<String, String>> delList=new ArrayList<Map<String, String>>();
		for(Map<String, String> map : funcList){
			if(map.get("flag").equals("0"))
				delList.add(map);
		}
		funcList.removeAll(delList);
		mAdapter.bindData(funcList);
		mGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		seturl();
		// Shown immediately while the notice loads; the handler reply later fills or closes it.
		dialog2.show();
	}
	
	/**
	 * Builds the notice URL from URL_TZ plus the stored jsid and "&xjflag=2", then fetches it on a
	 * plain thread because Android forbids network access on the main thread; the body is sent
	 * back as message 2.
	 */
	private void seturl(){
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
		url2=URLTool.URL_TZ+sp.getString("jsid", "")+"&xjflag=2";		
		System.out.println("URL2-------->"+url2);
		new Thread() {
			public void run() {
					String jsonString = NetworkDataLoader.getStringResFromUrl(url2);	
			        Message msg = new Message();
			        Bundle bundle = new Bundle();  
			        bundle.putString("jsonStr2", jsonString); 
			        msg.what = 2;
			        msg.setData(bundle);
			        handler.sendMessage(msg);
				
			}
		}.start();
	}

	/**
	 * Reports this device to the server with operid = jsid, token = registration ID, movtype = the
	 * model string and flag "A". A successful response is ignored; only failure produces a toast.
	 */
	private void sendDeviceToken(){
		String tokenUrl=URLTool.parse(URLTool.URL_LOGIN,"login_s/app/token_js.aspx",new String[]{"operid",xjid},new String[]{"token",device_token},new String[]{"movtype",type},new String[]{"flag","A"});
		Json2MapRequest request = new Json2MapRequest(tokenUrl,
				new Response.Listener<Map<String, Object>>() {
					@Override
					public void onResponse(Map<String, Object> response) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.popupToast(getApplicationContext(), "网络访问失败");
					}
				});
		mQueue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("info", Activity.MODE_PRIVATE);
 		if(!imgUrl.equals(sp.getString("img", ""))){
 			imgUrl = sp.getString("img", "");
 			imageLoader.displayImage(imgUrl, ivImg, options);
		}
	}
	
	private void setView(){
		ivImg = (ImageView) findViewById(R.id.ivTouXiang);
		ivSetting = (ImageView) findViewById(R.id.ivSheZhi);
		ivSetting.setOnClickListener(this);
		tvId = (TextView) findViewById(R.id.tvZhangHao);
		tvName = (TextView) findViewById(R.id.tvXingMing);
 		mGridView = (GridView) findViewById(R.id.mGridView);
	}
	/**
	 * 初始化 ImageLoader
	 */
	public void initImageLoader(Context context) {
		// 这里我们使用了HashCodeFileNameGenerator
	 
		// 获取到缓存的目录地址
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// 配置图片加载及显示选项
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs() // Remove for release app
				.build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
		
		// Placeholders cover loading, empty URI and failure. Images are cached on disk but not in
		// memory. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending registration-ID poll so the runnable does not keep running after the
		// activity is gone.
		mHandler.removeCallbacks(task);
		// Pairs with addActivity in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ivSheZhi:
				startActivity(new Intent(MainActivity.this, SZMainActivity.class));
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Example: a press at t=10000 (exitTime 0, difference above 2000) shows the toast and
		// records 10000; a press at 11500 (difference 1500) finishes; a press at 12500 instead
		// would show the toast again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&(event.getAction() == KeyEvent.ACTION_DOWN)) {    
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.popupToast(getApplicationContext(), "再按一次 退出程序");                                
				exitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			// Back is consumed in both branches, so the system default of finishing does not run
			// on the first press.
			handled=true;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
