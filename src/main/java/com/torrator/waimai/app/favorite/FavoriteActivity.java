/*
 * Shows two lists read from the local database, often-ordered dishes and saved favorites, as the
 * two pages of a ViewPager with a circle indicator. onCreate builds the views, then starts one
 * background thread per list; each thread posts its rows to mHandle, which swaps them into the
 * matching adapter on the UI thread. Tapping a row starts a one-dish order and opens
 * OrderInfoActivity. A long press asks for confirmation, then deletes the row from its table and
 * from the in-memory list. isOften carries which list was long-pressed into the dialog callback.
 */
package com.torrator.waimai.app.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.FavAdapter;
import com.torrator.waimai.app.adapter.MyOrderPagerAdapter;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.Favorite;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView mLvContent;
	private ListView mLvOftenContent;

	private List<Favorite> mDatas;
	private List<Favorite> mOftenDatas;

	private FavAdapter mAdapter;
	private FavAdapter mOftenAdapter;

	/**
	 * Empty placeholder inside the favorites page; it is attached to mLvContent only when the
	 * favorites query returns null or no rows.
	 */
	private View viweEmpty;

	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private MyOrderPagerAdapter mPagerAdapter;
	private List<View> mViews;
	private View favView;
	private View oftenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);

		init();

		// The threads start after init because their results reach mHandle, which writes into the
		// adapters created there. Both queries run at once, so the two lists may fill in either
		// order.
		new Thread(new QueryOftenRunnable()).start();
		new Thread(new QueryFavRunnable()).start();
	}

	/**
	 * Order matters: initViewPager inflates favView and oftenView, and initFav and initOften look
	 * up their list views inside those, so calling them first would dereference null views.
	 */
	private void init() {
		initViewPager();
		initFav();
		initOften();
	}

	private void initOften() {
		mLvOftenContent = (ListView) oftenView.findViewById(R.id.lv_often);
		mOftenDatas = new ArrayList<Favorite>();
		mOftenAdapter = new FavAdapter(FavoriteActivity.this, mOftenDatas);
		mLvOftenContent.setAdapter(mOftenAdapter);
		mLvOftenContent.setOnItemClickListener(FavoriteActivity.this);
		mLvOftenContent.setOnItemLongClickListener(FavoriteActivity.this);
	}

	private void initFav() {
		mLvContent = (ListView) favView.findViewById(R.id.lv_fav);
		mDatas = new ArrayList<Favorite>();
		mAdapter = new FavAdapter(FavoriteActivity.this, mDatas);
		mLvContent.setAdapter(mAdapter);
		viweEmpty = favView.findViewById(R.id.empty_view_fav);
		mLvContent.setOnItemClickListener(FavoriteActivity.this);
		mLvContent.setOnItemLongClickListener(FavoriteActivity.this);
	}

	private void initViewPager() {
		mViews = new ArrayList<View>();
		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		favView = flater.inflate(R.layout.view_fav, null);
		oftenView = flater.inflate(R.layout.view_often, null);
		// The often-ordered page is added first, so it is page 0 and favorites is page 1.
		mViews.add(oftenView);
		mViews.add(favView);

		mViewPager = (ViewPager) findViewById(R.id.vp_content_fav);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_fav);
		mPagerAdapter = new MyOrderPagerAdapter(mViews);
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped entry becomes an order of one dish under key "0" with quantity 1. The
		// favorite's restaurant is published to AppContext together with the order for the next
		// screen to read.
		Map<String, OrderInfo> myOrder = new HashMap<String, OrderInfo>();
		OrderInfo info = new OrderInfo();

		Favorite fav = null;
		// Both lists share this listener, so the source list is found by comparing the parent with
		// mLvContent.
		if (parent == mLvContent) {
			fav = mDatas.get(position);
		} else {
			fav = mOftenDatas.get(position);
		}
		info.setFond(fav.getFood());
		info.setSum(1);
		myOrder.put("0", info);

		AppContext.getInstance().setRestaurant(fav.getRes());
		AppContext.getInstance().setMyOrder(myOrder);
		IntentUtil.rendTo(FavoriteActivity.this, OrderInfoActivity.class);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		String msg = "";
		Favorite fav = null;
		String tableName = "";
		if (parent == mLvContent) {
			msg = "是否删除该收藏？";
			fav = mDatas.get(position);
			tableName = "fav";
			// isOften tells the dialog's positive callback, which runs later, which list to remove
			// from. tableName picks the database table, "fav" or "oftenfood".
			isOften = false;
		} else {
			fav = mOftenDatas.get(position);
			msg = "是否删除该常点？";
			tableName = "oftenfood";
			isOften = true;
		}
		final String tableName1 = tableName;
		// Copied into finals so the anonymous dialog listener can read them.
		final int foodid = fav.getFood().getId();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the row by food id first, then removes the same position from the
				// in-memory list and refreshes, so the UI matches the table without a new query.
				DBUtil.delFavOrOftem(FavoriteActivity.this, foodid, tableName1);
				if (isOften) {
					mOftenDatas.remove(position);
					mOftenAdapter.setDatas(mOftenDatas);
					mOftenAdapter.notifyDataSetChanged();
				} else {
					mDatas.remove(position);
					mAdapter.setDatas(mDatas);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("否", null);
		builder.create().show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	public void tvOnClick(View view) {
		// Opens BeginOrderActivity and finishes this screen, so pressing back there does not
		// return here.
		Intent it = new Intent(FavoriteActivity.this, BeginOrderActivity.class);
		startActivity(it);
		finish();
	}

	public void btnClick(View view) {
		finish();
	}

	private boolean isOften = true;

	/**
	 * Empties the old list, then points mDatas at the query result. setDatas hands that new list
	 * to the adapter, because reassigning the field alone does not change what the adapter was
	 * given.
	 */
	private void flashDatas(List<Favorite> temp) {
		mDatas.clear();
		mDatas = temp;
		mAdapter.setDatas(mDatas);
		mAdapter.notifyDataSetChanged();
	}

	private void flashOftenDatas(List<Favorite> temp) {
		mOftenDatas.clear();
		mOftenDatas = temp;
		mOftenAdapter.setDatas(mOftenDatas);
		mOftenAdapter.notifyDataSetChanged();
	}

	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 1 carries favorites from QueryFavRunnable; every other value is treated as the
			// often-ordered result, which QueryOftenRunnable sends as 2. The Handler is built with
			// the activity, on the UI thread, so these list updates run there.
			if (msg.what == 1) {
				List<Favorite> datas = (List<Favorite>) msg.obj;
				if (datas == null || datas.size() == 0) {
					mLvContent.setEmptyView(viweEmpty);
				} else {
					flashDatas(datas);
				}
			} else {
				List<Favorite> datas = (List<Favorite>) msg.obj;
				if (datas == null || datas.size() == 0) {
					System.out.println("没有数据");
				} else {
					flashOftenDatas(datas);
				}
			}
		};
	};

	private class QueryFavRunnable implements Runnable {

		@Override
		public void run() {
			// Reads the database off the UI thread and passes the list, possibly null or empty, to
			// mHandle.
			List<Favorite> temp = DBUtil.getFav(FavoriteActivity.this);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = temp;
			mHandle.sendMessage(msg);
		}
	}

	private class QueryOftenRunnable implements Runnable {

		@Override
		public void run() {
			List<Favorite> temp = DBUtil.getOften(FavoriteActivity.this);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = temp;
			mHandle.sendMessage(msg);
		}

	}
}
