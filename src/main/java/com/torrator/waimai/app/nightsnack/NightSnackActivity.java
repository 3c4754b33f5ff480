/*
 * Shows a paged list of night-snack foods fetched for the current location and food type, lets the
 * user pick dishes, and passes the picks on to an order screen. onCreate builds the list and a
 * right-hand sliding type menu, then requestData posts the query and flashData appends each batch
 * to mDatas and to the static lists mSelTags and mSelWhat, which are kept the same length. A tap
 * on a food with one price toggles it in myOrder directly. A food with several "&"-separated
 * prices opens a row of unit buttons whose taps are handled in onClick. showNext slides the bottom
 * bar in or out depending on whether myOrder is empty, and onBtnClick hands myOrder to AppContext.
 */
package com.torrator.waimai.app.nightsnack;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.NightSnackAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.nightsnackorderinfo.NightSnackOrderInfoActivity;
import com.torrator.waimai.app.utils.ExpandAnimation;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for list rows and for the unit buttons, which call onClick.
 */
public class NightSnackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {
  private SlidingMenu mSlidingMenu;

  private ListView mMenuLv;

  private LinearLayout mNextLayout;

  private View mHeadView;

  private View mFootView;

  private View mEmptyView;

  /**
   * Holds every loaded food in display order. Its size is sent as the next page offset, and index
   * i here matches index i in mSelTags, mSelWhat and the myOrder keys.
   */
  private List<Food> mDatas;

  private NightSnackAdapter mAdapter;

  private static final String FOOD_TYPE_ALL = "全部";
  /**
   * Sent as the "type" request parameter. onPause resets it to FOOD_TYPE_ALL.
   */
  public static String nowType = FOOD_TYPE_ALL;
  private static final int ANIMOTION_TIME = 200;
  private static final int ITEM_ANIMOTION_TIME = 200;

  private Button btnTypeOne;
  private Button btnTypeTwo;
  private Button btnTypeThree;
  private Button btnTypeFour;
  private LinearLayout danweiLayout;
  /**
   * Data index of the row whose unit buttons were last bound; -1 means no row yet.
   */
  private int lastTag = -1;
  private LinearLayout mItemView;
  private TextView mTvChooseWhat;
  private Context mContext;
  /**
   * Food of the last tapped row, which onClick reads to build a unit-specific order entry.
   */
  private Food extraFood;
  /**
   * Keys are the row index as text, such as "3", for single-price foods, or the index plus a
   * letter, such as "3a" to "3d", for each chosen unit. Every value has a count of 1.
   */
  private Map<String, OrderInfo> myOrder;
  /**
   * Data index of the last tapped row, which is the list position minus the header.
   */
  private int thePos;
  /**
   * Per-row selected flag, grown alongside mDatas in flashData.
   */
  public static List<Boolean> mSelTags;
  /**
   * Per-row label of chosen units, or "" when none are chosen.
   */
  public static List<String> mSelWhat;

  // 收到空数据时按分页重新请求
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Only messages with what 200 are acted on. An empty payload calls requestData(false), which
      // loads from the current mDatas size.
      if (msg.what == 200) {
        String foodjson = (String) msg.obj;
        if (!foodjson.equals("")) {
          JsonUtil.getFoodFromJson(foodjson);
        } else {
          requestData(false);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.menu_layout);
    this.mContext = this;
    // Runs before requestData because the request's onStart reads progressDialog.
    initDialog();
    initViews();
    // Loads page "0", and the dialog is not shown for this first load because isUpdateCache is
    // true.
    requestData(true);
  }

  public void initViews() {
    myOrder = new HashMap<String, OrderInfo>();
    initListView();
    initNextView();

    View menuItem = LayoutInflater.from(this).inflate(R.layout.type_choose, null);
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // Example: a width of 1080 gives a behind offset of 360, so the type menu covers the right 720
    // pixels.
    int width = wm.getDefaultDisplay().getWidth();
    mSlidingMenu = new SlidingMenu(this);
    mSlidingMenu.setMode(SlidingMenu.RIGHT);
    // With margin touch mode, only a swipe from the screen edge opens the menu.
    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    mSlidingMenu.setBehindOffset(width / 3);
    mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    mSlidingMenu.setMenu(menuItem);
  }

  private void initNextView() {
    mNextLayout = (LinearLayout) findViewById(R.id.layout_next);
  }

