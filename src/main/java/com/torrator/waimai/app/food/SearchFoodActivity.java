/*
 * Searches one shop's dishes by keyword through an HTTP post, lists the results, and builds an
 * order map as the user taps rows. A single-price dish is toggled in and out of myOrder directly.
 * A dish with several prices opens a per-row unit panel, whose buttons add or remove one entry per
 * unit. mSelTags and mSelWhat hold, per list position, whether the row is selected and the text
 * naming its chosen units; both are rebuilt for every result set. A bottom bar slides in while
 * myOrder has entries. Its button hands myOrder to AppContext and opens OrderInfoActivity, but
 * only within the restaurant's opening time.
 */
package com.torrator.waimai.app.food;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.FoodAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.TimeUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 搜索美食
 */
public class SearchFoodActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Duration in milliseconds of the bottom bar's slide in and out.
	 */
	private static final int ANIMOTION_TIME = 200;

	private EditText mEtKey;//关键字
	private TextView mTvChooseWhat;
	private FoodAdapter mAdapter;
	private LinearLayout mNextLayout;
	private LinearLayout mItemView;
	private ListView mMenuLv;
	private List<Food> mDatas;
	/**
	 * List position of the last tapped row; onClick uses it to update that row's entries in
	 * mSelTags and mSelWhat.
	 */
	private int thePos;
	private Button btnTypeOne;
	private Button btnTypeTwo;
	private Button btnTypeThree;
	private Button btnTypeFour;
	/**
	 * Dish of the last tapped row; onClick copies it to build an entry for one unit.
	 */
	private Food extraFood;
	private String mkey;
	/**
	 * Unit panel of the row last opened; it stays null until a multi-price row is tapped.
	 */
	private LinearLayout danweiLayout;

	/**
	 * Keys are the bare dish id for single-price dishes, or the id plus a letter a to d for a
	 * chosen unit. Each value is an OrderInfo with quantity 1.
	 */
	private Map<String, OrderInfo> myOrder;

	/**
	 * Both lists are indexed by list position and are kept the same size as mDatas by setTags.
	 */
	public static List<Boolean> mSelTags;// 用来存放是否选择标志
	public static List<String> mSelWhat;// 存放选择的东西

	/**
	 * Position whose unit panel was last opened. Its start value of -1 matches no position, so the
	 * first tap always takes the different-row path.
	 */
	private int lastTag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		initDialog();
		initViews();
	}

	private void initViews() {
		initNextView();
		mEtKey = (EditText) findViewById(R.id.et_key_search);
		mEtKey.setHint(R.string.search_food);
		initListView();
	}

	// 初始化nextview
	private void initNextView() {
		mNextLayout = (LinearLayout) findViewById(R.id.layout_next);
	}

	// 初始化listview
	private void initListView() {
		myOrder = new HashMap<String, OrderInfo>();
		mMenuLv = (ListView) findViewById(R.id.lv_rs_search);
		mDatas = new ArrayList<Food>();
		mAdapter = new FoodAdapter(SearchFoodActivity.this, mDatas, false);
		mMenuLv.setAdapter(mAdapter);
		mMenuLv.setOnItemClickListener(SearchFoodActivity.this);
		mSelTags = new ArrayList<Boolean>();
		mSelWhat = new ArrayList<String>();
	}

	@Override
	public void onClick(View v) {
		// 点其中一个按钮，就关闭
		danweiLayout.setVisibility(View.GONE);
		// Units and prices are parallel strings separated by "&", and each button's index picks
		// the same slot from both.
		OrderInfo info = new OrderInfo();
		// Works on a copy, so renaming and re-pricing the entry leaves the listed dish unchanged.
		Food tempFood = new Food(extraFood);
		int theId = extraFood.getId(); // myOrder 的 key 用菜品 id
		// 存放单位
		String[] arrDanWei = tempFood.getDanwei().split("&");
		String theDanwei = "";
		// 存放价格
		String[] arrPrice = tempFood.getPrice().split("&");
		String thePrice = "";
		// myOrder 的 key
		String orderKey = "";
		// 存放选择的内容
		Map<String, String> mapChoose = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.btn_type_one_food:
			theDanwei = arrDanWei[0];
			thePrice = arrPrice[0];
			// Multi-unit choices are keyed by dish id plus a letter, so dish 3 with button two
			// gives "3b". Single-price dishes use the bare id, e.g. "3".
			orderKey = theId + "a";
			break;
		case R.id.btn_type_two_food:
			theDanwei = arrDanWei[1];
			thePrice = arrPrice[1];
			orderKey = theId + "b";
			break;
		case R.id.btn_type_three_food:
			theDanwei = arrDanWei[2];
			thePrice = arrPrice[2];
			orderKey = theId + "c";
			break;
		case R.id.btn_type_four_food:
			theDanwei = arrDanWei[3];
			thePrice = arrPrice[3];
			orderKey = theId + "d";
			break;
		default:
			break;
		}

		// Example: dish 7 named "Rice" with units "S&L" and prices "8&12". Button two gives the
		// name "Rice(L)", the price "12" and the key "7b".
		tempFood.setFoodname(tempFood.getFoodname() + "(" + theDanwei + ")");
		tempFood.setPrice(thePrice);
		info.setFond(tempFood);
		info.setSum(1);

		// A missing key means this unit is being added, so the row is highlighted and marked
		// selected. An existing key means the tap removes that unit.
		if (myOrder.get(orderKey) == null) {
			mItemView.setBackgroundResource(R.color.item_selected_color);

			mSelTags.set(thePos, true);
			myOrder.put(orderKey, info);

			// Rebuilds the summary from every unit of this dish still in myOrder, not only the one
			// just tapped.
			if (myOrder.get(theId + "a") != null) {
				mapChoose.put(theId + "a", arrDanWei[0]);
			}
			if (myOrder.get(theId + "b") != null) {
				mapChoose.put(theId + "b", arrDanWei[1]);
			}
			if (myOrder.get(theId + "c") != null) {
				mapChoose.put(theId + "c", arrDanWei[2]);
			}
			if (myOrder.get(theId + "d") != null) {
				mapChoose.put(theId + "d", arrDanWei[3]);
			}
		} else {
			myOrder.remove(orderKey);

			if (myOrder.get(theId + "a") != null) {
				mapChoose.put(theId + "a", arrDanWei[0]);
			}
			if (myOrder.get(theId + "b") != null) {
				mapChoose.put(theId + "b", arrDanWei[1]);
			}
			if (myOrder.get(theId + "c") != null) {
				mapChoose.put(theId + "c", arrDanWei[2]);
			}
			if (myOrder.get(theId + "d") != null) {
				mapChoose.put(theId + "d", arrDanWei[3]);
			}
			// The row loses its highlight and selected flag only when no unit of this dish remains
			// in myOrder.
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

		// The summary joins the chosen units with "、" inside brackets, in HashMap iteration order
		// rather than button order. It becomes an empty string when nothing is chosen.
		String s = "(已选择了";
		if (mapChoose.size() > 0) {
			Collection<String> c = mapChoose.values();
			Iterator<String> it = c.iterator();
			int m = 0;
			while (it.hasNext()) {
				if (m == 0) {
					s += it.next();
				} else {
					s += "、" + it.next();
				}
				m++;
			}
			s += ")";
		} else {
			s = "";
		}

		// The same text is saved under thePos in mSelWhat and shown in the row's label.
		mSelWhat.set(thePos, s);
		mTvChooseWhat.setText(s);
		showNext();
	}

	// 按关键字搜索
	public void btnClick(View view) {
		// An empty keyword only shows a toast. Otherwise the request posts the launching intent's
		// "shopid" extra together with the key.
		if (checkKey()) {
			RequestParams params = new RequestParams();
			params.put("shopid", getIntent().getStringExtra("shopid"));
			params.put("key", mkey);
			AppClient.post(new URLs().getURLSearchFood(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							showDialog();
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// The raw body is compared with ResponseMsg.NO_DATA; on that reply the
							// list is emptied through flashData(null). If parsing returns null,
							// the current list is left as it was.
							if (!content.equals(ResponseMsg.NO_DATA)) {
								List<Food> temp = JsonUtil
										.getFoodFromJson(content);
								if (temp != null) {
									flashData(temp);
								}
							} else {
								ToastUtil.showToast(SearchFoodActivity.this,
										"没有搜到美食哦，换个关键词吧");
								flashData(null);
							}
							super.onSuccess(statusCode, content);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// The dialog is dismissed in onFinish, so it closes after success and
							// failure alike.
							dismissDialog();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
						}
					});
		} else {
			ToastUtil.showToast(this, R.string.search_not_null);
		}
	}

	/**
	 * Clearing mSelTags and mSelWhat drops selections tied to the old positions. With null data
	 * the cleared list is kept, which yields an empty list. myOrder is not cleared here, so
	 * earlier picks stay in the order.
	 */
	private void flashData(List<Food> data) {
		mDatas.clear();
		mSelTags.clear();
		mSelWhat.clear();
		if (data != null) {
			mDatas = data;
		}
		mAdapter.setmDatas(mDatas);
		mAdapter.notifyDataSetChanged();
		setTags();
	}

	/**
	 * Adds one false flag and one empty summary per dish, so lookups by list position stay in
	 * range.
	 */
	private void setTags() {
		for (int i = 0; i < mDatas.size(); i++) {
			mSelTags.add(false);
			mSelWhat.add("");
		}
	}

	/**
	 * Saves the text to mkey only when it is non-empty, and returns false otherwise.
	 */
	private boolean checkKey() {
		boolean result = true;
		String temp = mEtKey.getText().toString();
		if (TextUtils.isEmpty(temp)) {
			result = false;
		} else {
			mkey = temp;
		}
		return result;
	}

	/**
	 * length is the dish's price count (more than 1, as onItemClick calls it) and tag is the row
	 * position. Tapping the same row again toggles its panel. Tapping another row hides the
	 * previous panel and opens the new one.
	 */
	private void showTypeButton(View view, int length, int tag) {
		mItemView = (LinearLayout) view
				.findViewById(R.id.ll_item_content_food);
		mTvChooseWhat = (TextView) view.findViewById(R.id.tv_choose_what_menu);

		// 如果等于tag，说明是同一个
		if (lastTag == tag) {
			// lastTag equals tag only after a panel was opened in the else branch, so danweiLayout
			// has been set by the time this branch runs.
			if (danweiLayout != null && danweiLayout.isShown()) {
				danweiLayout.setVisibility(View.GONE);
			} else if (danweiLayout != null && !danweiLayout.isShown()) {// 不可见
				danweiLayout = (LinearLayout) view
						.findViewById(R.id.ll_item_type_food);
				danweiLayout.setVisibility(View.VISIBLE);
				btnTypeOne = (Button) danweiLayout
						.findViewById(R.id.btn_type_one_food);
				btnTypeOne.setOnClickListener(SearchFoodActivity.this);
				btnTypeTwo = (Button) danweiLayout
						.findViewById(R.id.btn_type_two_food);
				btnTypeTwo.setOnClickListener(SearchFoodActivity.this);
				// Buttons three and four get listeners only when the dish has that many prices.
				if (length >= 3) {
					btnTypeThree = (Button) danweiLayout
							.findViewById(R.id.btn_type_three_food);
					btnTypeThree.setOnClickListener(SearchFoodActivity.this);
				}
				if (length == 4) {
					btnTypeFour = (Button) danweiLayout
							.findViewById(R.id.btn_type_four_food);
					btnTypeFour.setOnClickListener(SearchFoodActivity.this);
				}

				if (lastTag != tag) {
					showType();
					lastTag = tag;
				}
			}
		} else {
			if (danweiLayout != null && danweiLayout.isShown()) {
				danweiLayout.setVisibility(View.GONE);
			}
			danweiLayout = (LinearLayout) view
					.findViewById(R.id.ll_item_type_food);
			// If this row's panel is already visible it is only hidden, and lastTag keeps its
			// value.
			if (danweiLayout.getVisibility() == View.VISIBLE) {
				hideType();
			} else {

				btnTypeOne = (Button) danweiLayout
						.findViewById(R.id.btn_type_one_food);
				btnTypeOne.setOnClickListener(SearchFoodActivity.this);
				btnTypeTwo = (Button) danweiLayout
						.findViewById(R.id.btn_type_two_food);
				btnTypeTwo.setOnClickListener(SearchFoodActivity.this);
				if (length >= 3) {
					btnTypeThree = (Button) danweiLayout
							.findViewById(R.id.btn_type_three_food);
					btnTypeThree.setOnClickListener(SearchFoodActivity.this);
				}
				if (length == 4) {
					btnTypeFour = (Button) danweiLayout
							.findViewById(R.id.btn_type_four_food);
					btnTypeFour.setOnClickListener(SearchFoodActivity.this);
				}

				// 如果跟上次的不同
				if (lastTag != tag) {
					showType();
					lastTag = tag;
				}
				lastTag = tag;
			}

		}
	}

	private void showType() {
		danweiLayout.setVisibility(View.VISIBLE);
	}

	private void hideType() {
		danweiLayout.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position and dish are saved for onClick, which runs later when a unit button is
		// pressed.
		thePos = position;
		String dishKey = mDatas.get(position).getId() + "";
		extraFood = mDatas.get(position);
		int priceLength = extraFood.getPrice().split("&").length;
		System.out.println(extraFood.getPrice());
		// An item with one price is toggled directly under its bare dish-id key. An item with
		// several prices opens the unit panel instead.
		if (priceLength > 1) {// 大于1，说明有多个价格
			showTypeButton(view, priceLength, position);
		} else {
			// Tapping a single-price row closes any unit panel left open on another row.
			if (danweiLayout != null) {
				danweiLayout.setVisibility(View.GONE);
			}
			// mSelTags holds this row's state, so a second tap removes the dish from myOrder and
			// clears the highlight.
			if (mSelTags.get(position)) {// 说明这之前已经点过了
				System.out.println(" item click true");
				myOrder.remove(dishKey);
				view.setBackgroundResource(0);
				mSelTags.set(position, false);
			} else {
				OrderInfo info = new OrderInfo();
				info.setFond(mDatas.get(position));
				info.setSum(1);
				myOrder.put(dishKey, info);
				view.setBackgroundResource(R.color.item_selected_color);
				mSelTags.set(position, true);
			}
			showNext();
		}
	}

	/**
	 * The bar slides up from one own-height below its place and becomes VISIBLE when the animation
	 * ends; it slides back down to INVISIBLE once myOrder empties. It only slides in from
	 * INVISIBLE, so a GONE bar is left alone.
	 */
	private void showNext() {
		if (mNextLayout.getVisibility() == View.INVISIBLE
				&& myOrder.size() > 0) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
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
					mNextLayout.setVisibility(View.VISIBLE);
				}
			});
			mNextLayout.startAnimation(ta);
		} else if (myOrder.size() == 0
				&& mNextLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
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
					mNextLayout.setVisibility(View.INVISIBLE);
				}
			});
			mNextLayout.startAnimation(ta);
		}
	}

	/**
	 * Does nothing when AppContext holds no restaurant. Otherwise the order is handed over only
	 * when TimeUtil.isOpenTime accepts the restaurant's opening time.
	 */
	public void onBtnClick(View view) {
		Restaurant r = AppContext.getInstance().getRestaurant();
		if (r != null) {
			String opentime = r.getOpentime();
			if (TimeUtil.isOpenTime(opentime)) {
				AppContext.getInstance().setMyOrder(myOrder);
				IntentUtil.rendTo(SearchFoodActivity.this,
						OrderInfoActivity.class);
			} else {
				ToastUtil.showToast(SearchFoodActivity.this, "不在送餐时间哦，亲");
			}
		}
	}
}
