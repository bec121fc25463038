/*
 * Shows a four-page swipeable guide. onCreate inflates the helper layout four times and loads a
 * different drawable into each page's image through the shared ImageLoader. It sets one of four
 * indicator dots to the focused drawable per page and collects the pages in pageViews.
 * GuidePageAdapter hands these prebuilt views to the ViewPager by position, and the visible button
 * on the last page closes the activity through onClick. Any exception during onCreate is caught
 * and its stack trace printed.
 */
package com.galdeto.jiaoshi.sz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import tech.fentalix.teacher.R;

public class ViewPagerActivity extends Activity implements View.OnClickListener{
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private ArrayList<View> pageViews;
	private ViewGroup main;
	
	/**
	 * Reassigned for every page, so after onCreate these fields point only at the fourth page's
	 * views.
	 */
	private ImageView ivImage,ivImageFlag1,ivImageFlag2,ivImageFlag3,ivImageFlag4;
	private ImageView ivImageBtn;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
	    	// Must come before setContentView; Android throws if a window feature is requested
	    	// after content is added.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.helpermain);
			
	    	inflater = getLayoutInflater();
			pageViews = new ArrayList<View>();	        
	        // A second, detached copy of the same layout. The pager is looked up in this copy, and
	        // setContentView(main) later replaces the content set above.
	        main = (ViewGroup) inflater.inflate(R.layout.helpermain, null);
	        
	        initOption();
	        
	        // Each page is its own inflation with repeated ids, so views are found inside each
	        // inflated page rather than through the activity.
	        View inflate1 = inflater.inflate(R.layout.helper, null);
	        ivImage = (ImageView) inflate1.findViewById(R.id.ivImage);
	        ivImageFlag1 = (ImageView) inflate1.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2 = (ImageView) inflate1.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3 = (ImageView) inflate1.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4 = (ImageView) inflate1.findViewById(R.id.ivImageFlag4);
	        ivImageBtn = (ImageView) inflate1.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://2130837691", ivImage);
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
	        // INVISIBLE keeps the button's layout space, unlike GONE.
	        ivImageBtn.setVisibility(View.INVISIBLE);
	        pageViews.add(inflate1);	
	        
	        View inflate2 = inflater.inflate(R.layout.helper, null);
	        ivImage = (ImageView) inflate2.findViewById(R.id.ivImage);
	        ivImageFlag1 = (ImageView) inflate2.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2 = (ImageView) inflate2.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3 = (ImageView) inflate2.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4 = (ImageView) inflate2.findViewById(R.id.ivImageFlag4);
	        ivImageBtn = (ImageView) inflate2.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://2130837697", ivImage);
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
	        ivImageBtn.setVisibility(View.INVISIBLE);
	        pageViews.add(inflate2);		        
	        
	        View inflate3 = inflater.inflate(R.layout.helper, null);
	        ivImage = (ImageView) inflate3.findViewById(R.id.ivImage);
	        ivImageFlag1 = (ImageView) inflate3.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2 = (ImageView) inflate3.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3 = (ImageView) inflate3.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4 = (ImageView) inflate3.findViewById(R.id.ivImageFlag4);
	        ivImageBtn = (ImageView) inflate3.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://2130837698", ivImage);
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
	        // This button gets the listener but stays invisible, and invisible views receive no
	        // taps, so only page four's button can close the guide.
	        ivImageBtn.setOnClickListener(this);
	        ivImageBtn.setVisibility(View.INVISIBLE);
	        pageViews.add(inflate3);		        
	        
	        View inflate4 = inflater.inflate(R.layout.helper, null);
	        ivImage = (ImageView) inflate4.findViewById(R.id.ivImage);
	        ivImageFlag1 = (ImageView) inflate4.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2 = (ImageView) inflate4.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3 = (ImageView) inflate4.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4 = (ImageView) inflate4.findViewById(R.id.ivImageFlag4);
	        ivImageBtn = (ImageView) inflate4.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://2130837696", ivImage);
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageBtn.setOnClickListener(this);
	        ivImageBtn.setVisibility(View.VISIBLE);
	        pageViews.add(inflate4);
	                
	        // Searched in main, because the activity's current content is the other copy and would
	        // yield a pager that is never shown.
	        viewPager = (ViewPager) main.findViewById(R.id.helperviewpager);
			setContentView(main);
			viewPager.setAdapter(new GuidePageAdapter());
	        viewPager.setOnPageChangeListener(new GuidePageChangeListener());			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initOption(){
		// Later builder calls override earlier ones, so the 100 ms fade-in displayer replaces the
		// simple one. RGB_565 stores 2 bytes per pixel, so a 1080x1920 bitmap takes about 4.1 MB
		// instead of about 8.3 MB. Failed or empty URIs show ic_empty.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.displayer(new FadeInBitmapDisplayer(100))
		.handler(new Handler())
		.build();
	}
	
	/**
	 * instantiateItem adds the stored view for a position and returns that same view as its key,
	 * which isViewFromObject matches by identity. destroyItem removes it again, so a page swiped
	 * away and back is re-added rather than rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// By default ViewPager keeps the current page and one neighbour on each side attached,
			// so at most three of the four pages are in the container at once.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
	}

	/**
	 * All callbacks are empty because each page already carries its own fixed dot pattern.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageSelected(int position) {
		}
	}

	@Override
	public void onClick(View v) {
		// Pages three and four share the ivImageBtn id and this handler; a tap finishes the
		// activity.
		switch (v.getId()) {
			case R.id.ivImageBtn:
				this.finish();
				break;
		}
	}
}