  private void initListView() {
    mMenuLv = (ListView) findViewById(R.id.lv_menu_menu);
    mHeadView = LayoutInflater.from(this).inflate(R.layout.search_header_view, null);
    mFootView = LayoutInflater.from(this).inflate(R.layout.foot_view_load_more, null);
    mEmptyView = findViewById(R.id.empty_view_food);

    // The header is not selectable and shifts every row position by one, which is why onItemClick
    // subtracts 1.
    mMenuLv.addHeaderView(mHeadView, null, false);
    mDatas = new ArrayList<Food>();
    // The adapter gets the same mDatas list that flashData appends to.
    mAdapter = new NightSnackAdapter(this, mDatas, true);
    mMenuLv.setAdapter(mAdapter);
    mMenuLv.setOnItemClickListener(this);
    mMenuLv.setOnItemLongClickListener(this);
    // The static lists are recreated empty here so they start in step with the empty mDatas.
    mSelTags = new ArrayList<Boolean>();
    mSelWhat = new ArrayList<String>();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    // The type is reset on leaving, so a later request uses 全部 unless nowType is set again.
    nowType = FOOD_TYPE_ALL;
    super.onPause();
    MobclickAgent.onPause(this);
  }

  // 按钮事件 2种
  public void btnClick(View view) {
    // The left title button closes the screen. Any other view passed here opens the type menu.
    if (view.getId() == R.id.view_title_left_btn) {
      finish();
    } else {
      mSlidingMenu.showMenu();
    }
  }

