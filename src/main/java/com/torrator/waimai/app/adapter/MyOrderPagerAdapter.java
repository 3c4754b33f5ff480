/*
 * Serves a fixed list of prebuilt views as ViewPager pages, attaching each view when its page is
 * needed and detaching it when it leaves. The same view objects are reused every time, so a view
 * must not have another parent when its page is created.
 */
package com.torrator.waimai.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以给定的视图作为ViewPager的各页
 */
public class MyOrderPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public MyOrderPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
