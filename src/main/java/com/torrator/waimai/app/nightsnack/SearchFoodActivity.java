/*
 * Searches one shop's night-snack dishes by keyword and lets the user pick items from the results
 * before moving on to the order screen. btnClick posts the keyword and shop id, and flashData
 * swaps the response into the adapter and resets the per-row tag lists. onItemClick adds or
 * removes single-price dishes in myOrder directly. For multi-price dishes it opens a row panel of
 * unit buttons, and each tap reaches onClick, which toggles one unit key and rewrites the row
 * label. Both paths end in showNext, which slides the next-step bar by whether myOrder is empty,
 * and onBtnClick passes myOrder to AppContext and opens NightSnackOrderInfoActivity.
 */
package com.torrator.waimai.app.nightsnack;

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
import com.torrator.waimai.app.adapter.NightSnackAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.nightsnackorderinfo.NightSnackOrderInfoActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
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
 * 搜索框界面
 */
public class SearchFoodActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mMenuLv;
	/**
	 * One flag per row of the current results, index-aligned with mDatas; true while the row has
	 * at least one pick. It is static, so all instances of this activity share it and other
	 * classes can reach it.
	 */
	public static List<Boolean> mSelTags;
	/**
	 * Per-row summary of the units picked, also index-aligned with mDatas; an empty string means
	 * nothing is picked for that row.
	 */
	public static List<String> mSelWhat;
	/**
	 * Current search results; flashData clears it and then replaces it.
	 */
	private List<Food> mDatas;
	private EditText mEtKey;
	/**
	 * Last non-empty keyword accepted by checkKey; it is sent as the key parameter.
	 */
	private String mkey;
	/**
	 * Picked items, keyed by the bare dish id (single price) or the id plus a unit letter.
	 * flashData does not touch it, so picks survive a new search.
	 */
	private Map<String, OrderInfo> myOrder;
	private NightSnackAdapter mAdapter;
	/**
	 * Duration in milliseconds of the next-step bar's slide in or out.
	 */
	private static final int ANIMOTION_TIME = 200;
	private LinearLayout mNextLayout; // 下一步布局

	private Button btnTypeOne, btnTypeTwo, btnTypeThree, btnTypeFour;
	/**
	 * Unit-button panel of the row last handled by showTypeButton; null until a multi-price row is
	 * clicked.
	 */
	private LinearLayout danweiLayout;
	/**
	 * Content view and choice label of the last multi-price row clicked; onClick highlights and
	 * labels the row through these.
	 */
	private LinearLayout mItemView;
	private TextView mTvChooseWhat;
	/**
	 * Food and list position of the last clicked row. onClick reads both, so it depends on
	 * onItemClick having run first.
	 */
	private Food extraFood;
	/**
	 * Position of the row whose unit panel was last opened. -1 means none, so the first click
	 * takes the different-row branch.
	 */
	private int lastTag = -1;
	private int thePos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_layout);
		initDialog();
		// Views are looked up after setContentView, since findViewById only finds views in the
		// inflated search_layout.
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		initNextView();
		mEtKey = (EditText) findViewById(R.id.et_key_search);
		mEtKey.setHint(R.string.search_food);

		initListView();
	}

	/**
	 * 初始化下一步布局
	 */
	private void initNextView() {
		mNextLayout = (LinearLayout) findViewById(R.id.layout_next);
	}

	/**
	 * 初始化菜单列表
	 */
	private void initListView() {
		myOrder = new HashMap<String, OrderInfo>();

		mMenuLv = (ListView) findViewById(R.id.lv_rs_search);
		mDatas = new ArrayList<Food>();
		// The adapter starts on this empty list; flashData later hands it the list from each
		// search.
		mAdapter = new NightSnackAdapter(this, mDatas, false);
		mMenuLv.setAdapter(mAdapter);
		mMenuLv.setOnItemClickListener(this);
		// Both tag lists start empty, and setTags fills them after each search with one entry per
		// result.
		mSelTags = new ArrayList<Boolean>();
		mSelWhat = new ArrayList<String>();
	}

	/**
	 * 回到list添加到选择列表
	 */
	public void onClick(View v) {
		// The panel is hidden first, so each unit tap closes it whether the unit is added or
		// removed.
		danweiLayout.setVisibility(View.GONE);

		OrderInfo info = new OrderInfo();
		// The suffixed name and the chosen price are set on tempFood, built from extraFood, not on
		// extraFood itself.
		Food tempFood = new Food(extraFood);
		int theId = extraFood.getId(); // myOrder 的 key 用菜品 id

		// Units and prices are '&'-separated lists indexed by the same button. With units
		// "small&large" and prices "10&15", the second button picks "large" and "15".
		String[] arrDanWei = tempFood.getDanwei().split("&");
		String theDanwei = "";
		String[] arrPrice = tempFood.getPrice().split("&");
		String thePrice = "";
		// The key is the dish id plus a letter for the unit, e.g. dish 3 with the second button
		// gives "3b". A single-price item uses the bare id "3", so the two key forms never collide.
		String orderKey = ""; // myOrder 的 key

		Map<String, String> mapChoose = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.btn_type_one_food:
			theDanwei = arrDanWei[0];
			thePrice = arrPrice[0];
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
		}
		// Continuing the example, a dish named Noodles becomes "Noodles(large)" priced "15", with
		// quantity 1.
		tempFood.setFoodname(tempFood.getFoodname() + "(" + theDanwei + ")");
		tempFood.setPrice(thePrice);
		info.setFond(tempFood);
		info.setSum(1);

		// Each unit tap toggles: a missing key adds the unit and a present key removes it. The
		// quantity is never raised here.
		if (myOrder.get(orderKey) == null) {
			mItemView.setBackgroundResource(R.color.item_selected_color);
			mSelTags.set(thePos, true);
			myOrder.put(orderKey, info);
			// mapChoose is rebuilt from every unit of this dish still in myOrder, not only the one
			// just tapped.
			if (myOrder.get(theId + "a") != null)
				mapChoose.put(theId + "a", arrDanWei[0]);
			if (myOrder.get(theId + "b") != null)
				mapChoose.put(theId + "b", arrDanWei[1]);
			if (myOrder.get(theId + "c") != null)
				mapChoose.put(theId + "c", arrDanWei[2]);
			if (myOrder.get(theId + "d") != null)
				mapChoose.put(theId + "d", arrDanWei[3]);
		} else {
			myOrder.remove(orderKey);
			if (myOrder.get(theId + "a") != null)
				mapChoose.put(theId + "a", arrDanWei[0]);
			if (myOrder.get(theId + "b") != null)
				mapChoose.put(theId + "b", arrDanWei[1]);
			if (myOrder.get(theId + "c") != null)
				mapChoose.put(theId + "c", arrDanWei[2]);
			if (myOrder.get(theId + "d") != null)
				mapChoose.put(theId + "d", arrDanWei[3]);
			// The row stays highlighted until all four unit keys for this dish are gone.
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
		// The chosen units are joined with '、' inside "(已选择了" and ")". With both units of the
		// example picked this gives "(已选择了small、large)" in HashMap iteration order; with none left
		// the label is empty.
		String s = "(已选择了";
		if (mapChoose.size() > 0) {
			Collection<String> c = mapChoose.values();
			Iterator<String> it = c.iterator();
			int m = 0;
			while (it.hasNext()) {
				if (m == 0)
					s = s + it.next();
				else
					s = s + "、" + it.next();
				m++;
			}
			s = s + ")";
		} else
			s = "";
		// The summary is stored at the row's index so it stays aligned with mSelTags.
		mSelWhat.set(thePos, s);
		mTvChooseWhat.setText(s);
		// Rechecks the order size to slide the next-step bar in or out.
		showNext();
	}

	/**
	 * 搜索按钮
	 * 
	 * @param view
	 */
	public void btnClick(View view) {
		// An empty keyword stops here with a toast, and no request is sent.
		if (checkKey()) {
			RequestParams params = new RequestParams();
			// The shop id comes from the extras of the intent that opened this screen.
			params.put("shopid", getIntent().getStringExtra("shopid"));
			params.put("key", mkey);
			AppClient.post(new URLs().getURLSearchNightSnack(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							showDialog();
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// A reply equal to ResponseMsg.NO_DATA empties the list. Otherwise the
							// reply is parsed, and a null parse leaves the current list and tags
							// unchanged.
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
							// onFinish runs after both success and failure, so the dialog opened
							// in onStart is always closed.
							dismissDialog();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
						}
					});
		} else
			ToastUtil.showToast(this, R.string.search_not_null);
	}

	/**
	 * 刷新美食列表数据
	 * 
	 * @param data
	 */
	private void flashData(List<Food> data) {
		// Clearing mDatas also clears the list the adapter holds now, so a null argument leaves an
		// empty list on screen.
		mDatas.clear();
		mSelTags.clear();
		mSelWhat.clear();
		if (data != null)
			mDatas = data;
		mAdapter.setmDatas(mDatas);
		mAdapter.notifyDataSetChanged();
		// Tags are rebuilt last, once mDatas points at the new list, so their sizes match it.
		setTags();
	}

	/**
	 * 设置标记，是否选择
	 */
	private void setTags() {
		for (int i = 0; i < mDatas.size(); i++) {
			mSelTags.add(false);
			mSelWhat.add("");
		}
	}

	/**
	 * 检查Key是否为空
	 * 
	 * @return
	 */
	private boolean checkKey() {
		String temp = mEtKey.getText().toString();
		// TextUtils.isEmpty rejects only zero length, so a keyword made of spaces passes.
		if (TextUtils.isEmpty(temp))
			return false;
		else {
			mkey = temp;
			return true;
		}
	}

	/**
	 * 选择类别
	 * 
	 * @param view
	 * @param length
	 * @param tag
	 *            show btnType tag
	 */
	private void showTypeButton(View view, int length, int tag) {

		// Each call points mItemView and mTvChooseWhat at the clicked row, so onClick updates that
		// row.
		mItemView = (LinearLayout) view
				.findViewById(R.id.ll_item_content_food);
		mTvChooseWhat = (TextView) view.findViewById(R.id.tv_choose_what_menu);
		// Clicking the same row again toggles its panel: hide it when shown, otherwise look it up
		// again and show it.
		if (lastTag == tag) {
			if (danweiLayout != null && danweiLayout.isShown()) {
				danweiLayout.setVisibility(View.GONE);
			} else if (danweiLayout != null && !danweiLayout.isShown()) {
				danweiLayout = (LinearLayout) view
						.findViewById(R.id.ll_item_type_food);
				danweiLayout.setVisibility(View.VISIBLE);

				btnTypeOne = (Button) danweiLayout
						.findViewById(R.id.btn_type_one_food);
				btnTypeOne.setOnClickListener(this);
				btnTypeTwo = (Button) danweiLayout
						.findViewById(R.id.btn_type_two_food);
				btnTypeTwo.setOnClickListener(this);
				// The third button gets a listener when there are 3 or 4 prices, the fourth only
				// with 4.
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
				if (lastTag != tag) {
					showType();
					lastTag = tag;
				}
			}
		} else {

			// For a different row, the previous row's panel is closed before this row's panel is
			// handled.
			if (danweiLayout != null && danweiLayout.isShown()) {
				danweiLayout.setVisibility(View.GONE);
			}

			danweiLayout = (LinearLayout) view
					.findViewById(R.id.ll_item_type_food);
			// If this row's panel is already visible it is hidden rather than wired again.
			if (danweiLayout.getVisibility() == View.VISIBLE) {
				hideType();
			} else {
				btnTypeOne = (Button) danweiLayout
						.findViewById(R.id.btn_type_one_food);
				btnTypeOne.setOnClickListener(this);
				btnTypeTwo = (Button) danweiLayout
						.findViewById(R.id.btn_type_two_food);
				btnTypeTwo.setOnClickListener(this);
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

	/**
	 * 点击ListItem
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		thePos = position;
		// Single-price dishes use the bare id as their order key.
		String dishKey = mDatas.get(position).getId() + "";
		extraFood = mDatas.get(position);

		// More than one '&'-separated price means the dish has units to choose. For example
		// "10&15" gives 2 and opens the unit panel.
		int priceLength = extraFood.getPrice().split("&").length;
		System.out.println(extraFood.getPrice());
		if (priceLength > 1) {
			showTypeButton(view, priceLength, position);

		} else {
			if (danweiLayout != null)
				danweiLayout.setVisibility(View.GONE);

			// The row's tag decides the toggle, which relies on setTags having made one entry per
			// result.
			if (mSelTags.get(position)) {
				System.out.println(" item click true");
				myOrder.remove(dishKey);
				// Here the whole row view is highlighted, while multi-price picks highlight
				// mItemView inside the row.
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

	private void showNext() {
		// Slides in from one own height below when the bar is INVISIBLE and something is picked.
		// Slides out when nothing is picked and the bar is VISIBLE; otherwise nothing happens.
		if (mNextLayout.getVisibility() == View.INVISIBLE && myOrder.size() > 0) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f);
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
					// Visibility changes only when the animation ends, so calls during the 200 ms
					// slide still see the old state.
					mNextLayout.setVisibility(View.VISIBLE);
				}
			});
			mNextLayout.startAnimation(ta);
		} else if (myOrder.size() == 0
				&& mNextLayout.getVisibility() == View.VISIBLE) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f);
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
	 * 按钮响应
	 * 
	 * @param view
	 */
	public void onBtnClick(View view) {
		// As in NightSnackActivity: the picks are grouped by shop on the night-snack order screen.
		AppContext.getInstance().setMyOrder(myOrder);
		IntentUtil.rendTo(this, NightSnackOrderInfoActivity.class);
	}
}
