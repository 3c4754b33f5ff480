/*
 * Shows the restaurants near the current location in a list, with a right-side sliding menu for
 * filtering by shop type, choosing a sort order and opening recommended shops or dishes. onCreate
 * reads the wanted type from the intent and starts the shop-type request, then builds the menu and
 * the list; initLoaction then either requests the list or shows the cached "shop.ld" list,
 * depending on how far the location has moved. Every restaurant batch goes through flashData,
 * which puts open shops first, adds a load-more footer and either saves the list to the cache or,
 * when the list came from the cache, asks the server for a fresh one. The public static lists
 * typecheck and sortcheck outlive this instance and hold the menu's checked entries; typecheck
 * also forms the type parameter of each restaurant request.
 */
package com.torrator.waimai.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.BaseConfig;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.RecommendAdapter;
import com.torrator.waimai.app.adapter.RestaurantAdapter;
import com.torrator.waimai.app.adapter.ShopTypeAdapter;
import com.torrator.waimai.app.adapter.SortAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.CategorysEntity;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.Shake;
import com.torrator.waimai.app.entity.ShopType;
import com.torrator.waimai.app.entity.Sort;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.orderdetail.OfficeActivity;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.CacheUtil;
import com.torrator.waimai.app.utils.GPSUtil;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.RankUtil;
import com.torrator.waimai.app.utils.SharedPreUtil;
import com.torrator.waimai.app.utils.TimeUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.torrator.waimai.app.view.LdListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own item-click and scroll listener for the restaurant list.
 */
