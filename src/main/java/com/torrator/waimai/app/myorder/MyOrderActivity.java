/*
 * Shows the user's orders on two swipeable pages, in-progress and finished, each a list read from
 * the local database. A worker thread loads both lists and posts them to mHandler, which swaps
 * them into the two adapters on the main thread. The load runs at start, when the order state
 * screen returns, and whenever the order state broadcast arrives while this screen is in front.
 * Tapping an in-progress order opens its state screen for a result; tapping a finished one opens
 * the rating screen.
 */
package com.torrator.waimai.app.myorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.DoingOrderAdapter;
import com.torrator.waimai.app.adapter.FinishOrderAdapter;
import com.torrator.waimai.app.adapter.MyOrderPagerAdapter;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mLvDoingContent;

	/**
	 * Both pages are inflated from the same layout, so each list and title is looked up inside its
	 * own page view.
	 */
	private View doingView, finishView;

	private TextView doingTitle, finishTitle;

	private DoingOrderAdapter mDoingAdapter;
	private FinishOrderAdapter mFinishAdapter;

	private List<LocalOrder> mDoingDatas, mFinishDatas;

	private ListView mLvFinishContent;

	private ViewPager mViewPager;

	private MyOrderPagerAdapter mPagerAdapter;

	private CirclePageIndicator mIndicator;
	private List<View> mViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_layout);
		init();
		new Thread(new QueryDataRunnable()).start();
	}

	/**
	 * initViews must come first: the list setups look inside the page views, and the pager adapter
	 * takes mViews.
	 */
	private void init() {
		initViews();
		initDoingListView();
		initFinishListView();
		initViewPager();
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_content_myorder);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_my_order);
		mPagerAdapter = new MyOrderPagerAdapter(mViews);
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	private void initViews() {
		mViews = new ArrayList<View>();
		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		doingView = flater.inflate(R.layout.view_myorder, null);
		finishView = flater.inflate(R.layout.view_myorder, null);
		mViews.add(doingView);
		mViews.add(finishView);
	}

	/**
	 * The field and the adapter both move to the new list, so position lookups in onItemClick read
	 * the same data the list shows.
	 */
	private void flashDoingData(List<LocalOrder> newDatas) {
		mDoingDatas.clear();
		mDoingDatas = newDatas;
		mDoingAdapter.setmDatas(mDoingDatas);
		mDoingAdapter.notifyDataSetChanged();
	}

	private void flastFinishData(List<LocalOrder> newDatas) {
		mFinishDatas.clear();
		mFinishDatas = newDatas;
		mFinishAdapter.setmDatas(mFinishDatas);
		mFinishAdapter.notifyDataSetChanged();
	}

	private void initDoingListView() {
		mLvDoingContent = (ListView) doingView.findViewById(R.id.lv_myorder);
		doingTitle = (TextView) doingView.findViewById(R.id.tv_myorder_state);
		doingTitle.setText("进行中的订单");
		mDoingDatas = new ArrayList<LocalOrder>();
		mDoingAdapter = new DoingOrderAdapter(this, mDoingDatas);
		mLvDoingContent.setAdapter(mDoingAdapter);
		// The activity handles taps for both lists; onItemClick tells them apart by the parent
		// view.
		mLvDoingContent.setOnItemClickListener(this);
	}

	private void initFinishListView() {
		mLvFinishContent = (ListView) finishView.findViewById(R.id.lv_myorder);
		finishTitle = (TextView) finishView.findViewById(R.id.tv_myorder_state);
		finishTitle.setText("已完成的订单");
		mFinishDatas = new ArrayList<LocalOrder>();
		mFinishAdapter = new FinishOrderAdapter(this, mFinishDatas);
		mLvFinishContent.setAdapter(mFinishAdapter);
		mLvFinishContent.setOnItemClickListener(this);
	}

	/**
	 * 返回按钮事件
	 * 
	 * @param view
	 */
	public void btnClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		Intent it = new Intent();
		it.setClass(this, OrderStateDetail.class);
		// The parent is compared by reference with the in-progress list; every other tap is
		// treated as a finished order.
		if (parent == mLvDoingContent) {
			it.putExtra("list", mDoingDatas.get(position));
			// Started for a result so that onActivityResult reloads both lists when the state
			// screen closes.
			startActivityForResult(it, 0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("list", mFinishDatas.get(position));
			intent.setClass(this, DetailAndDiscActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Both query results are always added, in-progress first, so the handler always gets two
	 * lists. When both are empty it tells that no order was placed.
	 */
	class QueryDataRunnable implements Runnable {
		@Override
		public void run() {
			List<LocalOrder> doingDatas = DBUtil.getDoingOrders(MyOrderActivity.this);
			List<LocalOrder> finishDatas = DBUtil.getFinishOrders(MyOrderActivity.this);
			Message message = new Message();
			List<List<LocalOrder>> all = new ArrayList<List<LocalOrder>>();
			all.add(doingDatas);
			all.add(finishDatas);
			message.obj = all;
			mHandler.sendMessage(message);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// When both lists are empty, the adapters keep their previous contents and only a
			// toast is shown.
			List<List<LocalOrder>> temp = (List<List<LocalOrder>>) msg.obj;
			if (temp.get(0).size() + temp.get(1).size() > 0) {
				flashDoingData(temp.get(0));
				flastFinishData(temp.get(1));
			}else{
				ToastUtil.showToast(MyOrderActivity.this, "还没有下单");
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the result code is, since the order may have changed on the state
		// screen.
		new Thread(new QueryDataRunnable()).start();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.torrator.waimai.orderstate")) {
				new Thread(new QueryDataRunnable()).start();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so broadcasts reload the lists only while
		// the screen is in front, and each register call has a matching unregister.
		registerBoradcastReceiver();
		// The flag is true only between this screen's onResume and onPause.
		AppContext.getInstance().setOrderDetail(true);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
		AppContext.getInstance().setOrderDetail(false);
		MobclickAgent.onPause(this);
	}

	/**
	 * 注册广播用于接受订单状态
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.torrator.waimai.orderstate");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
