/*
 * Runs the app's home screen: a rotating ad carousel, category tiles, a shake tile, a "flexible"
 * tile and two footer buttons. Ads, flexible and shake data are fetched only once AppContext holds
 * a location, on resume and again on each location broadcast. Opening an ordering screen also
 * needs a location. Without one, the target is saved in gotowhat, gotostype and gotoitype, a wait
 * dialog opens and a 5-second timer starts. Then either the location broadcast replays the saved
 * target, or timer message 10 sends the user to pick a place in OfficeActivity. Background threads
 * reach the UI only through mHandler messages.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.AdPagerAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.Ads;
import com.torrator.waimai.app.entity.Flexible;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.ShakeOrMarket;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.favorite.FavoriteActivity;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.mine.MineActivity;
import com.torrator.waimai.app.myorder.MyOrderActivity;
import com.torrator.waimai.app.nightsnack.NightSnackActivity;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.orderdetail.OfficeActivity;
import com.torrator.waimai.app.push.TorratorPush;
import com.torrator.waimai.app.shake.ShakeActivity;
import com.torrator.waimai.app.utils.ImageUtil;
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

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the touch listener for all nine home tiles and footer buttons, telling
 * them apart by view id.
 */
public class Main extends BaseActivity implements View.OnTouchListener {
	/**
	 * 当前的视图（显示全部商家）
	 */
	public static final int SHOW_ALL_SHOP = 1;

	/**
	 * 当前的视图（只显示某个商家）
	 */
	public static final int SHOW_ONE_SHOP = 2;

	/**
	 * Ad type that opens AdAppActivity, with the app's details handed over through CurrentApp's
	 * static fields.
	 */
	public static final int DOWNLOAD_APP = 3;

	/**
	 * Ad type that opens AdWebActivity with the ad's url as the "url" extra.
	 */
	public static final int SHOW_WEBVIEW = 4;

	/**
	 * Created in onCreate, where checkUpDateHome is called once per activity creation.
	 */
	private UpdateManager updateManager;

	/**
	 * 查看是否是已经展现广告
	 */
	public static boolean isShowing = false;
	/**
	 * 切换到那个activity
	 */
	private int gotowhat = 0;
	/**
	 * 等待定位时要打开的分类或商家类型
	 */
	private String gotostype;
	/**
	 * Numeric shop type the receiver replays only when gotowhat is 0 and gotostype is null.
	 */
	private int gotoitype;
	/**
	 * 开始寻找位置的时间
	 */
	private long starttime = 0;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 广告视图的指示器
	 */
	private CirclePageIndicator mIndicator;// 指示器
	/**
	 * 广告的适配器
	 */
	private AdPagerAdapter mAdapter;// 广告适配器
	/**
	 * 广告视图
	 */
	private ViewPager mViewPager;// 广告视图
	/**
	 * 广告视图的展示相对布局
	 */
	private RelativeLayout mRelLayout;// 广告展示布局
	/**
	 * 没有广告的时候的默认ImageView
	 */
	private ImageView mIvNoAds;// 当没有广告的时候展示的ImageView
	/**
	 * 当前选中的广告页
	 */
	private int adPosition = 0;// 当前选中的广告页
	/**
	 * 广告显示的INDEX
	 */
	private int adShowPos = 0; // 要显示的广告的INDEX
	/**
	 * requestAds starts a fresh thread when this one is not alive; onDestroy interrupts it to end
	 * the rotation.
	 */
	private Thread showThread;// 循环播放广告的线程
	/*
	 * 广告的数据List
	 */
	private List<Ads> mAdsDatas;
	/**
	 * 显示菜品分类的layout
	 */
	private LinearLayout mLayoutFastfood;
	/**
	 * 显示菜品分类的layout
	 */
	private LinearLayout mLayoutNoodle;
	/**
	 * 显示菜品分类的layout
	 */
	private LinearLayout mLayoutDrink;
	/**
	 * 显示摇一摇的layout
	 */
	private ImageView mLayoutshake;
	/**
	 * 显示附近商家的layout
	 */
	private LinearLayout mLayoutNearby;
	/**
	 * 显示收藏美食的layout
	 */
	private LinearLayout mLayoutMyfood;
	/**
	 * 显示弹性的layout
	 */
	private ImageView mLayoutflexible;
	/**
	 * 我的订单
	 */
	private LinearLayout mLayoutMyOrder;
	/**
	 * 我的账户
	 */
	private LinearLayout mLayoutMyAccount;
	/**
	 * Footer text and icon pairs, switched between pressed and normal resources by setViewSelector
	 * in onTouch.
	 */
	private TextView mTvMyOrder;// 我的订单的字
	private ImageView mIvMyOrder;// 我的订单的图
	private TextView mTvMyAccount;// 我的账户的字
	private ImageView mIvMyAccount;// 我的账户的图
	/**
	 * 食物类型
	 */
	public static final String SHOP_TYPE_FASTFOOD = "快餐";
	/**
	 * These strings travel to BeginOrderActivity as its data; SHOP_TYPE_ALL serves both the nearby
	 * tile and SHOW_ALL_SHOP ads.
	 */
	public static final String SHOP_TYPE_NOODLE = "粉面";
	public static final String SHOP_TYPE_DRINK = "饮料甜品";
	public static final String SHOP_TYPE_ALL = "全部";

