/*
 * Shows one restaurant's dishes in a paged list, lets the user pick dishes (or single units of
 * dishes that have several), and hands the picks to the order screen. Startup takes the restaurant
 * from AppContext, or first fetches it by shop id, then builds the title, the right-hand category
 * menu and the list, and reads the cached dish list through mHandler. A cached list is shown at
 * once and then replaced by a silent server refresh; without a cache the first page is requested
 * directly, and server lists that reach flashData are saved back to the cache. Picks live in
 * myOrder, while mSelTags and mSelWhat hold per-row selection state at the same indexes as mDatas.
 * The bottom bar slides in while myOrder has entries, and its button passes myOrder on only when
 * the restaurant is online and open.
 */
package com.torrator.waimai.app.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.FoodAdapter;
import com.torrator.waimai.app.adapter.TypeAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.CategorysEntity;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.CacheUtil;
import com.torrator.waimai.app.utils.ExpandAnimation;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.TimeUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description 当前餐厅菜单
 * 
 */
public class FoodActivity extends BaseActivity implements android.view.View.OnClickListener ,OnItemClickListener,OnItemLongClickListener{

	private Context mContext;

	/**
	 * Unit-choice panel of the row tapped last; showTypeButton sets it and onClick animates it on
	 * each unit tap.
	 */
	private LinearLayout danweiLayout;
	private Button btnTypeOne;
	private Button btnTypeTwo;
	private Button btnTypeThree;
	private Button btnTypeFour;

	/**
	 * Per-row label naming the chosen units, at the same index as mDatas and filled by onClick;
	 * being static, it is shared by every instance of this screen.
	 */
	public static List<String> mSelWhat;
	private TextView mTvChooseWhat;

	private SlidingMenu mSlidingMenu;
	/**
	 * Category names shown in the sliding menu; when any categories exist, index 0 is the
	 * all-categories entry.
	 */
	private List<String> mMenuDatas;
	private TypeAdapter typeAdapter;

	/**
	 * Category sent as "type" in every food request; static, so the category menu and onCreate
	 * both write the one shared value.
	 */
	public static String nowType = "全部";
	private Restaurant mRestaurant;
	/**
	 * Food of the multi-unit row tapped last; onClick builds the order entry for the chosen unit
	 * from it.
	 */
	private Food extraFood;

	private LinearLayout mNextLayout;
	private ListView mMenuLv;
	private View mHeadView;
	private View mFootView;
	private View mEmptyView;
	private List<Food> mDatas;
	private FoodAdapter mAdapter;
	/**
	 * Whether each row of mDatas is selected, same index as mDatas; flashData clears and refills
	 * it together with mDatas.
	 */
	public static List<Boolean> mSelTags;
	/**
	 * Picks passed to the order screen; the key scheme is described in onClick.
	 */
	private Map<String, OrderInfo> myOrder;
	/**
	 * Set by btnLoadMore so flashData appends the next page instead of replacing the list.
	 */
	private boolean isLoadMoreTag = false;
	private TextView mTvTitle;
	/**
	 * Content layout of the multi-unit row tapped last, highlighted or cleared by onClick.
	 */
	private LinearLayout mItemView;
	private boolean isChoose = false;
	private ImageButton mBtnChoose;
	private List<CategorysEntity> listMyType;

	/**
	 * Index into mDatas of the row tapped last, already shifted past the header.
	 */
	private int thePos;

	/**
	 * Index of the row whose unit panel was handled last; -1 before any tap, so the first tap
	 * takes the different-row branch of showTypeButton.
	 */
	private int lastTag = -1;

	private static final String FOOD_TYPE_ALL = "全部"; // “全部”这种类型得有

	private static final int ANIMOTION_TIME = 200;
	private static final int ITEM_ANIMOTION_TIME = 200;

	/**
	 * True while the list on screen came from the cache; flashData then starts a background
	 * refresh, and onSuccess sets it false so the refreshed list is saved rather than refreshed
	 * again.
	 */
	private boolean isFromCache = false;
	/**
	 * Field copy of the flag last passed to requestData; flashData reads it to decide whether to
	 * replace the list.
	 */
	private boolean isUpdateCache = false; //是否 为自动更新缓存