  // 通过店铺ID请求餐馆信息
  private void requestResInfoById(int shopId) {
    // On success the Restaurant is stored in AppContext. A NO_DATA reply leaves the stored one
    // unchanged.
    RequestParams params = new RequestParams();
    params.put("shopid", shopId + "");
    AppClient.post(new URLs().getURLResById(), params, new AsyncHttpResponseHandler() {
      @Override
      public void onStart() {
        showDialog();
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, String content) {
        if (!content.equals(ResponseMsg.NO_DATA)) {
          Restaurant tempRes = JsonUtil.getResFromJson(content);
          AppContext.getInstance().setRestaurant(tempRes);
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        ToastUtil.showToast(NightSnackActivity.this, "无法连接到服务器");
      }
    });
  }

  // 通过分页或者全部请求数据
  public void requestData(final boolean isUpdateCache) {

    RequestParams params = new RequestParams();
    // Location values come from AppContext and are sent as text.
    params.put("longitude", AppContext.getInstance().getLocation().getLongitude() + "");
    params.put("latitude", AppContext.getInstance().getLocation().getLatitude() + "");
    params.put("type", NightSnackActivity.nowType);
    if (isUpdateCache) {
      // 从第一页开始
      params.put("page", "0");
    } else {
      // 分页
      params.put("page", mDatas.size() + "");
    }

    AppClient.post(new URLs().getUrlNightSnack(), params, new AsyncHttpResponseHandler() {
      @Override
      public void onStart() {
        // The dialog appears only for paging loads, and only if it is not already visible.
        if (!progressDialog.isShowing() && !isUpdateCache) {
          showDialog();
        }
        super.onStart();
      }

      @Override
      public void onSuccess(int statusCode, String content) {
        // On a paging load, a NO_DATA reply still calls flashData(null) so the load-more footer is
        // removed and the empty view updated. A null parsed list leaves everything unchanged.
        if (!content.equals(ResponseMsg.NO_DATA)) {
          List<Food> temp = JsonUtil.getFoodFromJson(content);
          if (temp != null) {
            flashData(temp);
          }
        } else {
          ToastUtil.showToast(mContext, "暂无数据了");
          if (!isUpdateCache) {
            flashData(null);
          }
        }
      }

      @Override
      public void onFinish() {
        // Called after both success and failure, so the dialog closes either way.
        dismissDialog();
        super.onFinish();
      }

      @Override
      public void onFailure(Throwable error, String content) {
        // With nothing loaded yet, the empty view becomes the list's empty view. Otherwise it is
        // hidden so the rows already loaded stay in view.
        if (mDatas.size() == 0) {
          // 第一次进入没有网络的情况
          mEmptyView.setVisibility(View.VISIBLE);
          mMenuLv.setEmptyView(mEmptyView);
        } else {
          // 不是第一次没有网络/不是第一次没有网络并且没有数据
          mEmptyView.setVisibility(View.GONE);
        }
        super.onFailure(error, content);
      }
    });
  }

  // 刷新数据
  private void flashData(List<Food> data) {
    // The footer is always removed first. It is added back only when this batch had more than 14
    // foods, so a batch of 15 keeps "load more" and a batch of 14 or fewer drops it.
    mMenuLv.removeFooterView(mFootView);
    if (data != null) {
      for (Food f : data) {
        // Each new food adds an unselected flag and an empty label, which keeps all three lists in
        // step.
        mDatas.add(f);
        mSelTags.add(false);
        mSelWhat.add("");
      }
    }
    if (data != null && data.size() > 14) {
      mMenuLv.addFooterView(mFootView, null, false);
    }

    if (mDatas.size() == 0) {
      mEmptyView.setVisibility(View.VISIBLE);
      mMenuLv.setEmptyView(mEmptyView);
    } else {
      mEmptyView.setVisibility(View.GONE);
    }
    // The adapter is given the list again and then refreshed.
    mAdapter.setmDatas(mDatas);
    mAdapter.notifyDataSetChanged();
  }

  // 跳转到搜索页
  public void onClick_Event(View view) {
    IntentUtil.rendTo(this, SearchFoodActivity.class);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long row) {
    // Returning false leaves long presses unconsumed.
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
    ImageView ivChecked = (ImageView) view.findViewById(R.id.iv_food_checked);
    thePos = position - 1;
    String tempPos = thePos + "";
    extraFood = mDatas.get(thePos);
    // Example: the price "12&18" splits into 2 parts and takes the unit-button path, while "12"
    // gives 1 and toggles directly. At most four unit buttons exist.
    int priceLength = extraFood.getPrice().split("&").length;
    // 多种规格
    if (priceLength > 1) {
      showTypeButton(view, priceLength, thePos);
    } else {
      // The same ExpandAnimation is started both to open and to close a unit row. Here it runs on
      // a row that is still shown.
      if (danweiLayout != null && danweiLayout.isShown()) {
        ExpandAnimation animat = new ExpandAnimation(danweiLayout, ITEM_ANIMOTION_TIME);
        danweiLayout.startAnimation(animat);
      }
      // 已经点击了
      if (mSelTags.get(thePos)) {
        myOrder.remove(tempPos);
        view.setBackgroundResource(0);
        ivChecked.setVisibility(View.GONE);
        mSelTags.set(thePos, false);
      } else {
        // 没有点击
        OrderInfo info = new OrderInfo();
        info.setFond(mDatas.get(thePos));
        info.setSum(1);
        myOrder.put(tempPos, info);
        view.setBackgroundResource(R.color.item_selected_color);
        ivChecked.setVisibility(View.VISIBLE);
        mSelTags.set(thePos, true);
      }
      // Called after each toggle so the bottom bar follows whether myOrder is empty.
      showNext();
    }
  }

  /**
   * tag is the data index of the tapped row, and length is the number of prices. Button views are
   * taken from the row passed in, so the unit taps in onClick act on that row.
   */
  private void showTypeButton(View view, int length, int tag) {
    System.out.println("显示");
    mItemView = (LinearLayout) view.findViewById(R.id.ll_item_content_food);
    mTvChooseWhat = (TextView) view.findViewById(R.id.tv_choose_what_menu);

    // 同一个
    if (lastTag == tag) {
      // 点击同一个选项/已经显示/
      if (danweiLayout != null && danweiLayout.isShown()) {
        ExpandAnimation animation = new ExpandAnimation(danweiLayout, ANIMOTION_TIME);
        danweiLayout.startAnimation(animation);
        // 下拉菜单/没有显示
      } else if (danweiLayout != null && !danweiLayout.isShown()) {
        danweiLayout = (LinearLayout) view.findViewById(R.id.ll_item_type_food);
        ExpandAnimation animation = new ExpandAnimation(danweiLayout, ANIMOTION_TIME);
        danweiLayout.startAnimation(animation);
        btnTypeOne = (Button) danweiLayout.findViewById(R.id.btn_type_one_food);
        btnTypeOne.setOnClickListener(this);
        btnTypeTwo = (Button) danweiLayout.findViewById(R.id.btn_type_two_food);
        btnTypeTwo.setOnClickListener(this);
        // The third button is bound only for three or more prices, and the fourth only for exactly
        // four.
        if (length >= 3) {
          btnTypeThree = (Button) danweiLayout.findViewById(R.id.btn_type_three_food);
          btnTypeThree.setOnClickListener(this);
        }
        if (length == 4) {
          btnTypeFour = (Button) danweiLayout.findViewById(R.id.btn_type_four_food);
          btnTypeFour.setOnClickListener(this);
        }
        if (lastTag != tag) {
          showType();
          lastTag = tag;
        }
      }
    } else {// 点击不是同一个/下拉显示/正在显示/下拉隐藏/上二次点击/
      // For a different row, any shown unit row of the previous item is animated first. Then this
      // row's layout is taken, and it is either hidden or has its buttons bound and animated.
      if (danweiLayout != null && danweiLayout.isShown()) {
        ExpandAnimation animation = new ExpandAnimation(danweiLayout, ANIMOTION_TIME);
        danweiLayout.startAnimation(animation);
      }
      danweiLayout = (LinearLayout) view.findViewById(R.id.ll_item_type_food);
      if (danweiLayout.getVisibility() == View.VISIBLE) {
        hideType();
      } else {
        btnTypeOne = (Button) danweiLayout.findViewById(R.id.btn_type_one_food);
        btnTypeOne.setOnClickListener(this);
        btnTypeTwo = (Button) danweiLayout.findViewById(R.id.btn_type_two_food);
        btnTypeTwo.setOnClickListener(this);
        if (length >= 3) {
          btnTypeThree = (Button) danweiLayout.findViewById(R.id.btn_type_three_food);
          btnTypeThree.setOnClickListener(this);
        }
        if (length == 4) {
          btnTypeFour = (Button) danweiLayout.findViewById(R.id.btn_type_four_food);
          btnTypeFour.setOnClickListener(this);
        }

        if (lastTag != tag) {
          ExpandAnimation animation = new ExpandAnimation(danweiLayout, ANIMOTION_TIME);
          danweiLayout.startAnimation(animation);
          lastTag = tag;
        }
        lastTag = tag;
      }
    }
  }

  // 单位按钮：第 i 个按钮对应 "&" 分隔的第 i 个单位和价格，myOrder 的键为行号加 a 到 d
  @Override
  public void onClick(View v) {
    // Each unit tap first runs the animation on the current unit row.
    ExpandAnimation animo = new ExpandAnimation(danweiLayout, ITEM_ANIMOTION_TIME);
    danweiLayout.startAnimation(animo);
    int[] ids = { R.id.btn_type_one_food, R.id.btn_type_two_food, R.id.btn_type_three_food,
        R.id.btn_type_four_food };
    String[] arrDanWei = extraFood.getDanwei().split("&");
    String[] arrPrice = extraFood.getPrice().split("&");
    int index = 0;
    // Finds which of the four buttons was tapped, giving index 0 to 3.
    while (ids[index] != v.getId()) {
      index++;
    }
    // Example: with thePos 3 and the second button tapped, the key is "3b".
    String myPos = thePos + "" + (char) ('a' + index);
    if (myOrder.get(myPos) == null) {
      // Example: the name "Noodles", units "small&large" and prices "10&14" with the second button
      // give a copy named "Noodles(large)" priced "14". A second tap on the same button removes
      // that entry.
      Food tempFood = new Food(extraFood);
      tempFood.setFoodname(tempFood.getFoodname() + "(" + arrDanWei[index] + ")");
      tempFood.setPrice(arrPrice[index]);
      OrderInfo info = new OrderInfo();
      info.setFond(tempFood);
      info.setSum(1);
      myOrder.put(myPos, info);
    } else {
      myOrder.remove(myPos);
    }
    // 已选单位，如 "(已选择了小、大)"
    String s = "";
    // Rebuilds the label from myOrder for all four letters, so it lists every chosen unit in
    // button order, not only the one just tapped.
    for (int i = 0; i < ids.length; i++) {
      if (myOrder.get(thePos + "" + (char) ('a' + i)) != null) {
        s += (s.length() == 0 ? "(已选择了" : "、") + arrDanWei[i];
      }
    }
    if (s.length() > 0) {
      s += ")";
    }
    // The row counts as selected only while at least one of its units is in myOrder.
    mSelTags.set(thePos, s.length() > 0);
    mItemView.setBackgroundResource(s.length() > 0 ? R.color.item_selected_color : 0);
    mSelWhat.set(thePos, s);
    mTvChooseWhat.setText(s);
    showNext();
  }

  public void tvOnClick(View view) {
    // Clears the list's empty view before retrying from the current mDatas size.
    mMenuLv.setEmptyView(null);
    requestData(false);
  }

  public void btnLoadMore(View view) {
    requestData(false);
  }

  // 显示或隐藏下一步栏
  private void showNext() {
    // Slides the bar up from one bar-height below when it is hidden and the order is non-empty,
    // making it visible as the slide starts. When the order is empty and the bar is visible, it
    // slides down and is set GONE only when the slide ends.
    if (mNextLayout.getVisibility() == View.GONE && myOrder.size() > 0) {
      TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
          0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
      ta.setDuration(ANIMOTION_TIME);
      ta.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          mNextLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
      });
      mNextLayout.startAnimation(ta);
    } else if (myOrder.size() == 0 && mNextLayout.getVisibility() == View.VISIBLE) {
      TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
          0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
      ta.setDuration(ANIMOTION_TIME);
      ta.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          mNextLayout.setVisibility(View.GONE);
        }
      });
      mNextLayout.startAnimation(ta);
    }

  }

  // 显示type
  private void showType() {
    ExpandAnimation animation = new ExpandAnimation(danweiLayout, ANIMOTION_TIME);
    danweiLayout.startAnimation(animation);
  }

  // 隐藏type
  private void hideType() {
    ExpandAnimation animation = new ExpandAnimation(danweiLayout, ANIMOTION_TIME);
    danweiLayout.startAnimation(animation);
  }

  public void onBtnClick(View view) {
    // Passes the myOrder map to AppContext before opening the order info screen, which reads it
    // from there.
    AppContext.getInstance().setMyOrder(myOrder);
    IntentUtil.rendTo(this, NightSnackOrderInfoActivity.class);
  }

}