	/**
	 * Stays null until requestFlexible succeeds; while null, releasing the flexible tile opens
	 * nothing.
	 */
	private Flexible mFlexible = null;
	/**
	 * While null the shake tile opens ShakeActivity; once loaded, it opens BeginOrderActivity with
	 * this object's shop type.
	 */
	private ShakeOrMarket shakeormarket = null;
	/**
	 * Assigned on PushLoginTask's background thread, and left null if the constructor throws.
	 */
	public TorratorPush push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_v2);
		this.mContext = this;
		updateManager = new UpdateManager(this);
		updateManager.checkUpDateHome();
		// The thread is started only when ads arrive. A Thread can be started only once, so a
		// stopped one is replaced by a new one before it starts again.
		showThread = new Thread(new ShowAdRunable());
		// Being cancelable lets the user back out of a location wait; the receiver and the timeout
		// handler both check progressDialog.isShowing() and stand down once it is gone.
		initDialog();
		progressDialog.setCancelable(true);
		// These fill the fields that setTouchListener registers on, so they must run before it.
		initLayouts();
		initFooter();
		initView();
		setTouchListener();

		// 推送登录
		loginInServer();
	}

	/**
	 * 初始化广告视图
	 */
	private void initView() {
		mRelLayout = (RelativeLayout) findViewById(R.id.rel_ad_main);
		mIvNoAds = (ImageView) findViewById(R.id.iv_no_ad_default_home);
		initViewPager();
	}

	/**
	 * 菜品分类的跳点
	 * 
	 * @param stype
	 */
	private void gotoBeginOrder(String stype) {
		// Recording gotowhat 0 and a non-null gotostype lets the broadcast receiver replay this
		// exact overload once a location arrives.
		gotowhat = 0;
		gotostype = stype;
		if (AppContext.getInstance().getLocation() != null) {
			IntentUtil.rendToWithData(this, BeginOrderActivity.class, stype);
		} else {
			// With no network there is no wait: only a toast, and the saved target is never
			// replayed unless a broadcast arrives while a dialog is showing.
			if (NetGpsUtil.isNetworkConnected(this)) {
				// Start of the wait; both the timeout handler and the receiver measure the 5000 ms
				// against this stamp.
				starttime = System.currentTimeMillis();
				showDialog();
				new Thread(new TimerRunnable()).start();
			} else {
				ToastUtil.showToast(mContext, "无法连接到网络");
			}

		}
	}

	/**
	 * 按商家类型编号的跳点
	 * 
	 * @param itype
	 */
	private void gotoBeginOrder(int itype) {
		gotowhat = 0;
		// Clearing gotostype makes the receiver choose the int overload with gotoitype instead of
		// the string one.
		gotostype = null;
		gotoitype = itype;
		if (AppContext.getInstance().getLocation() != null) {
			Intent it = new Intent();
			// Passes the numeric type as the "itype" extra rather than the string data the other
			// overload sends.
			it.putExtra("itype", itype);
			it.setClass(this, BeginOrderActivity.class);
			startActivity(it);
		} else {
			if (NetGpsUtil.isNetworkConnected(this)) {
				starttime = System.currentTimeMillis();
				showDialog();
				new Thread(new TimerRunnable()).start();
			} else {
				ToastUtil.showToast(mContext, "无法连接到网络");
			}
		}
	}

	/**
	 * 显示摇一摇的跳点
	 */
	private void gotoShake() {
		// gotowhat 1 makes the receiver open ShakeActivity, whatever gotostype holds.
		gotowhat = 1;
		if (AppContext.getInstance().getLocation() != null) {
			IntentUtil.rendTo(mContext, ShakeActivity.class);
		} else {
			if (NetGpsUtil.isNetworkConnected(mContext)) {
				starttime = System.currentTimeMillis();
				showDialog();
				new Thread(new TimerRunnable()).start();
			} else {
				ToastUtil.showToast(mContext, "无法连接到网络");
			}

		}
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_main);
		// The adapter shares this same list instance; requestAds refills it in place.
		mAdsDatas = new ArrayList<Ads>();
		mAdapter = new AdPagerAdapter(this, mAdsDatas);
		mViewPager.setAdapter(mAdapter);
		// 指示器
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_mainv);
		mIndicator.setViewPager(mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				adPosition = position;
				mIndicator.setCurrentItem(position);
			}
		});
	}

	/**
	 * 广告的点击事件
	 * 
	 * @param view
	 */
	public void adClick(View view) {
		// The ad under the page currently shown; its type picks one of four destinations, and
		// unknown types do nothing.
		Ads ad = mAdsDatas.get(adPosition);
		switch (ad.getType()) {
		case SHOW_ALL_SHOP:// 显示全部商家
			gotoBeginOrder(SHOP_TYPE_ALL);
			break;

		case SHOW_ONE_SHOP:// 点击进入对应商家的购买列表
			gotoShop(ad.getShopid());
			break;
		case DOWNLOAD_APP:// 点击进入广告的详细内容,可以进行广告的下载
			gotoDownload(ad.getAppname(), ad.getAppVersion(), ad.getIcon(), ad.getBitpic(), ad.getAppDesctext(),
					ad.getPath());
			break;

		case SHOW_WEBVIEW:// 点击进入广告的详细内容
			gotoWebView(ad.getUrl());
			break;

		default:
			break;
		}
	}

	/**
	 * 跳到ADWebview的点
	 * 
	 * @param url
	 */
	private void gotoWebView(String url) {
		Intent it = new Intent();
		it.setClass(this, AdWebActivity.class);
		it.putExtra("url", url);
		startActivity(it);
	}

	/**
	 * 下载应用的跳点
	 */
	private void gotoDownload(String appname, String appversion, String icon, String picture, String description,
			String path) {
		Intent it = new Intent();
		it.setClass(this, AdAppActivity.class);
		// Each download-ad click overwrites these static fields before AdAppActivity starts.
		CurrentApp.appname = appname;
		CurrentApp.version = appversion;
		CurrentApp.icon = icon;
		CurrentApp.picture = picture;
		CurrentApp.description = description;
		CurrentApp.path = path;
		startActivity(it);
	}

	/**
	 * 跳到ADActivity的点
	 * 
	 * @param url
	 */
	private void gotoAdDetail(String url) {
		Intent it = new Intent();
		it.setClass(this, AdActivity.class);
		it.putExtra("adbig", url);
		startActivity(it);
	}

	/**
	 * 深夜宵夜跳点
	 */
	private void gotoNightSnack() {
		Intent it = new Intent();
		it.setClass(this, NightSnackActivity.class);
		startActivity(it);
	}

	/**
	 * 商家的点击跳点
	 * 
	 * @param shopId
	 */
	private void gotoShop(int shopId) {
		Intent itfood = new Intent();
		itfood.setClass(this, FoodActivity.class);
		// The shop id goes out as the "shopidfrommain" extra.
		itfood.putExtra("shopidfrommain", shopId);
		startActivity(itfood);
	}

	/**
	 * 请求网络，获取广告数据
	 */
	private void requestAds() {
		MyLocation location = AppContext.getInstance().getLocation();
		// Without a location nothing is requested; the receiver calls this again once one arrives.
		if (location != null) {
			// isShowing stays true after a successful load, so further resumes and broadcasts skip
			// the request until onPause resets it.
			if (!isShowing) {
				RequestParams params = new RequestParams();
				params.put("longitude", location.getLongitude() + "");
				params.put("latitude", location.getLatitude() + "");
				AppClient.post(new URLs().getURLAds(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// A NO_DATA reply leaves the current ads, visibility and rotation
						// unchanged.
						if (!content.equals(ResponseMsg.NO_DATA)) {
							List<Ads> ads = JsonUtil.getAds(content);
							if (ads != null) {
								isShowing = true;
								// Clearing and refilling the shared list keeps the adapter's
								// reference valid.
								mAdsDatas.clear();
								mAdsDatas.addAll(ads);
								mAdapter.setDatas(mAdsDatas);
								mAdapter.notifyDataSetChanged();
								mRelLayout.setVisibility(View.VISIBLE);
								mIvNoAds.setVisibility(View.GONE);
								// A Thread cannot be restarted, so a finished one is replaced; a
								// running one keeps rotating over the new list.
								if (!showThread.isAlive()) {
									showThread = new Thread(new ShowAdRunable());
									showThread.start();
								}
							} else {
								// An unparsable reply hides the carousel, shows the default image
								// and stops rotation.
								mRelLayout.setVisibility(View.GONE);
								mIvNoAds.setVisibility(View.VISIBLE);
								if (showThread.isAlive()) {
									showThread.interrupt();
								}

							}
						}
					}
				});
			}
		}
	}

	/**
	 * 在后台线程中登录推送服务
	 */
	private void loginInServer() {
		// The argument is not read; the task only builds the push client off the main thread.
		new PushLoginTask().execute("");
	}

	class PushLoginTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				push = new TorratorPush(getApplicationContext(), PhoneUtil.getUid(getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 循环播放广告的线程
	 * 
	 */
	class ShowAdRunable implements Runnable {
		@Override
		public void run() {
			// Every 3 s the index advances and wraps: with 3 ads it goes 0, 1, 2, 0. With an empty
			// list, size - 1 is -1, so it stays at 0.
			while (true) {
				try {
					Thread.sleep(3000);
					if (adShowPos < mAdsDatas.size() - 1) {
						adShowPos++;
					} else {
						adShowPos = 0;
					}
					// The ViewPager is a view, so the page change is handed to the main thread
					// through mHandler instead of being made here.
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					// 停止轮播
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 等位线程
	 * 
	 */
	class TimerRunnable implements Runnable {
		@Override
		public void run() {
			// Each wait starts its own timer and earlier timers are not cancelled, which is why
			// the handler rechecks elapsed time.
			try {
				// 等待5秒后检查是否已经定位
				Thread.sleep(5000);
				Message msg = new Message();
				msg.what = 10;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 消息处理器
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Moving the pager fires onPageSelected, which updates adPosition and the
				// indicator.
				mViewPager.setCurrentItem(adShowPos);
			} else if (msg.what == 10) {
				// This handles the 5-second timeout. It acts only if there is still no location
				// and the dialog is still up, meaning neither the receiver nor the user closed it.
				// The user is then sent to OfficeActivity with tag "main" to pick a place by hand.
				// An earlier wait's timer, from a dialog the user cancelled, fires before 5 s of the
				// current wait and is ignored.
				if (AppContext.getInstance().getLocation() == null
						&& System.currentTimeMillis() - starttime >= 5000) {
					if (progressDialog.isShowing()) {
						dismissDialog();
						ToastUtil.showToast(mContext, "无法定位到你的位置，请选择你的位置");
						Intent gotoOffice = new Intent();
						gotoOffice.putExtra("tag", "main");
						gotoOffice.setClass(mContext, OfficeActivity.class);
						startActivity(gotoOffice);
					}
				}
			}
		}
	};

	/**
	 * Every event is consumed by returning true. Any action other than ACTION_UP counts as a
	 * press, so ACTION_MOVE and ACTION_CANCEL keep the pressed state.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 只有抬起时才算松开，其他事件都按按下处理
		boolean isActionDown = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isActionDown = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isActionDown = false;
		}
		// Footer buttons show pressed resources while held, then restore them and navigate on
		// release.
		if (v.getId() == R.id.main_ll_myorder) {
			if (isActionDown) {
				setViewSelector(mTvMyOrder, mIvMyOrder, R.color.color_home_foot_txt_press,
						R.drawable.icon_myorder_press);
			} else {
				setViewSelector(mTvMyOrder, mIvMyOrder, R.color.color_home_foot_txt_normal,
						R.drawable.icon_myorder_normal);
				IntentUtil.rendTo(this, MyOrderActivity.class);
			}
		} else if (v.getId() == R.id.main_ll_myaccount) {
			if (isActionDown) {
				setViewSelector(mTvMyAccount, mIvMyAccount, R.color.color_home_foot_txt_press,
						R.drawable.icon_myaccount_press);
			} else {
				setViewSelector(mTvMyAccount, mIvMyAccount, R.color.color_home_foot_txt_normal,
						R.drawable.icon_myaccount_normal);
				IntentUtil.rendTo(this, MineActivity.class);
			}
		} else {
			// 点击那个
			String shopType = "";
			switch (v.getId()) {
			case R.id.main_ll_fastfood:
				shopType = SHOP_TYPE_FASTFOOD;
				break;
			case R.id.main_ll_noodle:
				shopType = SHOP_TYPE_NOODLE;
				break;
			case R.id.main_ll_drink:
				shopType = SHOP_TYPE_DRINK;
				break;
			case R.id.main_ll_nearby:
				shopType = SHOP_TYPE_ALL;
				break;
			default:
				break;
			}
			// A new up animation is built for every event, though only a release plays it and
			// triggers navigation.
			ScaleAnimation upAnimation = getUpAnimation(v.getId(), shopType);
			ScaleAnimation downAnimation = getDownAnimation();
			if (isActionDown) {// 如果点击事件触发
				v.startAnimation(downAnimation);
			} else {
				v.startAnimation(upAnimation);
			}
		}
		return true;
	}

	/**
	 * 初始化footer
	 */
	private void initFooter() {
		mLayoutMyOrder = (LinearLayout) findViewById(R.id.main_ll_myorder);
		mLayoutMyAccount = (LinearLayout) findViewById(R.id.main_ll_myaccount);
		mTvMyOrder = (TextView) findViewById(R.id.main_tv_myorder);
		mIvMyOrder = (ImageView) findViewById(R.id.main_iv_myorder);
		mTvMyAccount = (TextView) findViewById(R.id.main_tv_myaccount);
		mIvMyAccount = (ImageView) findViewById(R.id.main_iv_myaccount);

	}

	/**
	 * 初始化
	 */
	private void initLayouts() {
		mLayoutFastfood = (LinearLayout) findViewById(R.id.main_ll_fastfood);
		mLayoutNoodle = (LinearLayout) findViewById(R.id.main_ll_noodle);
		mLayoutDrink = (LinearLayout) findViewById(R.id.main_ll_drink);
		mLayoutshake = (ImageView) findViewById(R.id.main_ll_shake);
		mLayoutNearby = (LinearLayout) findViewById(R.id.main_ll_nearby);
		mLayoutMyfood = (LinearLayout) findViewById(R.id.main_ll_myfood);
		mLayoutflexible = (ImageView) findViewById(R.id.main_ll_flexible);
	}

	/**
	 * 设置事件
	 */
	private void setTouchListener() {
		// All nine views share this one listener; onTouch branches on their ids.
		mLayoutFastfood.setOnTouchListener(this);
		mLayoutNoodle.setOnTouchListener(this);
		mLayoutDrink.setOnTouchListener(this);
		mLayoutshake.setOnTouchListener(this);
		mLayoutNearby.setOnTouchListener(this);
		mLayoutMyfood.setOnTouchListener(this);
		mLayoutflexible.setOnTouchListener(this);
		mLayoutMyOrder.setOnTouchListener(this);
		mLayoutMyAccount.setOnTouchListener(this);

	}

	/**
	 * 在layout上点击
	 * 
	 * @param layoutId
	 * @param shoptype
	 * @return
	 */
	private ScaleAnimation getUpAnimation(final int layoutId, final String shoptype) {
		// Grows from 95% back to full size around the view's centre in 200 ms; fillAfter keeps the
		// end scale.
		ScaleAnimation upAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setFillAfter(true);
		upAnimation.setDuration(200);
		upAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Navigation waits for the release animation to finish, so the tile visibly springs
			// back first.
			@Override
			public void onAnimationEnd(Animation animation) {
				switch (layoutId) {
				case R.id.main_ll_fastfood:
					gotoBeginOrder(shoptype);
					break;
				case R.id.main_ll_noodle:
					gotoBeginOrder(shoptype);
					break;
				case R.id.main_ll_drink:
					gotoBeginOrder(shoptype);
					break;
				case R.id.main_ll_shake:
					// Before requestShakeOrMarket succeeds the tile opens shake; afterwards it
					// opens the ordering list for the shop type loaded.
					if (shakeormarket == null) {
						gotoShake();
					} else {
						gotoBeginOrder(shakeormarket.getShoptype());
					}
					break;
				case R.id.main_ll_nearby:
					gotoBeginOrder(shoptype);
					break;
				case R.id.main_ll_myfood:
					IntentUtil.rendTo(mContext, FavoriteActivity.class);
					break;
				case R.id.main_ll_flexible:
					if (mFlexible != null) {
						// Type 1 with shop type at most 4 opens the numeric ordering list, and
						// above 4 opens night snacks: shop type 5 goes to NightSnackActivity. Type
						// 2 opens one shop, type 3 night snacks, and other types nothing.
						switch (mFlexible.getFlexibletype()) {
						case 1:// 全部
							if (mFlexible.getShoptype() <= 4) {
								gotoBeginOrder(mFlexible.getShoptype());
							} else {
								gotoNightSnack();
							}
							break;
						case 2:// 商家
							gotoShop(mFlexible.getShopid());
							break;
						case 3:// 宵夜
							gotoNightSnack();
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		});

		return upAnimation;
	}

	@Override
	protected void onResume() {
		// The receiver is registered before the requests so a location broadcast during resume is
		// still caught; onPause unregisters it.
		registerBoradcastReceiver();
		// Each request does nothing until AppContext has a location.
		requestAds();
		requestFlexible();
		requestShakeOrMarket();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mBroadcastReceiver);
		// Reset so the next resume fetches ads again.
		isShowing = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 停止循环播放广告的线程
		showThread.interrupt();
		super.onDestroy();
	}

	/**
	 * 注册一个广播 接收GPS定位结束的信息
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Must equal the action of the location broadcast exactly; the receiver compares against
		// the same string.
		myIntentFilter.addAction("com.torrator.waimai.locaiton");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 按下时缩小layout的动画
	 * 
	 * @return
	 */
	private ScaleAnimation getDownAnimation() {
		// Shrinks to 95% around the centre in 200 ms and holds; it has no listener, so a press
		// never navigates.
		ScaleAnimation downAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setFillAfter(true);
		downAnimation.setDuration(200);
		return downAnimation;
	}

	// 广播接受者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.torrator.waimai.locaiton")) {
				// The saved target is acted on only if a wait dialog is still up; a dialog the
				// user cancelled leaves it unused.
				if (progressDialog.isShowing()) {
					if (AppContext.getInstance().getLocation() != null) {
						dismissDialog();
						// 判断开始那个界面
						if (gotowhat == 1) {// 跳摇一摇
							IntentUtil.rendTo(mContext, ShakeActivity.class);
						} else if (gotostype != null) {
							gotoBeginOrder(gotostype);
						} else {
							gotoBeginOrder(gotoitype);
						}
					} else {
						// A location-less broadcast arriving after the 5 s wait, say at 6 s, ends
						// the wait with a retry toast; an earlier one keeps waiting.
						if (System.currentTimeMillis() - starttime >= 5000) {
							dismissDialog();
							ToastUtil.showToast(mContext, "无法定位到你的位置，请重新尝试");
						}
					}
				}
				// Runs for every location broadcast, whatever the dialog's state, so the tiles
				// fill once a location becomes known.
				requestAds();
				requestFlexible();
				requestShakeOrMarket();
			}
		}
	};

	/**
	 * 设置元素的点击效果
	 * 
	 * @param tv
	 * @param iv
	 * @param txtColor
	 * @param drawable
	 */
	private void setViewSelector(TextView tv, ImageView iv, int txtColor, int drawable) {
		// The color is read from its resource id; the icon is set as the background, not the
		// image.
		tv.setTextColor(getResources().getColor(txtColor));
		iv.setBackgroundResource(drawable);
	}

	private void requestFlexible() {
		MyLocation location = AppContext.getInstance().getLocation();
		if (location != null) {
			RequestParams params = new RequestParams();
			params.put("longitude", location.getLongitude() + "");
			params.put("latitude", location.getLatitude() + "");
			// Same coordinates as the ad request, plus a fixed distance of 1000 sent as text.
			params.put("distance", "1000");

			AppClient.post(new URLs().getURLFlexible(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					if (!content.equals(ResponseMsg.NO_DATA)) {
						// Replaced on every non-empty reply; the picture path from the reply is
						// appended to a fixed server prefix and shown on the flexible tile.
						mFlexible = JsonUtil.getFlexibleFromJson(content);
						ImageUtil imageUtil = new ImageUtil(mContext, "torrator/Cache/pic/ads", R.drawable.icon_flexible,
								R.drawable.icon_flexible, 480, 487, 0);
						imageUtil.display("http://www.takeout.example:8080/app/" + mFlexible.getPic(), mLayoutflexible);
					}

				}
			});
		}
	}

	private void requestShakeOrMarket() {
		MyLocation location = AppContext.getInstance().getLocation();
		if (location != null) {
			RequestParams params = new RequestParams();
			params.put("longitude", location.getLongitude() + "");
			params.put("latitude", location.getLatitude() + "");
			params.put("distance", "1000");
			AppClient.post(new URLs().getURLShakeOrMarket(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					if (!content.equals(ResponseMsg.NO_DATA)) {
						// Replacing this object changes what the shake tile opens on its next
						// release.
						shakeormarket = JsonUtil.getShakeOrMarketFromJson(content);
						ImageUtil imageUtil = new ImageUtil(mContext, "torrator/Cache/pic/ads", R.drawable.icon_shake,
								R.drawable.icon_shake, 480, 487, 0);
						imageUtil.display("http://www.takeout.example:8080/app/" + shakeormarket.getPic(), mLayoutshake);
					}
				}
			});
		}
	}
}