	/**
	 * Read from the launching intent and sent unchanged as "stype" in every food request.
	 */
	private int stype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		mContext = this;

		//初始化 对话框
		initDialog();

		Intent newIntent = getIntent();
		stype = newIntent.getIntExtra("stype", 0);
		// A zero shop id, which is also the default when the extra is absent, means the restaurant
		// is read from AppContext as it stands.
		int theShopIdFromMain = newIntent.getIntExtra("shopidfrommain", 0);
		nowType = FOOD_TYPE_ALL; // each visit starts with all categories
		// When a shop id is passed, the restaurant is fetched first and init runs in the response.
		// On a "404" reply or a failure, init never runs and the screen closes.
		if(theShopIdFromMain!=0){
			requestResInfoById(theShopIdFromMain);
		} else {
			init();
		}
	}

	// 如从首页跳转过来，会丢失餐厅信息，需要重新请求
	private void requestResInfoById(int shopId) {
		// The restaurant is stored in AppContext before init runs, because init reads it from
		// there rather than from this response.
		RequestParams p = new RequestParams();
		p.put("shopid", shopId + "");
		AppClient.post(new URLs().getURLResById(), p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (!content.equals(ResponseMsg.NO_DATA)) {
							Restaurant tempRes = JsonUtil
									.getResFromJson(content);
							AppContext.getInstance().setRestaurant(tempRes);
							init();
						} else {
							ToastUtil.showToast(FoodActivity.this, "暂无数据了");
							finish();
						}
					}

					@Override
					public void onFinish() {
						dismissDialog();
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtil.showToast(FoodActivity.this, "无法连接到服务器");
						finish();
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the pair stays balanced and category
		// broadcasts are only heard while this screen is in the foreground.
		registerBoradcastReceiver();
		
		MobclickAgent.onResume(this);		
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(mBroadcastReceiver);
		super.onPause();		
		
		MobclickAgent.onPause(this);
	}



	private void init() {

		// Set first, because every step below reads mRestaurant.
		mRestaurant = AppContext.getInstance().getRestaurant();
		// 初始化 标题部分
		initTitleView();

		myOrder = new HashMap<String, OrderInfo>();

		// initTitleView has to run before initMenu, which shows or hides the mBtnChoose that
		// initTitleView finds.
		initMenu();
		initNextView();
		// The cache read that follows calls back into mHandler and flashData, which need the list
		// view, adapter and parallel lists created here.
		initListView();

		// 读取缓存
		CacheUtil.getCache(mHandler, this, "food" + mRestaurant.getId());
	}

	// 根据餐厅的分类初始化侧滑分类菜单
	private void initMenu() {

		mMenuDatas = new ArrayList<String>();
		listMyType = new ArrayList<CategorysEntity>();

		// Categories are separated by '&'; e.g. "A&B" gives menu entries [all, A, B].
		if (!TextUtils.isEmpty(mRestaurant.getMytype())) {
			String[] arrpopMenus = mRestaurant.getMytype().split("&");
			listMyType.add(new CategorysEntity(FOOD_TYPE_ALL, ""));
			mMenuDatas.add(FOOD_TYPE_ALL);
			for (int i = 0; i < arrpopMenus.length; i++) {
				mMenuDatas.add(arrpopMenus[i]);
				listMyType.add(new CategorysEntity(arrpopMenus[i], ""));
			}
			isChoose = true;
			mBtnChoose.setVisibility(View.VISIBLE);
		} else {
			mBtnChoose.setVisibility(View.INVISIBLE);
		}

		View typeView = LayoutInflater.from(this).inflate(R.layout.type_choose,
				null);
		this.mTypeListView = (ListView) typeView
				.findViewById(R.id.type_choose);
		this.mTypeListView.setOnItemClickListener(new TypeItemClick());

		this.typeAdapter = new TypeAdapter(this, this.mMenuDatas, true);
		this.mTypeListView.setAdapter(this.typeAdapter);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// More than one entry only occurs when categories exist, so without them no SlidingMenu is
		// made and mSlidingMenu stays null.
		if (this.listMyType.size() > 1) {
			this.mSlidingMenu = new SlidingMenu(this);
			this.mSlidingMenu.setMode(SlidingMenu.RIGHT);
			this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			// The menu leaves a third of the screen width uncovered; at 1080 px wide the offset is
			// 360 and the menu spans 720.
			this.mSlidingMenu.setBehindOffset(width / 3);
			this.mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			this.mSlidingMenu.setMenu(typeView);
		}

	}

	// 请求数据
	public void requestData(final boolean isUpdateCache) {

		// flashData reads this field, while the handlers below read the parameter, which shadows
		// the field in this method, so each handler keeps its own request's flag.
		this.isUpdateCache = isUpdateCache;

		RequestParams p = new RequestParams();

		p.put("shopid", mRestaurant.getId() + "");
		p.put("type", nowType);
		p.put("stype", stype + "");
		// A refresh always reloads from the start; otherwise the offset is the count already
		// listed, e.g. 15 shown foods give startpos 15 for the next page.
		if (isUpdateCache) {
			p.put("startpos", "0");
		} else {
			p.put("startpos", mDatas.size() + "");
		}
		AppClient.post(new URLs().getURLFood(), p,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Background refreshes run without the dialog, and a dialog that is
						// already up is not shown a second time.
						if (!progressDialog.isShowing() && !isUpdateCache) {
							showDialog();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Cleared before flashData so this server list is saved to the cache
						// instead of starting another refresh.
						isFromCache = false;
						if (!content.equals(ResponseMsg.NO_DATA)) {
							List<Food> temp = JsonUtil
									.getFoodFromJson(content);
							if (temp != null) {
								flashData(temp);
							}
						} else {
							ToastUtil.showToast(mContext, "暂无数据了");
							// A refresh with no data leaves the cached list on screen; a normal
							// request empties the list, or, on load more, keeps it and only drops
							// the footer.
							if (!isUpdateCache) {
								flashData(null);					
							} 
						}
					}

					@Override
					public void onFinish() {
						dismissDialog();
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// On failure the empty view appears only if nothing is listed yet.
						if (mDatas.size() == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
							mMenuLv.setEmptyView(mEmptyView);

						} else {
							mEmptyView.setVisibility(View.GONE);
						}
						super.onFailure(error, content);
					}

				});
	}

	private void flashData(List<Food> data) {
		// The footer is removed up front and added back below only when this page looks full.
		mMenuLv.removeFooterView(mFootView);
		// A fresh load or a refresh replaces the list, load more keeps it; mSelTags and mSelWhat
		// are cleared with mDatas so their indexes stay aligned.
		if (!isLoadMoreTag || isUpdateCache) {
			mDatas.clear();
			mSelTags.clear();
			mSelWhat.clear();
		}
		isLoadMoreTag = false; // only the page asked for by load more is added
		if (data != null) {
			for (Food f : data) {
				mDatas.add(f);
				mSelTags.add(false);
				mSelWhat.add("");
			}
		}
		// A page of 15 or more foods gets the load-more footer; a page of 14 or fewer, or none,
		// gets no footer.
		if (data != null && data.size() > 14) {
			mMenuLv.addFooterView(mFootView, null, false);
		}
		if (mDatas.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mMenuLv.setEmptyView(mEmptyView);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		// A server list is saved whole, including pages added by load more; a cached list instead
		// calls requestData(true), whose result returns here with isFromCache false, so the cycle
		// ends after one refresh.
		if (!isFromCache) {
			
			String thejson = JsonUtil.getJsonFromFoods(mDatas);
			CacheUtil.save(this, "food" + mRestaurant.getId(), thejson);

		} else {

			requestData(true);
		}
		mAdapter.setmDatas(mDatas);
		mAdapter.notifyDataSetChanged();
	}

	public void tvOnClick(View view) {
		mMenuLv.setEmptyView(null);
		// Retries from offset mDatas.size(), which is 0 when nothing is listed.
		requestData(false);
	}

	public void btnLoadMore(View view) {
		// Must be set before the request so flashData appends the returned page.
		isLoadMoreTag = true;
		requestData(false);
	}

	private void setTags() {
		for (int i = 0; i < mDatas.size(); i++) {
			mSelTags.add(false);
			mSelWhat.add("");
		}
	}

	// 分类点击响应
	@Override
	public void onClick(View v) {
		// The panel animation plays on every unit tap, before the order is updated.
		ExpandAnimation animo = new ExpandAnimation(danweiLayout, ITEM_ANIMOTION_TIME);
		danweiLayout.startAnimation(animo);

		OrderInfo info = new OrderInfo();
		// The new Food built from extraFood is renamed and repriced below, e.g. "Rice" with units
		// "S&L" and prices "8&12" becomes "Rice(L)" at 12 for the second button.
		Food tempFood = new Food(extraFood);
		int theId = extraFood.getId(); // myOrder 的 key 用菜品 id
		// Units and prices are '&'-separated lists that share indexes, so index i of one matches
		// index i of the other.
		String[] arrDanWei = tempFood.getDanwei().split("&");
		String theDanwei = "";
		String[] arrPrice = tempFood.getPrice().split("&");
		String thePrice = "";
		
		String orderKey ="";

		Map<String, String> mapChoose = new HashMap<String,String>();
		switch (v.getId()) {
		case R.id.btn_type_one_food:
			theDanwei = arrDanWei[0];
			thePrice = arrPrice[0];
			// Keys in myOrder: a single-price food is keyed by its dish id alone, e.g. "3"; a
			// multi-unit food gets one entry per unit, "3a" to "3d", where the letter picks price
			// and unit index 0 to 3.
			orderKey = theId+"a";
			break;
		case R.id.btn_type_two_food:
			theDanwei = arrDanWei[1];
			thePrice = arrPrice[1];
			orderKey = theId+"b";
			break;
		case R.id.btn_type_three_food:
			theDanwei = arrDanWei[2];
			thePrice = arrPrice[2];
			orderKey = theId+"c";
			break;
		case R.id.btn_type_four_food:
			theDanwei = arrDanWei[3];
			thePrice = arrPrice[3];
			orderKey = theId+"d";
			break;
		}
		tempFood.setFoodname(tempFood.getFoodname() +"("+theDanwei+")");
		tempFood.setPrice(thePrice);
		info.setFond(tempFood);
		info.setSum(1);
		
		// A tap on an unchosen unit adds it and highlights the row, a tap on a chosen unit removes
		// it; either way mapChoose then collects this dish's units still in myOrder.
		if(myOrder.get(orderKey)==null){
			mItemView.setBackgroundResource(R.color.item_selected_color);
			mSelTags.set(thePos, true);		
			myOrder.put(orderKey, info);
			if(myOrder.get(theId+"a")!=null){
				mapChoose.put(theId+"a", arrDanWei[0]);
			} 
			if(myOrder.get(theId+"b")!=null){
				mapChoose.put(theId+"b", arrDanWei[1]);
			}
			if(myOrder.get(theId+"c")!=null){
				mapChoose.put(theId+"c", arrDanWei[2]);
			}
			if(myOrder.get(theId+"d")!=null){
				mapChoose.put(theId+"d", arrDanWei[3]);
			}
		} else {
		myOrder.remove(orderKey);
		if(myOrder.get(theId+"a")!=null){
			mapChoose.put(theId+"a", arrDanWei[0]);
		} 
		if(myOrder.get(theId+"b")!=null){
			mapChoose.put(theId+"b", arrDanWei[1]);
		}
		if(myOrder.get(theId+"c")!=null){
			mapChoose.put(theId+"c", arrDanWei[2]);
		}
		if(myOrder.get(theId+"d")!=null){
			mapChoose.put(theId+"d", arrDanWei[3]);
		}
		// The row highlight, tag and label are cleared only when none of the four unit keys
		// remain.
		if (myOrder.get(theId + "a") == null
				&& myOrder.get(theId + "b") == null
				&& myOrder.get(theId + "c") == null
				&& myOrder.get(theId + "d") == null) {
			mItemView.setBackgroundResource(0);
			mSelTags.set(thePos, false);
			mTvChooseWhat.setText("");
			mapChoose.clear();
		}
		}
		// Builds the label from the chosen units joined by "、"; e.g. units S, M, L with keys 3a
		// and 3c chosen give "(已选择了S、L)", though HashMap order may list L first.
		String s = "(已选择了";
		if (mapChoose.size() > 0) {
			Collection<String> c = mapChoose.values();
			Iterator<String> it = c.iterator();
			int m = 0;
			while (it.hasNext()) {
				if (m == 0) {
					s = s + it.next();
				} else {
					s = s + "、" + it.next();
				}
				m++;
			}
			s = s + ")";
		} else {
			s = "";
		}

		// Stored at the row's index in mSelWhat and also shown at once in the row's label.
		mSelWhat.set(thePos, s);
		mTvChooseWhat.setText(s);
		showNext();
	}

	//分类显示
	private void showTypeButton(View view,int length,int tag) {
		System.out.println("显示");
		// Kept in fields so a later unit tap in onClick highlights and labels this row.
		mItemView = (LinearLayout) view.findViewById(R.id.ll_item_content_food);
		mTvChooseWhat = (TextView) view.findViewById(R.id.tv_choose_what_menu);		
		// Same row tapped again: replay the animation on a shown panel, or, if it is not shown,
		// find it again, wire its buttons and animate it.
		if(lastTag == tag){
			if(danweiLayout!=null && danweiLayout.isShown()){
				ExpandAnimation animation = new ExpandAnimation(danweiLayout,
						ANIMOTION_TIME);
				danweiLayout.startAnimation(animation);
			} else if(danweiLayout!=null && !danweiLayout.isShown()){
				danweiLayout = (LinearLayout) view
						.findViewById(R.id.ll_item_type_food);
				ExpandAnimation animation = new ExpandAnimation(danweiLayout,
						ANIMOTION_TIME);
				danweiLayout.startAnimation(animation);
				btnTypeOne = (Button) danweiLayout
						.findViewById(R.id.btn_type_one_food);
				btnTypeOne.setOnClickListener(this);
				btnTypeTwo = (Button) danweiLayout
						.findViewById(R.id.btn_type_two_food);
				btnTypeTwo.setOnClickListener(this);

				// Only the buttons for the units in use get a listener; two buttons are always
				// wired.
				if (length >= 3) {
					btnTypeThree = (Button) danweiLayout
							.findViewById(R.id.btn_type_three_food);
					btnTypeThree.setOnClickListener(this);
				}
				if (length == 4) {
					btnTypeFour = (Button) danweiLayout
							.findViewById(R.id.btn_type_four_food);
					btnTypeFour.setOnClickListener(this);
				}
				if(lastTag!=tag){
					showType();
					lastTag = tag;
				} 
			} 
		} else {
			// Different row: the previous row's shown panel is animated first, then this row's
			// panel becomes danweiLayout.
			if(danweiLayout!=null && danweiLayout.isShown()){
				ExpandAnimation animation = new ExpandAnimation(danweiLayout,
						ANIMOTION_TIME);
				danweiLayout.startAnimation(animation);
			}
			danweiLayout = (LinearLayout) view.findViewById(R.id.ll_item_type_food);
			// A panel already VISIBLE goes to hideType; otherwise its buttons are wired, it is
			// animated, and this row becomes lastTag.
			if (danweiLayout.getVisibility()==View.VISIBLE) {
				hideType();
			} else {
				btnTypeOne = (Button) danweiLayout.findViewById(R.id.btn_type_one_food);
				btnTypeOne.setOnClickListener(this);
				btnTypeTwo = (Button) danweiLayout.findViewById(R.id.btn_type_two_food);
				btnTypeTwo.setOnClickListener(this);
				if (length==3) {
					btnTypeThree = (Button) danweiLayout.findViewById(R.id.btn_type_three_food);
					btnTypeThree.setOnClickListener(this);					
				}			
				if (length==4) {
					btnTypeFour = (Button) danweiLayout.findViewById(R.id.btn_type_four_food);
					btnTypeFour.setOnClickListener(this);					
				}			
				if(lastTag!=tag){
					ExpandAnimation animation = new ExpandAnimation(danweiLayout,
							ANIMOTION_TIME);
					danweiLayout.startAnimation(animation);
					lastTag = tag;
				} 
				lastTag = tag;
			}				
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView ivChecked = (ImageView) view.findViewById(R.id.iv_food_checked);
		// The search header occupies list position 0, so positions shift by one; tapping the first
		// food gives 1, which becomes index 0.
		position--;
		thePos = position;
		String dishKey = mDatas.get(position).getId() + "";
		extraFood = mDatas.get(position);
		// More than one '&'-separated price means there are units to choose; e.g. "8&12" gives 2
		// and opens the unit panel.
		int priceLength = extraFood.getPrice().split("&").length;
		if (priceLength > 1) {
			showTypeButton(view, priceLength,position);
		} else {
			// A single-price tap first animates any unit panel that is shown.
			if(danweiLayout!=null && danweiLayout.isShown()){
				ExpandAnimation animat = new ExpandAnimation(danweiLayout, ITEM_ANIMOTION_TIME);
				danweiLayout.startAnimation(animat);
			}			
			// A single-price food toggles its order entry, which is keyed by the dish id string.
			if (mSelTags.get(position)) {
				myOrder.remove(dishKey);	
				view.setBackgroundResource(0);
				ivChecked.setVisibility(View.GONE);
				mSelTags.set(position, false);
			} else {
				OrderInfo info = new OrderInfo();
				info.setFond(mDatas.get(position));
				info.setSum(1);
				myOrder.put(dishKey, info);
				view.setBackgroundResource(R.color.item_selected_color);
				ivChecked.setVisibility(View.VISIBLE);
				mSelTags.set(position, true);
			}
			showNext();
		} 
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same header shift as in onItemClick.
		Food food = mDatas.get(position - 1);
		boolean suc = DBUtil.checkFav(this, food.getId());
		if (suc) {
			ToastUtil.showToast(this, "您已经收藏过了");
		} else {
			DBUtil.addFav(this, food, mRestaurant);
			ToastUtil.showToast(this, "收藏成功");
		}
		// Returning true consumes the long press.
		return true;
	}

	public void onBtnClick(View view) {
		// Online status decides the message first: an offline restaurant always gets the offline
		// message, and only an online one outside its hours gets the delivery-time message.
		if (TimeUtil.isOpenTime(mRestaurant.getOpentime())&&mRestaurant.isIsonline()) {
			// The order is stored in AppContext before navigating, which is how it reaches
			// OrderInfoActivity.
			AppContext.getInstance().setMyOrder(myOrder);
			IntentUtil.rendTo(FoodActivity.this, OrderInfoActivity.class);
		} else if(!mRestaurant.isIsonline()){
			ToastUtil.showToast(FoodActivity.this, "餐厅不在线哦，亲");
		}else {
			ToastUtil.showToast(FoodActivity.this, "不在送餐时间哦，亲");
		}
	}

	public void onClick_Event(View view) {
		Intent it = new Intent(this, SearchFoodActivity.class);
		// The shop id is passed as a string extra.
		it.putExtra("shopid", mRestaurant.getId() + "");
		startActivity(it);
	}

	private void initNextView() {
		mNextLayout = (LinearLayout) findViewById(R.id.layout_next);
	}

	private void initListView() {
		mMenuLv = (ListView) findViewById(R.id.lv_menu_menu);
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.search_header_view, null);

		mFootView = LayoutInflater.from(this).inflate(
				R.layout.foot_view_load_more, null);

		mEmptyView = findViewById(R.id.empty_view_food);

		// The header is added before setAdapter, which older Android versions require, and is not
		// selectable.
		mMenuLv.addHeaderView(mHeadView, null, false);

		mDatas = new ArrayList<Food>();

		mAdapter = new FoodAdapter(this, mDatas, true);
		mMenuLv.setAdapter(mAdapter);
		mMenuLv.setOnItemClickListener(this);
		mMenuLv.setOnItemLongClickListener(this);

		// Both start empty, matching the empty mDatas.
		mSelTags = new ArrayList<Boolean>();
		mSelWhat = new ArrayList<String>();
	}

	private void initTitleView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title_food);
		mBtnChoose = (ImageButton) findViewById(R.id.btn_title_right_food);
		if (mRestaurant != null) {
			this.mTvTitle.setText(mRestaurant.getShopname());
		}
	}

	public void btnClick(View view) {
		if (view.getId() == R.id.view_title_left_btn) {
			finish();
		} else {
			// Any button other than the left one opens the category menu; the right title button
			// that leads here is hidden when no categories exist and mSlidingMenu is null.
			this.mSlidingMenu.showMenu();
		}
	}

	private void showNext() {
		// When the first pick is made, the order bar slides up from one bar-height below into
		// place, becoming visible at animation start so it is seen while moving.
		if (mNextLayout.getVisibility() == View.GONE && myOrder.size() > 0) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0);
			ta.setDuration(200);
			ta.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mNextLayout.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

				}
			});
			mNextLayout.startAnimation(ta);
		} else if (myOrder.size() == 0
				&& mNextLayout.getVisibility() == View.VISIBLE) {
			// When the last pick is removed, the bar slides down by its own height and is set GONE
			// only at the end, so it stays visible during the move.
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					1);
			ta.setDuration(200);
			ta.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					mNextLayout.setVisibility(View.GONE);
				}
			});
			mNextLayout.startAnimation(ta);
		}
	}

	private ListView mTypeListView;

	
	class TypeItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Closes the menu, switches nowType and reloads from the first page.
			mSlidingMenu.showContent();
			String thechooseType = mMenuDatas.get(position);
			nowType = thechooseType;
			typeAdapter.notifyDataSetChanged();
			// Clearing mDatas makes requestData send startpos 0, and resetting the adapter and
			// isLoadMoreTag makes flashData replace the list and the parallel lists.
			mDatas.clear();
			mMenuLv.setAdapter(mAdapter);
			isLoadMoreTag = false;
			requestData(false);
			if(thechooseType.equals(FOOD_TYPE_ALL)){
		        mTvTitle.setText(mRestaurant.getShopname());				
			}else{
		        mTvTitle.setText(mRestaurant.getShopname()+" · "+thechooseType);
		        }
		}
	}
		
	private void showType() {
		ExpandAnimation animation = new ExpandAnimation(danweiLayout, ITEM_ANIMOTION_TIME);
		danweiLayout.startAnimation(animation);
	}
	
	private void hideType(){
		ExpandAnimation animation = new ExpandAnimation(danweiLayout, ITEM_ANIMOTION_TIME);
		danweiLayout.startAnimation(animation);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.torrator.waimai.popopmenu")) {			
				// Reloads from the first page; the request sends nowType as it stands, and the
				// "type" extra only sets the title.
				mDatas.clear();
				mMenuLv.setAdapter(mAdapter);
				requestData(false);	
				String thechooseType = intent.getStringExtra("type");
				if(thechooseType.equals(FOOD_TYPE_ALL)){
			        mTvTitle.setText(mRestaurant.getShopname());				
				}else{
			        mTvTitle.setText(mRestaurant.getShopname()+" · "+thechooseType);
			        }
			}
		}
	};
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.torrator.waimai.popopmenu");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes an open category menu before it can leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mSlidingMenu != null) && (this.mSlidingMenu.isMenuShowing()))
        {
          this.mSlidingMenu.showContent();
          handled = true;
        }
        else
        {
          // Any other key, or Back while the menu is closed or absent, gets the default handling.
          handled = super.onKeyDown(keyCode, event);
        }
        return handled;
	}
	
	// 缓存读取结果：有缓存时最多先显示前16条，否则直接请求
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only what 200 carries a cached string; an empty string leads to a first-page
			// request, and a null parse result does nothing further.
			if (msg.what == 200) {
				String foodjson = (String) msg.obj;
				if (!foodjson.equals("")) {
					List<Food> temp = JsonUtil.getFoodFromJson(foodjson);
					if (temp != null) {
						// Set before flashData so it starts the background refresh instead of
						// saving.
						isFromCache = true;
						List<Food> tempList = new ArrayList<Food>();
						// Lists of 15 or more are cut to their first 16, e.g. 40 cached foods show
						// 16 and 15 show all 15; either size then gets the load-more footer in
						// flashData.
						if (temp.size() > 14) {
							for (int i = 0; i < temp.size() && i < 16; i++) {
								tempList.add(temp.get(i));
							}
							flashData(tempList);
						} else {
							flashData(temp);
						}
					}
				} else {
					requestData(false);
				}
			}
		}
	};

}
