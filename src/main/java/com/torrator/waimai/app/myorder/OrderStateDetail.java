/*
 * Shows one delivery order as a two-page ViewPager. The first page lights up the order's progress
 * steps with their times and its call, finish and review buttons; the second lists the ordered
 * items with count, total price, charge and delivery notes. initData picks one of two paths from
 * the intent. With a "state" extra other than 55, it shows that state at once and loads the order
 * from the local database on a worker thread, which hands it to mHandler. Otherwise the LocalOrder
 * passed as "list" is shown directly. While in front, the activity registers its order id and a
 * detail flag in AppContext, and onPause clears them again.
 */
package com.torrator.waimai.app.myorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.ShopDetailAdapter;
import com.torrator.waimai.app.adapter.StatesViewAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.PhoneUtil;
import com.torrator.waimai.app.utils.States;
import com.torrator.waimai.app.utils.TimeUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.view.LdListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OrderStateDetail extends BaseActivity {

	private TextView mTvTitle;
	private LayoutInflater mInflater;
	private TextView mTvSumbitOk;
	private TextView mTvShopResp;
	private TextView mTvDoing;
	private TextView mTvFinish;
	private TextView mTimevSumbitOk;
	private TextView mTimeShopResp;
	private TextView mTimeDoing;
	private TextView mTimeFinish;
	private ImageView mIvRightTip;
	private View mViewSumbitOk;
	private View mViewShopResp;
	private View mViewDoing;
	private View mViewFinish;
	private ViewPager mViewPager;
	private View viewState;
	private View viewShopDetail;
	private StatesViewAdapter mAdapter;
	private List<View> mDatas;
	private CirclePageIndicator mIndicator;
	private Button mBtnDoingCuidan;
	private Button mBtnShopCuidan;
	private Button mBtnFinish;
	private Button mBtnReview;

	/**
	 * Id taken from the "orderid" extra, used whenever orderFromExtra is false; it is null when
	 * the intent carries no such extra.
	 */
	private String orderid;

	private ShopDetailAdapter detailAdpate;
	private List<OrderInfo> detailDatas;
	private LdListView lvOrders;

	private TextView tvTotalCount;
	private TextView tvTotalCharge;
	private LinearLayout mllCharege;
	private TextView tvAllPrice;

	/**
	 * The order on display. In the "orderid" path it stays null until DetailRunnable's result
	 * reaches mHandler, so everything that reads it waits on that load.
	 */
	private LocalOrder lo;
	private TextView tvExtraMsg;

	// 判断从哪里而来的点击事件
	private boolean orderFromExtra = false;

	/**
	 * The handler is created with the activity on the main thread, so showDetails runs there even
	 * when DetailRunnable posts to it. The loaded order is kept, and its buttons are shown. A null
	 * msg.obj (order not found) makes showDetails do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LocalOrder theOrder = (LocalOrder) msg.obj;
			lo = theOrder;
			showDetails(theOrder);
			showCuidan();
		};
	};

	/**
	 * initData has to run after init, because it writes into the views that init looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_state_detail_layout);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
		initData(getIntent());
	}

	private void init() {
		initTileView();
		initViews();
	}

	/**
	 * Inflates both pages by hand with no parent and keeps references to their widgets. It then
	 * gives them to the pager in a fixed order, state page first and item page second, and
	 * attaches the circle indicator to that pager. The arrow image's background must be an
	 * AnimationDrawable or the cast fails; its animation starts here.
	 */
	private void initViews() {
		viewState = mInflater.inflate(R.layout.state_view_order_state_detail,
				null);
		mTvSumbitOk = (TextView) viewState
				.findViewById(R.id.tv_order_state_submit_ok);
		mTvShopResp = (TextView) viewState
				.findViewById(R.id.tv_order_state_shop_resp);
		mTvDoing = (TextView) viewState.findViewById(R.id.tv_order_state_doing);
		mTvFinish = (TextView) viewState
				.findViewById(R.id.tv_order_state_finish);
		mTimevSumbitOk = (TextView) viewState
				.findViewById(R.id.tv_submit_ok_time);
		mTimeShopResp = (TextView) viewState
				.findViewById(R.id.tv_order_state_shop_resp_time);
		mTimeDoing = (TextView) viewState
				.findViewById(R.id.tv_order_state_doing_time);
		mTimeFinish = (TextView) viewState
				.findViewById(R.id.tv_order_state_finish_time);
		mIvRightTip = (ImageView) viewState.findViewById(R.id.right);
		AnimationDrawable animationDrawable = (AnimationDrawable) mIvRightTip
				.getBackground();
		animationDrawable.start();

		mViewSumbitOk = viewState.findViewById(R.id.view_order_state_submit_ok);
		mViewShopResp = viewState
				.findViewById(R.id.view_order_state_shop_resp);
		mViewDoing = viewState.findViewById(R.id.view_order_state_doing);
		mViewFinish = viewState.findViewById(R.id.view_order_state_finish);
		mBtnDoingCuidan = (Button) viewState
				.findViewById(R.id.btn_cuidan_doing_state_detail);
		mBtnShopCuidan = (Button) viewState
				.findViewById(R.id.btn_cuidan_shop_state_detail);
		mBtnFinish = (Button) viewState
				.findViewById(R.id.btn_finish_state_detail);
		mBtnReview = (Button) viewState
				.findViewById(R.id.btn_review_state_detail);

		viewShopDetail = mInflater.inflate(R.layout.shop_info_detail, null);
		lvOrders = (LdListView) viewShopDetail
				.findViewById(R.id.lv_shop_detail);
		// The adapter starts on this empty list; flashDatas later replaces it with the parsed
		// items.
		detailDatas = new ArrayList<OrderInfo>();
		detailAdpate = new ShopDetailAdapter(this, detailDatas);
		lvOrders.setAdapter(detailAdpate);

		tvTotalCount = (TextView) viewShopDetail
				.findViewById(R.id.tv_order_total_count);
		tvTotalCharge = (TextView) viewShopDetail
				.findViewById(R.id.tv_order_charge_price);
		mllCharege = (LinearLayout) viewShopDetail
				.findViewById(R.id.ll_charge_info_detial);
		tvAllPrice = (TextView) viewShopDetail
				.findViewById(R.id.tv_order_all_price);
		tvExtraMsg = (TextView) viewShopDetail
				.findViewById(R.id.tv_extra_msg_order_detail);

		mViewPager = (ViewPager) findViewById(R.id.vp_state_detail);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_state_detail);
		mDatas = new ArrayList<View>();
		mDatas.add(viewState);
		mDatas.add(viewShopDetail);
		mAdapter = new StatesViewAdapter(mDatas);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	private void initTileView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title_order_state_detail);
	}

	/**
	 * Any view wired to this handler simply closes the activity.
	 */
	public void btnClick(View view) {
		finish();
	}

	/**
	 * 55 is the default used when the "state" extra is missing. That case selects the path where
	 * the whole LocalOrder arrives in the "list" extra, and where orderFromExtra becomes true.
	 */
	private void initData(Intent intent) {
		orderid = intent.getStringExtra("orderid");
		int state = intent.getIntExtra("state", 55);
		String title = "外卖号 ";
		if (state != 55) {
			orderFromExtra = false;
			mTvTitle.setText(title + orderid);
			AppContext.instance.setOrderidOrderInfo(orderid);
			if (lo != null)
				lo.setState(state);
			showState(state);
			// The database read runs off the main thread; its result reaches the views only
			// through mHandler.
			new Thread(new DetailRunnable()).start();
		} else {
			orderFromExtra = true;
			lo = (LocalOrder) intent.getSerializableExtra("list");
			showDetails(lo);
			mTvTitle.setText(title + lo.getOrderid());
			AppContext.getInstance().setOrderidOrderInfo(lo.getOrderid());
			showState(lo.getState());
		}
		// In the "orderid" path lo is still null here, so this call shows nothing and the buttons
		// are set by mHandler's later call.
		showCuidan();
	}

	/**
	 * Both call buttons dial the shop phone stored in lo, so lo must be loaded before either one
	 * is pressed.
	 */
	public void btnCuidan(View view) {
		if (view.getId() == R.id.btn_cuidan_doing_state_detail) {
			PhoneUtil.tell(this, lo.getShopphone());
		} else {
			PhoneUtil.tell(this, lo.getShopphone());
		}
	}

	/**
	 * Asks the server to mark the order finished. Only a response body of exactly "200" counts as
	 * success. Then the local row is set to ORDER_FINISH, the finish button gives way to the
	 * review button, and the finish time shows the current time. Any other body only shows a
	 * failure toast.
	 */
	public void btnFinish(View view) {
		String tempOrderId;
		// orderFromExtra picks where the id comes from: the passed LocalOrder when it arrived as an
		// extra, otherwise the "orderid" extra.
		if (orderFromExtra) {
			tempOrderId = lo.getOrderid();
		} else {
			tempOrderId = orderid;
		}

		// The anonymous response handler can capture only a final local, hence this copy of the
		// id.
		final String myOrderid = tempOrderId;

		RequestParams params = new RequestParams();
		params.put("orderid", tempOrderId);
		AppClient.post(new URLs().getURLFinishOrder(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						if (content.equals("200")) {
							DBUtil.updateOrderState(OrderStateDetail.this,
									myOrderid, States.ORDER_FINISH, "no reason");
							mBtnFinish.setVisibility(View.GONE);
							mBtnReview.setVisibility(View.VISIBLE);
							// 设置完成时间
							String strtime = TimeUtil.getNowTime();
							// Shows characters 10 to 15 of the current timestamp, the same slice
							// that showTime takes from the stored times.
							mTimeFinish.setText(strtime.substring(10, 16));
						} else {
							ToastUtil.showToast(OrderStateDetail.this,
									"确认完成失败，请稍后尝试");
						}
					}
				});
	}

	/**
	 * 评价: rates this order, as My orders' finished page does. The order is read again so that it
	 * carries the finish time that 确认收到 stored.
	 */
	public void btnReview(View view) {
		Intent it = new Intent(this, DetailAndDiscActivity.class);
		it.putExtra("list", DBUtil.queryByOrderId(this, orderFromExtra ? lo.getOrderid() : orderid));
		startActivity(it);
	}

	/**
	 * The call buttons depend on the order's state. In state 0 the shop button shows only while
	 * isWithinMinutes(starttime, 13) is false. In state 1 the doing button shows only while
	 * isWithinMinutes(respontime, 20) is false. Nothing here ever shows a button when lo is null.
	 */
	private void showCuidan() {
		if (lo != null) {
			int state = lo.getState();
			if (States.ORDER_SUBMIT_OK == state) {
				if (!TimeUtil.isWithinMinutes(lo.getStarttime(), 13)) {
					mBtnShopCuidan.setVisibility(View.VISIBLE);
				}
			}
			if (States.ORDER_SHOP_OK == state) {
				String repTime = lo.getRespontime();
				mBtnShopCuidan.setVisibility(View.GONE);
				if (!TimeUtil.isWithinMinutes(repTime, 20)) {
					mBtnDoingCuidan.setVisibility(View.VISIBLE);
				}
			}
			if (States.ORDER_DOING == state) {
				mBtnShopCuidan.setVisibility(View.GONE);
				mBtnDoingCuidan.setVisibility(View.GONE);
				mBtnFinish.setVisibility(View.VISIBLE);
			}
			if (States.ORDER_FINISH == state) {
				mBtnReview.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marks in AppContext that an order detail is in front and which order it is. It picks the id
	 * the same way btnFinish does; onPause resets both values.
	 */
	protected void onResume() {
		AppContext.getInstance().setOrderDetail(true);
		AppContext.getInstance().setOrderidOrderInfo(orderFromExtra ? lo.getOrderid() : orderid);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Reads the row for orderid from the local database and posts it, possibly null, to mHandler.
	 * Because it reads orderid, it only suits the path where that extra was given.
	 */
	class DetailRunnable implements Runnable {

		@Override
		public void run() {
			LocalOrder localorder = DBUtil.queryByOrderId(
					OrderStateDetail.this, orderid);
			Message msg = new Message();
			msg.obj = localorder;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Lights the progress steps cumulatively: each state activates its own step and every step
	 * before it. For example, ORDER_DOING turns steps one to three black with their "ok" drawables
	 * and leaves step four as laid out. ORDER_SHOP_NO and KEFU_CANCEL light two steps and replace
	 * the second step's label. Any other value leaves the page unchanged.
	 */
	private void showState(int state) {
		switch (state) {
		case States.ORDER_SUBMIT_OK:
			activeState(mTvSumbitOk, mViewSumbitOk, R.drawable.order_state_one_ok);
			break;
		case States.ORDER_SHOP_OK:
			activeState(mTvSumbitOk, mViewSumbitOk,
					R.drawable.order_state_one_ok);
			activeState(mTvShopResp, mViewShopResp,
					R.drawable.order_state_two_ok);
			break;
		case States.ORDER_DOING:
			activeState(mTvSumbitOk, mViewSumbitOk,
					R.drawable.order_state_one_ok);
			activeState(mTvShopResp, mViewShopResp,
					R.drawable.order_state_two_ok);
			activeState(mTvDoing, mViewDoing, R.drawable.order_state_three_ok);
			break;
		case States.ORDER_FINISH:
			activeState(mTvSumbitOk, mViewSumbitOk,
					R.drawable.order_state_one_ok);
			activeState(mTvShopResp, mViewShopResp,
					R.drawable.order_state_two_ok);
			activeState(mTvDoing, mViewDoing, R.drawable.order_state_three_ok);
			activeState(mTvFinish, mViewFinish, R.drawable.order_state_four_ok);
			break;
		case States.ORDER_SHOP_NO:
			activeState(mTvSumbitOk, mViewSumbitOk,
					R.drawable.order_state_one_ok);
			mTvShopResp.setText(R.string.order_state_shop_no);
			activeState(mTvShopResp, mViewShopResp,
					R.drawable.order_state_two_ok);
			break;
		case States.KEFU_CANCEL:
			activeState(mTvSumbitOk, mViewSumbitOk,
					R.drawable.order_state_one_ok);
			mTvShopResp.setText("订单已被客服取消");
			activeState(mTvShopResp, mViewShopResp,
					R.drawable.order_state_two_ok);
			break;
		default:
			break;
		}
	}

	/**
	 * A step counts as reached when its label turns black and its marker view takes the given
	 * drawable.
	 */
	private void activeState(TextView tv, View view, int drawableId) {
		tv.setTextColor(getResources().getColor(R.color.black));
		view.setBackgroundResource(drawableId);
	}

	/**
	 * Empties the current list, then points both the field and the adapter at the new one before
	 * redrawing. The old items therefore never stay on screen.
	 */
	private void flashDatas(List<OrderInfo> datas) {
		detailDatas.clear();
		detailDatas = datas;
		detailAdpate.setmDatas(detailDatas);
		detailAdpate.notifyDataSetChanged();
	}

	/**
	 * Each time label shows characters 10 to 15 of its timestamp. okTime is sliced without any
	 * check, so it must be at least 16 characters long; the other three are skipped when null or
	 * empty. The finish time appears only once state is ORDER_FINISH.
	 */
	private void showTime(String okTime, String responTime, String doingTime,
			String finishTime, int state) {
		mTimevSumbitOk.setText(okTime.substring(10, 16));
		if (!TextUtils.isEmpty(responTime)) {
			if (state == States.KEFU_CANCEL) {
				mTvShopResp.setText("订单已被客服取消");
			} else {
				mTimeDoing.setVisibility(View.VISIBLE);
			}
			mTimeShopResp.setText(responTime.substring(10, 16));
		}
		if (!TextUtils.isEmpty(doingTime)) {
			mTimeDoing.setText(doingTime.substring(10, 16));
			mTimeDoing.setVisibility(View.VISIBLE);
			mTimeFinish.setVisibility(View.VISIBLE);
		}
		if (state == States.ORDER_FINISH && !TextUtils.isEmpty(finishTime)) {
			mTimeFinish.setText(finishTime.substring(10, 16));
			mTimeFinish.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null order changes nothing. Otherwise the times are filled in, the item list is parsed
	 * from the order's JSON, and the totals and notes are built from it before the list is handed
	 * to the adapter.
	 */
	private void showDetails(LocalOrder theOrder) {

		if (theOrder != null) {
			showTime(theOrder.getStarttime(), theOrder.getRespontime(),
					theOrder.getDoingtime(), theOrder.getSuccesstime(),
					theOrder.getState());
			List<OrderInfo> tempdatas = JsonUtil.getOrderInfosFromJson(theOrder
					.getOrderinfo());
			if (tempdatas != null) {
				// Totals the item counts and each count times its unit price. For example, two of
				// an item at "12.5" plus one at "8" give 3份 and ￥33.0. A price that is not a
				// number throws NumberFormatException here.
				int totalFen = 0;
				double allPrice = 0.0;
				for (OrderInfo myOrder : tempdatas) {
					totalFen = totalFen + myOrder.getSum();
					allPrice = allPrice + myOrder.getSum()
							* Double.parseDouble(myOrder.getFond().getPrice());
				}
				tvTotalCount.setText(totalFen + "份");
				tvAllPrice.setText("￥" + allPrice);
				String chargeTemp = theOrder.getTotalCharge();
				// The charge row is shown only for a positive numeric charge. A value that fails
				// to parse is ignored, and the row keeps the visibility it had.
				if (chargeTemp != null) {
					try {
						if (Double.parseDouble(chargeTemp) > 0.0) {
							mllCharege.setVisibility(View.VISIBLE);
							tvTotalCharge.setText("￥" + theOrder.getTotalCharge());
						}
					} catch (Exception e) {
					}
				}

				StringBuffer sb = new StringBuffer();
				sb.append("餐厅：");
				// The restaurant name comes from the first item, so an empty parsed list throws
				// here.
				sb.append(tempdatas.get(0).getFond().getShopname());
				sb.append("\n");
				sb.append("时间：");
				sb.append(theOrder.getStarttime());
				sb.append("\n");
				sb.append("送餐地址：");
				sb.append(theOrder.getAddress());
				sb.append("\n");
				sb.append("备注：");
				sb.append(theOrder.getRemark());
				tvExtraMsg.setText(sb.toString());
			}
			flashDatas(tempdatas);
		}
	}

	/**
	 * Leaving the foreground tells AppContext that no order detail is showing.
	 */
	@Override
	protected void onPause() {
		AppContext.getInstance().setOrderDetail(false);
		// This clears the id that initData registered. onResume sets it again.
		AppContext.getInstance().setOrderidOrderInfo("");
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