public class BeginOrderActivity extends BaseActivity implements
		OnItemClickListener, OnScrollListener {

	private MyLocation mMyLocation;
	/**
	 * Duration in milliseconds of the location bar's slide animations.
	 */
	private static final int ANIMOTION_TIME = 200;
	/**
	 * Changes only when a slide animation ends, so scrolling during an animation can start it
	 * again.
	 */
	private boolean isShow = false;
	// 加载更多
	private View footView;
	private LinearLayout mLocationLayout;
	private ListView mRestaurantLv;
	private RestaurantAdapter mAdapter;
	private List<Restaurant> mDatas;
	private TextView mAddressTv;
	// 头部View
	private View mHeadView, emptyView;

	/**
	 * Set only by btnLoadMore; while it is true, flashData appends new rows instead of replacing
	 * them, unless isUpdateCache is set.
	 */
	private boolean isLoadMoreTag = false;

	/**
	 * True when the shown list came from the cache file; flashData then requests fresh data
	 * instead of saving.
	 */
	private boolean isFromCache = false;
	/**
	 * Copy of the last requestDatas flag; when true, the request starts at 0 and flashData
	 * replaces the list.
	 */
	private boolean isUpdateCache = false;
	// 快餐或者粉面
	private int typetag = 0;
	
	private static boolean tag=true;
	
	private ShopTypeAdapter typeAdapter;
	private LdListView mTypeListView;
	private TextView mTvTitle;
	private SlidingMenu mSlidingMenu;
	/**
	 * Set by initTitle from the "stype" title (0 全部, 1 快餐, 2 饮料甜品, 3 粉面) and reset to 0 in
	 * onPause.
	 */
	public static int nowType=0;
	/**
	 * One flag per shop type, in menu order; the indexes of the checked flags, joined by '#', form
	 * the request's type parameter.
	 */
	public static List<Boolean> typecheck = new ArrayList<Boolean>();
	private List<ShopType> mMenuDatas;
	
	private static final int SUCCESS = 200;
	/**
	 * Receives the cached list text that CacheUtil.getCache sends with what == SUCCESS; an empty
	 * string means there is no cache, so the list is requested instead.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if(msg.what == SUCCESS) {
				String shopstr=(String) msg.obj;
					if(!shopstr.equals("")){
						List<Restaurant> temp = JsonUtil
								.getRestaurantsFromJson(shopstr);
						if (temp != null) {
							isFromCache = true;
							List<Restaurant> tempList=new ArrayList<Restaurant>();
							// A cache of more than 14 rows is cut to its first 16, e.g. 30 cached
							// restaurants show 16, while 15 or 16 show all of them.
							if(temp.size()>14){
								for(int i=0;i<temp.size()&&i<16;i++){
									tempList.add(temp.get(i));
								}
								flashData(tempList);
							}else {
								flashData(temp);
							}
						}
					}else{
						requestDatas(false,false);
					}
			}
		};
	};
	
	/**
	 * Reacts to the "respopopmenu" broadcast by reloading the first page with the plain URL and
	 * setting the title from the "type" extra; it is registered only between onResume and onPause.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.torrator.waimai.respopopmenu")) {
				mDatas.clear();
				// Setting the adapter again after the clear brings the list back to the top.
				mRestaurantLv.setAdapter(mAdapter);
				requestDatas(false,false);
				String thechooseType=intent.getStringExtra("type");
				String strtitle="附近餐厅";
				if(thechooseType.equals("全部")){
					mTvTitle.setText("附近餐厅");
				}else{
					mTvTitle.setText(strtitle+" · "+thechooseType);
				}
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.begin_order_layout);
		// "stype" names the type as text (快餐 1, 饮料甜品 2, 粉面 3, anything else 0); without it, the
		// int extra "itype" is used, defaulting to 0.
		Intent it=getIntent();
		String temp=it.getStringExtra("stype");
		if(temp!=null)
		{
			if(temp.equals("快餐"))
				typetag=1;
			else if(temp.equals("粉面"))
				typetag=3;
			else if(temp.equals("饮料甜品"))
				typetag=2;
			else
				typetag=0;
		}
		else
			typetag=it.getIntExtra("itype", 0);
		// The static list may still hold the flags of an earlier instance; requestShopType fills
		// it again.
		if(typecheck!=null)
			typecheck.clear();
		// The response handler is created on the main thread, so its callbacks run after onCreate
		// returns, when initMenu has already built mMenuDatas and typeAdapter.
		requestShopType();
		initDialog();
		initMenu();
		// initView must run before initTitle and initLoaction, which use the title, address view,
		// list and adapter it creates.
		initView();
		initTitle();
		initLoaction();
	}
	
	/**
	 * Changes the title and nowType only for a non-empty "stype" other than 全部; otherwise the
	 * title from the layout and nowType are left as they are.
	 */
	private void initTitle() {	
		String tempTitle=getIntent().getStringExtra("stype");		
		if(tempTitle!=null && !tempTitle.equals("") && !tempTitle.equals("全部"))
		{
			mTvTitle.setText("附近餐厅 · "+tempTitle);
			if(tempTitle.equals("全部"))
				nowType=0;
			else if(tempTitle.equals("饮料甜品"))
				nowType=2;
			else if(tempTitle.equals("快餐"))
				nowType=1;
			else if(tempTitle.equals("粉面"))
				nowType=3;
		}
	}
	

	/**
	 * 初始化slidemenu
	 */
	private void initMenu() {
		// The menu view holds three lists: shop types, recommendations and sort orders.
		mMenuDatas=new ArrayList<ShopType>();
		View typeView = LayoutInflater.from(BeginOrderActivity.this).inflate(R.layout.filter_layout, null);
		mTypeListView = (LdListView) typeView.findViewById(R.id.type_choose);// 得到type的listview
		mTypeListView.setOnItemClickListener(new TypeItemClick());
		typeAdapter = new ShopTypeAdapter(BeginOrderActivity.this, mMenuDatas);
		mTypeListView.setAdapter(typeAdapter);
		mRecommendDatas = new ArrayList<Shake>();
		mTypeRecommend = (LdListView) typeView.findViewById(R.id.shop_recommend);
		recommendAdapter = new RecommendAdapter(BeginOrderActivity.this,mRecommendDatas);
		mTypeRecommend.setAdapter(recommendAdapter);
		mTypeRecommend.setOnItemClickListener(new RecommendListener());
		
		initSortDatas();
		mTypeSort = (LdListView) typeView.findViewById(R.id.type_sort);
		sortAdapter = new SortAdapter(BeginOrderActivity.this, sortDatas);
		mTypeSort.setAdapter(sortAdapter);
		mTypeSort.setOnItemClickListener(new SortOnItemListener());
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The behind offset is the part of the content that stays visible, so on a 1080-pixel-wide
		// screen the offset is 360 and the menu is 720 wide.
		int width = wm.getDefaultDisplay().getWidth();
		mSlidingMenu = new SlidingMenu(this);
		// 菜单从右侧滑出
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		// With margin touch mode, a drag opens the menu only from the screen edge.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置滑动菜单视图的宽度
		mSlidingMenu.setBehindOffset(width / 3);
		// 设置阴影
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// 设置slidingmenu滑动时的阴影宽度
		mSlidingMenu.setShadowWidth(15);
		// 为侧滑菜单设置布局
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMenu(typeView);
	}
	
	List<Sort> sortDatas;
	SortAdapter sortAdapter;
	private LdListView mTypeSort;
	public static List<Boolean> sortcheck=new ArrayList<Boolean>();
	/**
	 * Builds the four sort entries with 距离 (index 2) checked, matching the default sort of 0;
	 * sortcheck is static, so it is cleared first to keep exactly four flags.
	 */
	private void initSortDatas(){
		sortcheck.clear();
		sortDatas=new ArrayList<Sort>();
		Sort sort1=new Sort();
		sort1.setName("销量");
		sort1.setImageid(R.drawable.sort_down);
		sortDatas.add(sort1);
		Sort sort2=new Sort();
		sort2.setName("星级");
		sort2.setImageid(R.drawable.sort_down);
		sortDatas.add(sort2);
		Sort sort3=new Sort();
		sort3.setName("距离");
		sort3.setImageid(R.drawable.sort_up);
		sortDatas.add(sort3);
		Sort sort4=new Sort();
		sort4.setName("送达时间");
		sort4.setImageid(R.drawable.sort_up);
		sortDatas.add(sort4);
		for(int i=0 ;i<sortDatas.size(); i++){
			if(i==2){
				sortcheck.add(true);
			}else {
				sortcheck.add(false);				
			}
		}
	}
	
	/**
	 * Without a location, only the location bar is shown; with one, the list is cleared,
	 * recommendations are requested, and the saved location decides between a network request and
	 * the cache.
	 */
	private void initLoaction() {
		// 获取当前定位经纬度
		mMyLocation = AppContext.getInstance().getLocation();
		if (mMyLocation != null) {
			mAddressTv.setText(mMyLocation.getAddress());
			mDatas.clear();
			mRestaurantLv.setAdapter(mAdapter);
			requestRecommend();
			// 获取缓存配置
			String tempLoc = SharedPreUtil.getString(BeginOrderActivity.this,
					"cache_config", Context.MODE_PRIVATE,
					"location", "");
			if (TextUtils.isEmpty(tempLoc)) {
				requestDatas(false,false);
				SharedPreUtil.saveString(BeginOrderActivity.this,
						"cache_config", Context.MODE_PRIVATE,
						"location", mMyLocation.lltoString());
			} else {
				// The saved string is read as longitude before '&' and latitude after it.
				double lng2 = Double.parseDouble(tempLoc.split("&")[0]);
				double lat2 = Double.parseDouble(tempLoc.split("&")[1]);
				// The saved location is replaced only after a move of more than 500 as measured by
				// GPSUtil, which requests the list; a smaller move shows the cached list first.
				if (GPSUtil.distanceByLngLat(mMyLocation.getLongitude(),
						mMyLocation.getLatitude(), lng2, lat2) > 500) {
					SharedPreUtil.saveString(BeginOrderActivity.this,
							"cache_config", Context.MODE_PRIVATE,
							"location", mMyLocation.lltoString());

					requestDatas(false,false);
				} else
					CacheUtil.getCache(mHandler, BeginOrderActivity.this, "shop.ld");
			}

		}
		mLocationLayout.setVisibility(View.VISIBLE);
	}

	List<CategorysEntity> listMyType;
	private ImageButton btnChoose;
	private void initView() {
		listMyType = new ArrayList<CategorysEntity>();
		listMyType.add(new CategorysEntity("全部", ""));
		listMyType.add(new CategorysEntity("快餐", ""));
		listMyType.add(new CategorysEntity("粉面", ""));
		listMyType.add(new CategorysEntity("饮品", ""));
		
		mTvTitle = (TextView) findViewById(R.id.view_title_title_tv);
		
		mLocationLayout = (LinearLayout) findViewById(R.id.location_beginorder);
		
		btnChoose = (ImageButton) findViewById(R.id.view_title_right_btn);
		initListView();
		
		mAddressTv = (TextView) findViewById(R.id.tv_addr_beginorder);
	}

	/**
	 * The left title button closes the screen; any other view wired to this method opens the menu.
	 */
	public void btnClick(View view) {
		if(view.getId() == R.id.view_title_left_btn) {
			finish();
		} else {
			mSlidingMenu.showMenu();
		}
	}

	private void initListView() {
		mRestaurantLv = (ListView) findViewById(R.id.lv_res_begin_order);
		mHeadView = LayoutInflater.from(BeginOrderActivity.this).inflate(
				R.layout.search_header_view, null);
		// 加入加载更多
		footView = LayoutInflater.from(BeginOrderActivity.this).inflate(
				R.layout.foot_view_load_more, null);
		//请求失败实体
		emptyView=findViewById(R.id.empty_view_beginorder);
		// 设置头部
		mRestaurantLv.addHeaderView(mHeadView, null, false);
		mRestaurantLv.setOnScrollListener(this);
		mDatas = new ArrayList<Restaurant>();
		mAdapter = new RestaurantAdapter(BeginOrderActivity.this, mDatas);
		mRestaurantLv.setAdapter(mAdapter);
		mRestaurantLv.setOnItemClickListener(this);
	}

	public void onClick_Event(View view) {
		if (view.getId() == R.id.btn_change_location) {
			// Request code 2 is not checked in onActivityResult.
			startActivityForResult(new Intent(this, OfficeActivity.class), 2);
		} else {
			IntentUtil.rendTo(this, SearchActivity.class);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent is taken as a picked location, whatever the codes; it becomes the
		// app-wide location, and initLoaction reloads everything for it.
		if (data != null) {
			BaseConfig.IS_STILL_GET_LOCATION = false;
			String longitude = data.getStringExtra("longitude");
			String latitude = data.getStringExtra("latitude");
			String address = data.getStringExtra("address");
			MyLocation myLocation = new MyLocation();
			myLocation.setAddress(address);
			myLocation.setLatitude(Double.valueOf(latitude));
			myLocation.setLongitude(Double.valueOf(longitude));
			// 设置为公用当前位置
			AppContext.getInstance().setLocation(myLocation);
			initLoaction();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests one page of restaurants within distance 1000 of mMyLocation; a refresh starts at 0,
	 * other requests start at the current row count, which continues the list. For example,
	 * typecheck [false, true, false, true] sends type "1#3", and when nothing is checked typetag
	 * is sent.
	 */
	private void requestDatas(final boolean isUpdateCache,boolean iscebianlan) {
		if (mMyLocation != null) {
			this.isUpdateCache = isUpdateCache;
			RequestParams params = new RequestParams();
			params.put("longitude",
					mMyLocation.getLongitude() + "");
			params.put("latitude", mMyLocation.getLatitude() + "");
			params.put("distance", 1000 + "");
			if (isUpdateCache) {
				params.put("startpos", "0" );
			} else {
				params.put("startpos", mDatas.size() + "");
			}
			String strType="";
			for(int m=0; m<typecheck.size();m++){
				if(typecheck.get(m)){
					if(strType.length()>0){
						strType+="#"+m;
					}else {
						strType=m+"";
					}
				}
			}
			if(strType.length()==0){
				strType=typetag+"";
			}
			params.put("type", strType+"");
			// The sort key and the V2 URL are used only for requests from the side menu, and for
			// loading more of a list it gave, with the sort it was asked for.
			if(iscebianlan){
				params.put("sort", listSort+"");
			} else {
				listSort = -1;
			}
			String strurl;
			if(!iscebianlan)
				strurl=new URLs().getURLCanting();
			else
				strurl=new URLs().getURLCantingV2();

			AppClient.post(strurl, params,new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The progress dialog is shown only for loads the user asked for, not for
					// background cache refreshes.
					if (!isUpdateCache)
						showDialog();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, String content) {

					// A NO_DATA reply during a refresh keeps the shown list; otherwise
					// flashData(null) clears it and shows the empty view.
					if (!content.equals(ResponseMsg.NO_DATA)) {
						List<Restaurant> temp = JsonUtil
								.getRestaurantsFromJson(content);
						// A reply that cannot be parsed leaves the list unchanged.
						if (temp != null) {
							isFromCache = false;
							flashData(temp);
						}
					} else {
						isFromCache = false;
						if (!isUpdateCache) {
							flashData(null);
						}
					}
					super.onSuccess(statusCode, content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// The empty view is shown only when the list has no rows, so a failed
					// load-more keeps the rows already shown.
					if(mDatas.size()==0)
						mRestaurantLv.setEmptyView(emptyView);
					super.onFailure(error, content);
				}
				
				

				@Override
				public void onFinish() {
					// Runs after both success and failure, including for refreshes where no dialog
					// was shown.
					dismissDialog();
					super.onFinish();
				}
				

			});
		} else {
			ToastUtil.showToast(BeginOrderActivity.this, "无法定位到你的位置");
		}
	}
	
	/**
	 * Retry from the empty view: it removes the empty view, then reloads the list and the shop
	 * types.
	 */
	public void tvOnClick(View view){
		mRestaurantLv.setEmptyView(null);
		requestDatas(false,false);
		requestShopType();
	}

	/**
	 * 刷新数据
	 * 
	 * @param datas
	 */
	private void flashData(List<Restaurant> datas) {
		// The footer is removed first, so that it comes back only when this batch is long enough.
		mRestaurantLv.removeFooterView(footView);
		// 如果不是加载更多则清空以前数据
		if (!isLoadMoreTag || isUpdateCache) {
			mDatas.clear();
		}
		if (datas != null) {
			// 营业与非营业排倒序
			List<Restaurant> tempData = resetDatas(datas);
			for (Restaurant tempRes : tempData) {
				mDatas.add(tempRes);
			}
			// RankUtil.sort then runs on the whole combined list, after the open-first grouping of
			// the new rows.
			RankUtil.sort(mDatas);
			// Only a batch of more than 14 rows gets the load-more footer, e.g. 15 rows do and 14
			// do not.
			if ((datas != null && datas.size() > 14) ) {
				mRestaurantLv.addFooterView(footView, null, false);
			}
		}
		// 列表没数据加入空view
		if (mDatas.size() == 0) {
			mRestaurantLv.setEmptyView(emptyView);
		}
		// A fresh list is written to "shop.ld"; a cached one triggers requestDatas(true,false),
		// whose reply has isFromCache false, so this branch saves it rather than requesting again.
		if (!isFromCache) {
			String json = JsonUtil.getJsonFromRes(mDatas);
			if (json != null) {
				CacheUtil.save(BeginOrderActivity.this, "shop.ld", json);
			} else {
				Log.d("cache", "cache error");
			}
		} else {
			requestDatas(true,false);
		}
		mAdapter.setDatas(mDatas);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 加载更多
	 * 
	 * @param view
	 */
	public void btnLoadMore(View view) {
		// A non-negative listSort means a side-menu list is shown, so the next page keeps its sort
		// and V2 URL.
		isLoadMoreTag = true;
		requestDatas(false,listSort>=0);
	}

	/**
	 * 把营业中非营业中的顺序重新放置
	 * 
	 * @param datas
	 * @return
	 */
	private List<Restaurant> resetDatas(List<Restaurant> datas) {
		// Splits the rows into open and closed shops while keeping the order within each group,
		// e.g. [A closed, B open, C closed] becomes [B, A, C].
		List<Restaurant> inTime = new ArrayList<Restaurant>();
		List<Restaurant> outTime = new ArrayList<Restaurant>();
		for (Restaurant res : datas) {
			if (TimeUtil.isOpenTime(res.getOpentime())) {
				inTime.add(res);
			} else {
				outTime.add(res);
			}
		}
		for (Restaurant outres : outTime) {
			inTime.add(outres);
		}
		return inTime;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header takes list position 0, so row i of mDatas sits at position i + 1; the footer
		// was added as not selectable.
		AppContext.getInstance().setRestaurant(mDatas.get(position - 1));
		IntentUtil.rendToWithData(this, FoodActivity.class, typetag);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The location bar is shown while the first visible item is the header (position 0) and
		// hidden after scrolling past it.
		isShowMyLocation(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
	}

	/**
	 * isShow is false at start even though initLoaction makes the bar visible, so the first scroll
	 * event at the top plays the show animation.
	 */
	private void isShowMyLocation(int top) {
		if (top == 0) {
			if (!isShow) {
				showLocation();
			}
		} else {
			if (isShow)
				hiddenLocation();
		}
	}

	private void hiddenLocation() {
		// Slides the bar down by its own height and sets it to GONE when the slide ends.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		ta.setDuration(ANIMOTION_TIME);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLocationLayout.setVisibility(View.GONE);
				isShow = false;
			}
		});
		mLocationLayout.startAnimation(ta);
	}

	private void showLocation() {
		// Slides the bar up from one own height below and sets it to VISIBLE when the slide ends.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(ANIMOTION_TIME);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLocationLayout.setVisibility(View.VISIBLE);
				isShow = true;
			}
		});
		mLocationLayout.startAnimation(ta);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerBoradcastReceiver();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerBoradcastReceiver in onResume; each pause unregisters the receiver
		// that the last resume registered.
		nowType=0;
		unregisterReceiver(mBroadcastReceiver);
		MobclickAgent.onPause(this);
	}
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.torrator.waimai.respopopmenu");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	
	/**
	 * 获取店铺类型
	 */
	private void requestShopType(){
		// On a usable reply, replaces the menu's type list and rebuilds typecheck with only
		// typetag checked, e.g. typetag 1 with four types gives [false, true, false, false].
		AppClient.get(new URLs().getURLShopType(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				if (!content.equals(ResponseMsg.NO_DATA)) {
					List<ShopType> temp=JsonUtil.getShopTypes(content);
					if(temp!=null){
						mMenuDatas.clear();
						mMenuDatas = temp;
						typecheck.clear();
						for(int i=0;i<temp.size();i++)
						{
							if(typetag == i){
								typecheck.add(true);
							}else {
								typecheck.add(false);
							}
						}
						typeAdapter.setDatas(mMenuDatas);
						typeAdapter.notifyDataSetChanged();
					}
				}
			}
					
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * Applies the menu: the title lists the names of the checked types except index 0, the chosen
	 * sort becomes listSort, and the first page is loaded from the V2 URL.
	 */
	public void onBtnClick(View view){
		String temptitle="附近餐厅";
		for(int i=0;i<typecheck.size();i++)
		{
			if(typecheck.get(i) && i!=0)
			{
				temptitle+=" · "+mMenuDatas.get(i).getTypename();
			}
		}
		mTvTitle.setText(temptitle);
		mSlidingMenu.showContent();
		mDatas.clear();
		mRestaurantLv.setAdapter(mAdapter);
		listSort = sort;
		requestDatas(true,true);
	}
	
	/**
	 * Toggles the tapped type; index 0 acts as "all", so tapping it checks only it (it stays
	 * checked even if it was already checked), and tapping any other type unchecks it.
	 */
	class TypeItemClick implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, final int position,
				long arg3) {
			if(typecheck.get(position))
				typecheck.set(position, false);
			else
				typecheck.set(position, true);
			if(position!=0){
				if(typecheck.get(0))
					typecheck.set(0, false);
			}else{
				typecheck.set(position, true);
				for(int i=1;i<typecheck.size();i++)
					typecheck.set(i, false);
			}
			typeAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Single choice: checks the tapped sort and maps its position to the server sort code (0→1,
	 * 1→2, 2→0, 3→3); the code is sent only when onBtnClick applies it.
	 */
	class SortOnItemListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, final int posiont,
				long arg3) {
			for(int i =0, m = sortcheck.size(); i<m; i++){
				if(i==posiont){
					sortcheck.set(i, true);
					switch (posiont) {
					case 0: //销量
						sort = 1;
						break;
					case 1: //星级
						sort = 2;
						break;
					case 2: //距离远近
						sort = 0;
						break;
					case 3: //送达时间
						sort = 3;
						break;
					default:
						break;
					}
				}else {
					sortcheck.set(i,false);
				}
			}
			sortAdapter.notifyDataSetChanged();
		}
	}
	
	private LdListView mTypeRecommend;
	private RecommendAdapter recommendAdapter;
	private List<Shake> mRecommendDatas;
	private int sorttag = 0;
	/**
	 * The pending sort code; the default 0 matches the initially checked 距离 entry.
	 */
	private int sort = 0;
	private int listSort = -1; // the sort of the side-menu list shown, -1 for the plain list
	/**
	 * 获取推荐菜单
	 */
	private void requestRecommend() {
		RequestParams params = new RequestParams();
		params.put("longitude", mMyLocation.getLongitude() + "");
		params.put("latitude", mMyLocation.getLatitude() + "");
		params.put("distance", 1000 + "");
		AppClient.post(new URLs().getURLShopRecommend(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				List<Shake> temp = ResponseMsg.NO_DATA.equals(content) ? null : JsonUtil.getShakesFromJson(content);
				if (temp != null) {
					mRecommendDatas.clear();
					mRecommendDatas = temp;
					recommendAdapter.setDatas(mRecommendDatas);
					recommendAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open side menu instead of leaving the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK && mSlidingMenu !=null && mSlidingMenu.isMenuShowing()){
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A recommendation without a dish opens that restaurant's menu; one with a dish opens the
	 * order page with a one-item order under key "0" with quantity 1.
	 */
	class RecommendListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Shake shake = mRecommendDatas.get(position);
			if(shake.getFood() == null){
				AppContext.getInstance().setRestaurant(shake.getRes());
				IntentUtil.rendTo(BeginOrderActivity.this, FoodActivity.class);
			}else{
				Map<String, OrderInfo> myOrder = new HashMap<String, OrderInfo>();
				OrderInfo info = new OrderInfo();
				info.setFond(shake.getFood());
				info.setSum(1);
				myOrder.put("0", info);
				AppContext.getInstance().setRestaurant(shake.getRes());
				AppContext.getInstance().setMyOrder(myOrder);
				IntentUtil.rendTo(BeginOrderActivity.this, OrderInfoActivity.class);
			}
		}
		
	}
	
}
