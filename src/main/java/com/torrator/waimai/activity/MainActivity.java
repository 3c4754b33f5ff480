/*
 * Home screen with a rotating ad banner and buttons that lead to the app's other screens. The
 * location stored in AppContext gates both ordering and ad loading. With no location yet, the
 * order and shake buttons show a wait dialog and start a five-second TimerRunnable. After that,
 * either the location broadcast receiver opens the chosen screen or the message-10 branch gives
 * up. requestAds posts the coordinates and, on a usable reply, starts ShowAdRunable, which asks
 * mHandler to move the pager every 3 s. adShowPos, gotowhat and starttime are shared between the
 * button handlers, the receiver, the handler and the rotation thread.
 */
package com.torrator.waimai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.AdPagerAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.Ads;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.favorite.FavoriteActivity;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.mine.MineActivity;
import com.torrator.waimai.app.myorder.MyOrderActivity;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.orderdetail.OfficeActivity;
import com.torrator.waimai.app.push.TorratorPush;
import com.torrator.waimai.app.shake.ShakeActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.NetGpsUtil;
import com.torrator.waimai.app.utils.PhoneUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.utils.UpdateManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{

	/**
	 * Same object as this. It is kept so code inside the anonymous receiver can pass the activity
	 * rather than the receiver.
	 */
	private Context mContext;
	private RelativeLayout mRelLayout;
	private ImageView mIvNoAds;	
	private ViewPager mViewPager;
	private PageIndicator mIndicator;	
	private AdPagerAdapter mAdapter;
	/**
	 * Last page reported by onPageSelected, whether the user swiped or the rotation moved it.
	 * adClick uses it to pick the ad.
	 */
	private int adPosition = 0;
	/**
	 * Page the rotation thread will request next. It is written on that background thread and read
	 * on the main thread in handleMessage.
	 */
	private int adShowPos = 0;
	private Thread showThread;
	/**
	 * Screen to open once a location arrives: 0 for BeginOrderActivity, 1 for ShakeActivity. The
	 * receiver reads it.
	 */
	private int gotowhat = 0;
	/**
	 * Wall-clock ms when the current location wait began. The receiver and the handler both treat
	 * 5000 ms or more since then as timed out.
	 */
	private long starttime = 0;
	/**
	 * Set true after the first non-null ad list and never reset here, so each later requestAds
	 * call sends nothing.
	 */
	private boolean isShowing = false;
	private UpdateManager updateManager;
	/**广告数据**/
	private List<Ads> mAdsDatas;
	/**
	 * Assigned on the AsyncTask worker thread, so it reads null until doInBackground has finished.
	 */
	public TorratorPush push;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==0){
				 // Message 0 comes from ShowAdRunable. The page change happens here because that
				 // thread must not touch the ViewPager itself.
				 mViewPager.setCurrentItem(adShowPos);
			}else if(msg.what==10){
				
				// Acts only if there is still no location and the wait dialog is still up. If the
				// receiver already closed it, this does nothing; otherwise the user is sent to
				// pick a place by hand.
				// A timer from an earlier, cancelled wait fires before 5 s of the current one and
				// is ignored.
				if(AppContext.getInstance().getLocation() == null
						&& System.currentTimeMillis() - starttime >= 5000){
					
					if(progressDialog.isShowing()){					
						dismissDialog();
						ToastUtil.showToast(MainActivity.this, "无法定位到你的位置，请选择你的位置");
						Intent gotoOffice = new Intent();
						gotoOffice.putExtra("tag", "main");
						gotoOffice.setClass(MainActivity.this, OfficeActivity.class);
						startActivity(gotoOffice);	
					}
					
				}				
			}
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		updateManager = new UpdateManager(MainActivity.this);
		updateManager.checkUpDateHome();
		mContext = this;
		// A Thread can be started only once, so requestAds replaces one that is not alive with a
		// new instance before starting it.
		showThread = new Thread(new ShowAdRunable());
		initDialog();
		// The user can back out of the location wait. Once the dialog is gone, neither the
		// receiver nor message 10 opens another screen.
		progressDialog.setCancelable(true);
		initView();
		// requestAds does nothing yet if no location is stored. onResume and each location
		// broadcast call it again.
		loginInServer();
		requestAds(); 		
	}
	
	/**
	 * 在后台初始化推送
	 */
	private void loginInServer() {
		// The string argument is ignored by doInBackground.
		new PushLoginTask().execute("");
		
	}
	
	/**
	 * Builds TorratorPush off the main thread. On an exception the trace is printed and push stays
	 * null.
	 */
	class PushLoginTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				push = new TorratorPush(getApplicationContext(),
						PhoneUtil.getUid(getApplicationContext()));
			} catch (Exception e) {				
				e.printStackTrace();
			}
			return null;
		}		
	}

	private void initView() {
		mRelLayout = (RelativeLayout)findViewById(R.id.rel_ad_main);
		mIvNoAds = (ImageView)findViewById(R.id.iv_no_ad_default_home);
		
		// 初始化viewpager
		initViewPager();
		
	}

	// 初始化viewpager
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_main);
		// The adapter starts with this empty list. requestAds later swaps in a new list object and
		// passes it through setDatas, so the field and the adapter stay pointing at the same data.
		mAdsDatas = new ArrayList<Ads>();
		mAdapter = new AdPagerAdapter(this, mAdsDatas);
		mViewPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_main);
		mIndicator.setViewPager(mViewPager);
		// Only the selected index is recorded. The rotation keeps its own counter in adShowPos, so
		// after a swipe the next automatic move follows that counter, not the swiped page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@Override
			public void onPageSelected(int position) {
				adPosition = position;			
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
				
			}			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
				
			}
		});
	}	
	
	/**点击广告响应事件**/
	public void adClick(View view){
		
		// Type 1 runs the same location-gated flow as the order button. Type 2 opens FoodActivity
		// with the ad's shop id. Type 3 opens AdActivity with its big picture. Any other type does
		// nothing.
		Ads ad = mAdsDatas.get(adPosition);
		switch (ad.getType()) {
		
		case 1:
			gotoBeginOrder();		
			break;
			
		case 2:
			
			Intent itfood = new Intent();
			itfood.setClass(this, FoodActivity.class);
			itfood.putExtra("shopidfrommain", ad.getShopid());
			startActivity(itfood);
			break;
			
		case 3:
			Intent it = new Intent();
			it.setClass(this, AdActivity.class);
			it.putExtra("adbig", ad.getBitpic());
			startActivity(it);
			break;
			
		default:
			break;
		}
		
	}	
	
	class ShowAdRunable implements Runnable{

		@Override
		public void run() {			
			// Every 3 s, advance and wrap: with 3 ads, 0,1,2,0. With an empty list, size-1 is -1,
			// so it stays at 0. The loop ends when the thread is interrupted; other exceptions are
			// printed and it goes on.
			while (true) {
				try {
					Thread.sleep(3000);
					if( adShowPos < (mAdsDatas.size() -1) ){
						adShowPos++;
					}else {
						adShowPos = 0;
					}
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
	}

	class CheckUpdateListener implements Runnable{

		@Override
		public void run() {			
		}		
	}

	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause keeps the pair balanced, so location
		// broadcasts reach this screen only while it is in the foreground.
		registerBoradcastReceiver();
		requestAds();		
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {		
		 unregisterReceiver(mBroadcastReceiver);	
		super.onPause();
		MobclickAgent.onPause(this); 
	}	

	@Override
	protected void onDestroy() {
		// 停止广告轮播线程
		showThread.interrupt();
		super.onDestroy();
	}
	
	/*** 注册广播 **/
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.torrator.waimai.locaiton");
		registerReceiver(mBroadcastReceiver, myIntentFilter);	
	}
	
	/*定位*/
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {		
			// Identical action string to the one WelActivity broadcasts for each fix.
			if(intent.getAction().equals("com.torrator.waimai.locaiton")){
				
				// Acts only while the wait dialog is up. For example, a broadcast 3000 ms into the
				// wait with no location does nothing. One at 6200 ms with no location closes the
				// dialog and shows the retry toast.
				if(progressDialog.isShowing() ){
					
					if(AppContext.getInstance().getLocation() != null){
						
						dismissDialog();	
						if(gotowhat==1){	
							
							IntentUtil.rendTo(mContext, ShakeActivity.class);
						}else {
							
							IntentUtil.rendTo(mContext, BeginOrderActivity.class);
						}
						
					}else if ( System.currentTimeMillis() - starttime >= 5000 ) {
						dismissDialog();
						ToastUtil.showToast(mContext, "无法定位到你的位置，请重新尝试");				
					}						
				}				
				// Runs for every broadcast, dialog or not, so the first one after a location is
				// stored loads the ads. After a successful load, isShowing turns later calls into
				// no-ops.
				requestAds();				
			}			
		}		
	};		
	
	/**
	 * One-shot timer: it sleeps 5 s and posts message 10. A new one starts for each wait and none
	 * is cancelled.
	 */
	class TimerRunnable implements Runnable{

		@Override
		public void run() {		
			try {
				Thread.sleep(5000);
				Message msg = new Message();
				msg.what = 10;
				mHandler.sendMessage(msg);	
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}			
		}		
	}
	
	/**前往点单页面**/
	private void gotoBeginOrder(){
		
		// Set before the checks so a later location broadcast opens BeginOrderActivity, not
		// ShakeActivity.
		gotowhat = 0 ;	
		if(AppContext.getInstance().getLocation() != null){
			IntentUtil.rendTo(this, BeginOrderActivity.class);
		}else if (NetGpsUtil.isNetworkConnected(this)) {           	      	    	 
			    starttime = System.currentTimeMillis();
			    showDialog();	
			    new Thread(new TimerRunnable()).start(); 

		 }else {

		    ToastUtil.showToast(mContext, "无法连接到网络");
		}		
	}

	public void onClick_Event(View view){	

		switch (view.getId()) {
		case R.id.btn_begin_main:
			
			gotoBeginOrder();
			break;
			
		case R.id.btn_shake_main:

			// Same three-way flow as gotoBeginOrder. The only difference is gotowhat 1, so the
			// receiver opens ShakeActivity.
			gotowhat = 1 ;	
			if(AppContext.getInstance().getLocation() != null){
				
				IntentUtil.rendTo(this, ShakeActivity.class);
			}else if (NetGpsUtil.isNetworkConnected(this)) {           	      	    	 
				    starttime = System.currentTimeMillis();
				    showDialog();	
				    new Thread(new TimerRunnable()).start(); 

			 }else {

			    ToastUtil.showToast(mContext, "无法连接到网络");
			}
			break;
			
		case R.id.btn_fav_main:
			
			IntentUtil.rendTo(this, FavoriteActivity.class);
			break;
			
		case R.id.btn_mine_main:
			
			IntentUtil.rendTo(this, MineActivity.class);
			break;
			
		case R.id.btn_orders_main:
			
			IntentUtil.rendTo(this, MyOrderActivity.class);
			break;

		default:
			break;
		}		
	}	
	
	/**
	 * Sends longitude and latitude as strings. A NO_DATA reply leaves the banner unchanged. A
	 * reply JsonUtil cannot turn into a list hides the banner, shows the default image and stops
	 * the rotation.
	 */
	private void requestAds() {
		MyLocation location = AppContext.getInstance().getLocation();
		if(location != null){

			if(!isShowing){
				
				RequestParams params = new RequestParams();
				params.put("longitude", location.getLongitude()+"");
				params.put("latitude", location.getLatitude()+"");
					 
				AppClient.post(new URLs().getURLAds(), params, new AsyncHttpResponseHandler(){
							 @Override
					            public void onSuccess(int statusCode, String content){
								if(!content.equals(ResponseMsg.NO_DATA)){				 
									List<Ads> ads = JsonUtil.getAds(content);
									if(ads != null){
										isShowing = true;
										mAdsDatas.clear();
										mAdsDatas = ads;
										mAdapter.setDatas(mAdsDatas);
										mAdapter.notifyDataSetChanged();
										mRelLayout.setVisibility(View.VISIBLE);
										mIvNoAds.setVisibility(View.GONE);
										// A finished thread cannot be restarted, so a new one is
										// made only when none is running. This avoids a second
										// rotation loop.
										if(!showThread.isAlive()){
											showThread = new Thread(new ShowAdRunable());
											showThread.start();
										}
									}else {
										mRelLayout.setVisibility(View.GONE);
										mIvNoAds.setVisibility(View.VISIBLE);
										if(showThread.isAlive()){
											showThread.interrupt();
										}
									}		
								  }	
								}
								
					});
			}			
		}
	}	
}
