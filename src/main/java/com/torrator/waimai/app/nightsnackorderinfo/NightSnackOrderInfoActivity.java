/*
 * Shows the user's current order grouped by shop before moving on to an order detail screen. On
 * creation, the orders in AppContext's order map are grouped by shop id into AppContext's shared
 * mSnacks list. A background task then fetches each shop's details over HTTP POST, and reDrawView
 * builds one block per shop showing its items, portion count, and price plus delivery fee. mSnacks
 * is shared state: it is rebuilt here, filled in by the task, read by reDrawView, and pruned of
 * empty shops there. A receiver registered in onResume and unregistered in onPause redraws the
 * blocks when the app's broadcast arrives.
 */
package com.torrator.waimai.app.nightsnackorderinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.torrator.waimai.app.entity.Snack;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.nightsnackorderdetail.NightSnackOrderDetailActivity;
import com.torrator.waimai.app.orderdetail.OrderDetailActivity;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.view.LdListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 夜宵订单信息界面
 * 
 */
public class NightSnackOrderInfoActivity extends BaseActivity {

	/**
	 * Order map taken from AppContext; only its values are used, copied into mDatas.
	 */
	private Map<String, OrderInfo> mMyOrder;// 订单
	
	/**
	 * Flat list of all orders, checked by isAllJiacai; the per-shop display reads mSnacks instead.
	 */
	private List<OrderInfo> mDatas;// 订单list
	private OrderInfoAdapter mAdapter;

	private LdListView mListView;
	private Context mContext;

	private LinearLayout mLayoutTwoWay, mLayoutPhone, mLayoutOnline;
	private ImageButton mBtnPhoneWay;

	/**
	 * These four values are sent as intent extras by onBtnClick to the next screen.
	 */
	private int totalSum = 0;// 总份数
	private double totalMoney = 0;// 总价钱
	private double totalCharge = 0; // 需要充值的金额
	private double chargeNuber = 0; // 需要充值的份数

	public static int isPeopleToCharge = 0;

	private int shopType;// 店铺类型

