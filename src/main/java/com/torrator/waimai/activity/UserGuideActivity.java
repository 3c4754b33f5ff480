/*
 * Shows four guide images in a swipeable pager with a dot indicator. Only the last page shows a
 * start button, which opens Main and closes the guide. Before building the pages, onCreate writes
 * false under "firststart" in "appconfig". WelActivity reads that flag, so the guide appears only
 * once, even if the user leaves before the last page.
 */
package com.torrator.waimai.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torrator.waimai.R;
import com.torrator.waimai.app.adapter.MyOrderPagerAdapter;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.SharedPreUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity {
	
	private ViewPager mViewPager;
	private List<View>mViews;
	private MyOrderPagerAdapter mPagerAdapter;
	private CirclePageIndicator mIndicator;
	private Button btnStart;
	/**用户指导页面图片的id*/
	private int[] pics = { R.drawable.guide_one,
			               R.drawable.guide_two,
			               R.drawable.guide_three, 
			               R.drawable.guide_four };
	/**应用程序配置的名字*/
	private static final String SP_APP_CONFIG = "appconfig";
	/**应用程序是否为初次启动的KEY值*/
	private static final String SP_ITEM_FIRST_START = "firststart";
	/**应用程序不是第一次启动*/
	private static final boolean NO_FIRST_START = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		setTag();
		init();	
	}

	private void init() {
		mViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each image gets its own inflated page view, in the order of pics.
		for (int i = 0; i < pics.length; i++) {
			View view = inflater.inflate(R.layout.guide_item_layout, null);
			ImageView iv = (ImageView)view.findViewById(R.id.iv_guide);
			iv.setBackgroundResource(pics[i]);
			// Only the last page (index 3 of four) gets the visible start button. The earlier
			// pages have no way out but back.
			if(i == pics.length-1){
				btnStart = (Button)view.findViewById(R.id.btntest);
				btnStart.setVisibility(View.VISIBLE);
				btnStart.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						IntentUtil.rendTo(UserGuideActivity.this, Main.class);
						UserGuideActivity.this.finish();					
					}   
				});
			} 
			mViews.add(view);
		}
		mViewPager = (ViewPager)findViewById(R.id.vp_content_guide);	
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator_guide);
		
		// MyOrderPagerAdapter is given the prebuilt page views, one per image.
		mPagerAdapter = new MyOrderPagerAdapter(mViews);
		mViewPager.setAdapter(mPagerAdapter);	
		mIndicator.setViewPager(mViewPager);
	}
	
	
	//进入用户引导图不是第一次启动
	private void setTag() {	
		// Runs in onCreate, before any page is seen, so reaching this screen at all marks later
		// launches as not first.
		SharedPreUtil.saveBoolean(this, SP_APP_CONFIG, Context.MODE_PRIVATE, SP_ITEM_FIRST_START, NO_FIRST_START);	
	}
}
