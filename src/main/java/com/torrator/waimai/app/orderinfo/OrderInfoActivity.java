/*
 * Shows the chosen restaurant's details and the current cart, totals item count, food price and
 * delivery fee, and decides whether the user may continue to OrderDetailActivity. The cart is
 * AppContext's shared order map, and mDatas is a list copy of its values that feeds the adapter.
 * count() recomputes totals from that list and prunes the map to match it. While the screen is
 * resumed, a receiver for ACTION_NAME re-runs count() so the footer stays current. Totals go on as
 * intent extras, and the static isPeopleToCharge is read by OrderDetailActivity when posting.
 */
package com.torrator.waimai.app.orderinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.OrderInfoAdapter;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.orderdetail.OrderDetailActivity;
import com.torrator.waimai.app.utils.PhoneUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.view.LdListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderInfoActivity extends BaseActivity
{
	/**
	 * Broadcast action that triggers a recount; the receiver listens for it only between onResume
	 * and onPause.
	 */
	private static final String ACTION_NAME = "com.torrator.waimai.broadcast";

	private Restaurant mRestaurant;

	private TextView mTvShopName;

	private TextView mTvShopPhone;

	private TextView mTvShopLimit;

	private TextView mTvShopAddress;

	private TextView mTvShopRemark;

	private ImageButton mBtnPhoneWay;

	private LdListView mListView;

	private LinearLayout mLayoutPhone;

	private LinearLayout mLayoutOnline;

	private LinearLayout mLayoutTwoWay;

	private TextView mTvCount;

	private View footerView;

	private Map<String, OrderInfo> mMyOrder;

	private List<OrderInfo> mDatas;

	private OrderInfoAdapter mAdapter;

	/**
	 * Total item count from the last count(), compared against limitsum in isCansong.
	 */
	private int totalSum = 0;

	/**
	 * Food-only subtotal from the last count(); the displayed total adds the delivery fee, but
	 * this value does not.
	 */
	private double totalMoney = 0;

	/**
	 * Delivery fee from the last count(); it stays 0 when the restaurant charges none.
	 */
	private double totalCharge = 0;
	
	/**
	 * Sum of quantities of items with ischarge 1, the ones billed per piece for delivery; passed
	 * on as chargenumber.
	 */
	private double chargeNuber = 0;

	/**
	 * Selects which action layout is shown: 1 phone only, 2 phone or online, 3 online only.
	 */
	private int shopType;

	private TextView mTvChargeDecs;

	private TextView mTvCountPrice;

	private TextView mTvCountPeisongPrice;

	private LinearLayout llPeisong;
	
	/**
	 * Static so OrderDetailActivity can read it; 1 when the cart holds any item with ischarge 2,
	 * otherwise 0.
	 */
	public static int isPeopleToCharge = 0;
	
	
	// broadcast
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_NAME))
			{
				count();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_layout);
		mRestaurant = AppContext.getInstance().getRestaurant();
		shopType = mRestaurant.getShoptype();
		mMyOrder = AppContext.getInstance().getMyOrder();
		// The adapter works on this copy, and count() then makes the shared map follow it.
		mDatas = new ArrayList<OrderInfo>(mMyOrder.values());
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on each resume and removed on each pause, so the receiver is never left
		// registered while the screen is in the background.
		registerBoradcastReceiver();
	}

	private void init()
	{
		mTvShopName = (TextView) findViewById(R.id.tv_shop_name_order_info);
		mTvShopPhone = (TextView) findViewById(R.id.tv_shop_phone_order_info);
		mTvShopLimit = (TextView) findViewById(R.id.tv_shop_limit_order_info);
		mTvShopAddress = (TextView) findViewById(R.id.tv_shop_address_order_info);
		mTvShopRemark = (TextView) findViewById(R.id.tv_shop_remark_order_info);

		mTvShopName.setText(mRestaurant.getShopname());
		mTvShopPhone.setText("电话：" + mRestaurant.getShopphone());
		if (!TextUtils.isEmpty(mRestaurant.getLimit()))
		{
			mTvShopLimit.setText("起送条件：" + mRestaurant.getLimit());
			mTvShopLimit.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mRestaurant.getRemark()))
		{
			mTvShopRemark.setText("备注：" + mRestaurant.getRemark());
			mTvShopRemark.setVisibility(View.VISIBLE);
		}
		mTvShopAddress.setText("地址：" + mRestaurant.getShopaddress());

		initWayLayout();
		initListView();
	}

	private void initListView()
	{
		mListView = (LdListView) findViewById(R.id.lv_myorder);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.view_footer_orderinfo, null);

		mTvCount = (TextView) footerView
				.findViewById(R.id.tv_count_order_info);
		mTvCountPrice = (TextView) footerView.findViewById(R.id.tv_count_price);
		mTvCountPeisongPrice = (TextView) footerView
				.findViewById(R.id.tv_count_peisong_price);
		mTvChargeDecs = (TextView) footerView.findViewById(R.id.tv_charge_desc);
		llPeisong = (LinearLayout) footerView.findViewById(R.id.ll_peisong);
		// The footer is not selectable and holds the count, price and fee views that count()
		// writes.
		mListView.addFooterView(footerView, null, false);
		mAdapter = new OrderInfoAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);

		// Runs once here so the totals and the proceed checks have values before any broadcast
		// arrives.
		count();
	}

	private void initWayLayout()
	{

		mLayoutPhone = (LinearLayout) findViewById(R.id.layout_phone_only_orderinfo);
		mLayoutOnline = (LinearLayout) findViewById(R.id.layout_next_orderinfo);
		mLayoutTwoWay = (LinearLayout) findViewById(R.id.layout_twoway_orderinfo);

		mBtnPhoneWay = (ImageButton) findViewById(R.id.btn_call_way_orderinfo);

		if (!TextUtils.isEmpty(shopType + ""))
		{
			// Any other type shows none of the three action layouts.
			switch (shopType)
			{
			case 1:
				mLayoutPhone.setVisibility(View.VISIBLE);
				break;
			case 2:
				mLayoutTwoWay.setVisibility(View.VISIBLE);
				mBtnPhoneWay.setVisibility(View.VISIBLE);
				break;
			case 3:
				mLayoutOnline.setVisibility(View.VISIBLE);
				break;
			}
		} else
		{
			mLayoutPhone.setVisibility(View.VISIBLE);
		}

	}

	public void btnClick(View view)
	{
		finish();
	}

	public void onBtnClick(View view)
	{
		switch (view.getId())
		{
		case R.id.layout_next_orderinfo:
			// Checks run in order: minimum order, then not all add-on items, then restaurant
			// online.
			if (isCansong())
			{
				//判断是否全为加菜
				if(isAllJiacai()){
					ToastUtil.showToast(this, "所有内容都为加菜类，不能生成订单");
					break;
				}
				if (mRestaurant.isIsonline())
				{
					Intent it = new Intent(this, OrderDetailActivity.class);
					it.putExtra("totalmoney", totalMoney);
					it.putExtra("totalcharge", totalCharge);
					it.putExtra("chargenumber", chargeNuber);
					startActivity(it);
				} else
				{
					ToastUtil.showToast(this, "餐厅不在线");
				}
			} else
			{
				ToastUtil.showToast(this, "未达到起送条件");
			}
			break;
		case R.id.layout_phone_only_orderinfo:
			// 直接拨打电话
			PhoneUtil.tell(this, mRestaurant.getShopphone());
			break;
		case R.id.btn_call_way_orderinfo:
			// 拨打电话
			PhoneUtil.tell(this, mRestaurant.getShopphone());
			break;
		// Same as the online-only path, but without the all-add-on check.
		case R.id.btn_call_online_orderinfo:
			if (isCansong())
			{
				if (mRestaurant.isIsonline())
				{
					Intent it = new Intent(this, OrderDetailActivity.class);
					it.putExtra("totalmoney", totalMoney);
					it.putExtra("totalcharge", totalCharge);
					it.putExtra("chargenumber", chargeNuber);
					startActivity(it);
				} else
				{
					ToastUtil.showToast(this, "餐厅不在线");
				}
			} else
			{
				ToastUtil.showToast(this, "未达到起送条件");
			}
			break;
		}
	}
	
	/**
	 * True only if every item's owntype contains 加菜; an item with a null owntype makes it false,
	 * and an empty or null list counts as all add-ons.
	 */
	private boolean isAllJiacai(){
		if(mDatas != null){
			for(OrderInfo tempInfo:mDatas){
				if(tempInfo.getFond().getOwntype() == null || !tempInfo.getFond().getOwntype().contains("加菜")){
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Passes when no limit is set, or when at least one set limit is met. Example: limitmoney 20
	 * and limitsum 3, with 18.5 in food and 3 items, gives true because the count limit is met.
	 * Limits must be whole numbers, since Integer.parseInt throws on anything else.
	 */
	private boolean isCansong()
	{
		boolean isMoneOk = false;
		boolean isSumOk = false;
		String strMoney = mRestaurant.getLimitmoney();
		if (TextUtils.isEmpty(strMoney))
		{
		} else
		{
			int startMoney = Integer.parseInt(strMoney);
			if (totalMoney == startMoney || totalMoney > startMoney)
			{
				isMoneOk = true;
			}
		}
		String strSum = mRestaurant.getLimitsum();
		if (TextUtils.isEmpty(strSum))
		{
		} else
		{
			int startSum = Integer.parseInt(strSum);
			if (totalSum == startSum || totalSum > startSum)
			{
				isSumOk = true;
			}
		}
		// Fails only when some limit exists and none of them is met.
		if (!TextUtils.isEmpty(strSum) || !TextUtils.isEmpty(strMoney))
		{
			if (!isMoneOk && !isSumOk)
			{
				return false;
			}
		}
		return true;
	}

	private void count()
	{
		// A line removed with − leaves the shared order too, which OrderDetailActivity submits.
		mMyOrder.values().retainAll(mDatas);
		// An empty cart closes this screen instead of showing zero totals.
		if (mDatas.size() > 0)
		{
			StringBuffer countMsg = new StringBuffer();
			int sum = 0;
			double totalPrice = 0;
			double peisongPrice = 0;
			double needtochargeSum = 0;
			boolean isPeopleWork =false;
			for (OrderInfo info : mDatas)
			{
				sum += info.getSum();
				// 如果是1，我们就算
				if (info.getFond().getIscharge() == 1)
				{
					// Items with ischarge 1 are billed per piece; items with ischarge 2 are
					// delivered by staff and only raise the flag.
					needtochargeSum += info.getSum();
				} else if (info.getFond().getIscharge() == 2){
					isPeopleWork = true;
				}
				// Prices are stored as strings and parsed per line; each line adds quantity times
				// price, e.g. 2 at 12.5 adds 25.0.
				double tempPrice = Double.parseDouble(info.getFond().getPrice());
				totalPrice += info.getSum()
						* tempPrice;
			}
			//把配送费数量记下来
			chargeNuber = needtochargeSum;
			//判断人员配送是否有要配送的单
			if(isPeopleWork){
				isPeopleToCharge = 1;
			}
			else{
				isPeopleToCharge = 0;
			}
			if (mRestaurant.isIscharge())
			{
				llPeisong.setVisibility(View.VISIBLE);
				// Example: charge 1.5 with 2 billed items gives 3.0; with startcharge 5 the fee is
				// raised to 5.0.
				peisongPrice = needtochargeSum
						* Double.parseDouble(mRestaurant.getCharge());
				//如果包含人员送，而其他不需要配送，则不显示配送费
				if(peisongPrice == 0 && isPeopleWork){
					// In this case the fee stays 0 and its row is hidden.
					llPeisong.setVisibility(View.GONE);
				} else if (peisongPrice < Double.parseDouble(mRestaurant
						.getStartcharge()))
				{
					peisongPrice = Double.parseDouble(mRestaurant
							.getStartcharge());
				}
				// Rounds to two decimals for display, e.g. 4.999 shows as 5.0; the stored fee is
				// not rounded.
				mTvCountPeisongPrice.setText("￥" + Math.round(peisongPrice * 100) / 100.0);
				if (!TextUtils.isEmpty(mRestaurant.getChargedesc()))
				{
					mTvChargeDecs.setText("*" + mRestaurant.getChargedesc());
					mTvChargeDecs.setVisibility(View.VISIBLE);
				}
				totalCharge = peisongPrice;
			}
			countMsg.append(sum + getResources().getString(R.string.fen));
			mTvCount.setText(countMsg.toString());
			// The shown total includes the fee, while totalMoney below holds the food price alone.
			mTvCountPrice.setText("￥" + Math.round((totalPrice + peisongPrice) * 100) / 100.0);
			totalSum = sum;
			totalMoney = totalPrice;
		} else
		{
			finish();
		}

	}

	/**
	 * 註冊廣播
	 */
	private void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onPause()
	{
		// 销毁在onResume()方法中的广播
		unregisterReceiver(mBroadcastReceiver);

		super.onPause();
	}

}