	/**
	 * Only intents with this action make the receiver redraw the shop blocks.
	 */
	private static final String ACTION_NAME = "com.torrator.waimai.broadcast";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_layout);
		mContext = this;
		// The layout must be set before this call, because initData starts the task whose
		// onPreExecute looks up views in it.
		initData();
	}

	@Override
	protected void onResume() {
		// Registered on every resume and unregistered in onPause, so the pair stays balanced
		// across pause and resume cycles.
		super.onResume();
		// 广播接收器
		registerBoradcastReceiver();
	}

	private void initData() {
		mMyOrder = AppContext.getInstance().getMyOrder();
		// A new list is built from the map's values, so its order follows the map's iteration
		// order.
		mDatas = new ArrayList<OrderInfo>(mMyOrder.values());
		initDialog();
		// mSnacks lives in AppContext beyond this screen, so entries from an earlier visit are
		// cleared before regrouping.
		if(AppContext.getInstance().mSnacks!=null){
		AppContext.getInstance().mSnacks.clear();
		}
		 for (int i = 0; i < mDatas.size(); i++) {
			 OrderInfo order = mDatas.get(i);
			// 按店铺把订单分组
			if(AppContext.getInstance().mSnacks!=null){
				// Each order is appended to every entry whose restaurant id matches its shop id.
				// Entries are only created when none match, so there is at most one per shop.
				// Example: orders from shops 5, 7, 5 give two entries: shop 5 with two orders and
				// shop 7 with one.
				boolean flag =false;
				for(int j=0;j<AppContext.getInstance().mSnacks.size();j++){
					if((order.getFond().getShopid()==AppContext.getInstance().mSnacks.get(j).mRestaurant.getId())){
						AppContext.getInstance().mSnacks.get(j).mFoods.add(order);
						flag = true;
					}
				}
				// No entry exists for this shop yet, so start one whose Restaurant carries only
				// the id until the task fills it in.
				if(!flag){
					Snack snack = new Snack();
					Restaurant restaurant = new Restaurant();
					restaurant.setId(order.getFond().getShopid());
					snack.mRestaurant=restaurant;
					List<OrderInfo> foods = new ArrayList<OrderInfo>();
					foods.add(order);
					snack.mFoods=foods;
					AppContext.getInstance().mSnacks.add(snack);
				}
			}else{
				// Handles the first order when the list did not exist yet; after this, later
				// orders take the branch above.
				AppContext.getInstance().mSnacks = new ArrayList<Snack>();
				Snack snack = new Snack();
				Restaurant restaurant = new Restaurant();
				restaurant.setId(order.getFond().getShopid());
				snack.mRestaurant=restaurant;
				List<OrderInfo> foods = new ArrayList<OrderInfo>();
				foods.add(order);
				snack.mFoods=foods;
				AppContext.getInstance().mSnacks.add(snack);
			}
			 
		 }
		// Grouping must be finished before the task starts, since the task iterates mSnacks.
		new InitOrderInfoTask().execute("");
	}
	
	// 异步加载各店铺信息
		private class InitOrderInfoTask extends AsyncTask<String, Integer, String> {

			public InitOrderInfoTask() {
				super();
			}

			@Override
			protected String doInBackground(String... arg0) {
				for (int i = 0; i < AppContext.getInstance().mSnacks.size(); i++) {
					// This runs off the UI thread and does one blocking request per shop, in list
					// order. The entry's restaurant is replaced with what getRestaurantInfo
					// returns; on null it keeps the one that holds only the id.
					Restaurant r = getRestaurantInfo(AppContext.getInstance().mSnacks.get(i).mRestaurant.getId());
					if (r != null)
						AppContext.getInstance().mSnacks.get(i).mRestaurant = r;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after every shop request has finished, so the blocks show
				// whatever details were fetched.
				reDrawView();
				dismissDialog();
				super.onPostExecute(result);

			}

			@Override
			protected void onPreExecute() {
				// The progress dialog is shown before the requests start and dismissed in
				// onPostExecute.
				showDialog();
				initWayLayout();
				super.onPreExecute();
			}
		}

	/*
	 * 初始化订单方式布局
	 */
	private void initWayLayout() {
		mLayoutPhone = (LinearLayout) findViewById(R.id.layout_phone_only_orderinfo);
		mLayoutOnline = (LinearLayout) findViewById(R.id.layout_next_orderinfo);
		mLayoutTwoWay = (LinearLayout) findViewById(R.id.layout_twoway_orderinfo);

		mBtnPhoneWay = (ImageButton) findViewById(R.id.btn_call_way_orderinfo);
		// Only the online-ordering layout is made visible here.
		mLayoutOnline.setVisibility(View.VISIBLE);

	}

	/**
	 * Click handler bound from the layout; it closes the screen.
	 */
	public void btnClick(View v) {
		finish();
	}

	public void onBtnClick(View button) {
		switch (button.getId()) {
		case R.id.layout_next_orderinfo:
			// Refuses to continue when every order is an add-on item, showing a toast instead of
			// opening the next screen.
			if (isAllJiacai()) { // 判断是否满足条件
				ToastUtil.showToast(NightSnackOrderInfoActivity.this,
						"所有内容都为加菜类，不能生成订单");
				return;
			}
			
			Intent it1 = new Intent(this, NightSnackOrderDetailActivity.class);

			it1.putExtra("totalmoney", totalMoney);
			it1.putExtra("totalcharge", totalCharge);
			it1.putExtra("chargenumber", chargeNuber);
			startActivity(it1);
			break;
		case R.id.btn_call_online_orderinfo:
			// Opens the general order detail screen with the same extras, skipping the add-on
			// check.
			Intent it = new Intent(this, OrderDetailActivity.class);
			it.putExtra("totalmoney", totalMoney);
			it.putExtra("totalcharge", totalCharge);
			it.putExtra("chargenumber", chargeNuber);
			startActivity(it);
			break;
		}

	}

	/**
	 * 判断店内是否都是加菜类
	 * 
	 * @return 如果所有内容都为加菜类，返回true;否则，一个不同都返回false
	 */
	private boolean isAllJiacai() {

		// A null or empty list returns true. Any order whose owntype is null or lacks 加菜 stops the
		// scan with false.
		if (mDatas != null) {
			for (OrderInfo tempInfo : mDatas) {
				if (tempInfo.getFond().getOwntype() == null) {
					return false;
				}
				if (tempInfo.getFond().getOwntype() != null
						&& tempInfo.getFond().getOwntype().contains("加菜")) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 注册广播接收器
	 */
	private void registerBoradcastReceiver() {
		final IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	   void reDrawView(){
		// 初始化清理
				LayoutInflater mInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The root is cleared first so that a redraw triggered by the broadcast replaces
				// the shop blocks rather than duplicating them.
				LinearLayout rootlayout = (LinearLayout)findViewById(R.id.nightsnackorderinforootlayout);
					rootlayout.removeAllViews();
					    for(int i=0;i<AppContext.getInstance().mSnacks.size();i++){
					    	// One child block per shop, each with its own list view and an adapter
					    	// over that shop's orders.
					    	LinearLayout childlayout=(LinearLayout) mInflater.inflate(R.layout.order_info_childlayout, null);
							TextView shopnameview = (TextView) childlayout.findViewById(R.id.tv_shop_name_order_info);
							TextView shopaddressview = (TextView) childlayout.findViewById(R.id.tv_shop_address_order_info);
							TextView shopphoneview = (TextView) childlayout.findViewById(R.id.tv_shop_phone_order_info);
							TextView shopremarkview = (TextView) childlayout.findViewById(R.id.tv_shop_remark_order_info);
							LdListView orderlistview = (LdListView) childlayout.findViewById(R.id.lv_myorder);
							OrderInfoAdapter adapter= new OrderInfoAdapter(mContext, AppContext.getInstance().mSnacks.get(i).mFoods);
							shopnameview.setText("餐厅："+AppContext.getInstance().mSnacks.get(i).mRestaurant.getShopname());
							shopphoneview.setText("电话："+AppContext.getInstance().mSnacks.get(i).mRestaurant.getShopphone());
							shopaddressview.setText("地址："+AppContext.getInstance().mSnacks.get(i).mRestaurant.getShopaddress());
							shopremarkview.setText("备注："+AppContext.getInstance().mSnacks.get(i).mRestaurant.getRemark());
							View footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_orderinfo, null);
							TextView mTvCount = (TextView) footerView.findViewById(R.id.tv_count_order_info);
							TextView mTvCountPrice = (TextView) footerView.findViewById(R.id.tv_count_price);
							TextView mTvCountPeisongPrice = (TextView) footerView.findViewById(R.id.tv_count_peisong_price);
							TextView view = (TextView) footerView.findViewById(R.id.tv_charge_desc);
							LinearLayout llPeisong = (LinearLayout) footerView.findViewById(R.id.ll_peisong);
							llPeisong.setVisibility(View.VISIBLE);
							StringBuffer countMsg = new StringBuffer();
							// 设置订单信息的总份数和总价钱的值
							int sum = 0;
							double totalPrice = 0;
							double needtochargeSum = 0; // 需充值的总份数
							// Adds up the portions, and sums each portion count times its price
							// parsed with Double.parseDouble.
							for (OrderInfo info : AppContext.getInstance().mSnacks.get(i).mFoods) {
								sum += info.getSum();
								if (info.getFond().getIscharge() == 1) { // 判断该商品是否需要充值
									needtochargeSum += info.getSum();
								} else if (info.getFond().getIscharge() == 2) {
								}
								double tempPrice = Double.parseDouble(info.getFond()
										.getPrice());
								totalPrice += info.getSum() * tempPrice;
							}
							// The delivery fee is 0.5 per portion. Example: 3 portions priced 12.5
							// give totalPrice 37.5, a fee of 1.5, and a shown total of ￥39.0.
							double peisongPrice = sum * 0.5;
							countMsg.append(sum + getResources().getString(R.string.fen));
							mTvCount.setText(countMsg.toString());
							mTvCountPrice.setText("￥" + (totalPrice + peisongPrice));
							mTvCountPeisongPrice.setText("配送费：" + peisongPrice + "元");
							// The footer is added before setAdapter and is marked not selectable.
							orderlistview.addFooterView(footerView, null, false);
							orderlistview.setAdapter(adapter);
							// A shop whose orders add up to zero portions is dropped from mSnacks
							// instead of shown. i is decremented so the entry that shifts into
							// slot i is not skipped.
							if(sum>0){
							rootlayout.addView(childlayout);
					    	}else{
					    		AppContext.getInstance().mSnacks.remove(i);
							    i--;
					    	}
					    }
	}

	/**
	 * Redraws from mSnacks as it stands, without fetching shop details again.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				Log.d("mfkdwj", "Broadcast");
				reDrawView();
			}
		}
	};

	@Override
	protected void onPause() {
		// Matches the registration made in onResume.
		unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}
	/**
	 * Blocking call, used from doInBackground. It returns the parsed restaurant for a 200
	 * response; any other status or any exception gives null.
	 */
	Restaurant getRestaurantInfo(int shopid) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// 拼装请求参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = null;
		// The shop id and a fixed client value are sent as UTF-8 form fields.
		param = new BasicNameValuePair("shopid", String.valueOf(shopid));
		params.add(param);
		param = new BasicNameValuePair("client", "a2");
		params.add(param);
		// 请求地址
		String url = new URLs().getUrlNightResById();
		HttpPost httpRequest = new HttpPost(url);
		try {
			// 设置请求参数编码
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 执行http请求
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				return JsonUtil.getResFromJson(strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the request succeeded or failed, shutting down the client created for
			// this single call.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
