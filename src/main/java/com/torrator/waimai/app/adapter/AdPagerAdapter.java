/*
 * Feeds a ViewPager with one ImageView per ad, loading each ad's pic path from the server through
 * ImageUtil and stretching it to fill the page. Tapping an image calls adClick on the hosting
 * screen. Because of that, the context passed in must be either Main or MainActivity.
 */
package com.torrator.waimai.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrator.waimai.activity.Main;
import com.torrator.waimai.activity.MainActivity;
import com.torrator.waimai.app.entity.Ads;
import com.torrator.waimai.app.utils.ImageUtil;

import java.util.List;

/**
 * 首页广告: 每条广告一页图片, 点击交给所在首页的adClick
 */
public class AdPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<Ads> mDatas;
	private ImageUtil mImageUtil;

	public AdPagerAdapter(Context context, List<Ads> datas) {
		this.mContext = context;
		this.mDatas = datas;
		mImageUtil = new ImageUtil(context, "torrator/Cache/pic/ads", 0, 0, 480, 800, 0);
	}

	/**
	 * 替换数据, 之后调用notifyDataSetChanged
	 */
	public void setDatas(List<Ads> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据更换后重建各页
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageUtil.display("http://www.takeaway-shop.example:8080/shop/" + mDatas.get(position).getPic(), iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other context type makes the cast throw ClassCastException when an image is
				// tapped.
				if (mContext instanceof Main)
					((Main) mContext).adClick(v);
				else
					((MainActivity) mContext).adClick(v);
			}
		});
		// The same view is added to the container and returned as the page key, and
		// isViewFromObject matches it by identity.
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
