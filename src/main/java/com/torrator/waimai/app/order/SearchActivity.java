/*
 * Lets the user search nearby restaurants by keyword and open one. A button press checks the typed
 * text, then posts it with the location cached at creation to the search URL. The reply either
 * clears the list or replaces it with the parsed, ranked restaurants. Tapping a row stores that
 * restaurant in AppContext and opens FoodActivity. mDatas and the adapter always hold the same
 * list, so row positions map straight onto mDatas.
 */
package com.torrator.waimai.app.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.adapter.RestaurantAdapter;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.RankUtil;
import com.torrator.waimai.app.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索餐厅界面
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private EditText mEtKey;
	/**
	 * Last non-empty search text; only checkKey sets it, and it is read when the request is built.
	 */
	private String mkey;
	private List<Restaurant> mDatas;
	private ListView mRestaurantLv;
	private RestaurantAdapter mAdapter;
	/**
	 * Read once in onCreate; while it is null, pressing search sends no request and shows no
	 * message.
	 */
	private MyLocation mMyLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		initDialog();
		mMyLocation = AppContext.getInstance().getLocation();
		initView();
	}

	private void initView() {
		mEtKey = (EditText) findViewById(R.id.et_key_search);
		initListView();
	}

	private void initListView() {
		mRestaurantLv = (ListView) findViewById(R.id.lv_rs_search);
		mDatas = new ArrayList<Restaurant>();
		mAdapter = new RestaurantAdapter(this, mDatas);
		mRestaurantLv.setAdapter(mAdapter);
		mRestaurantLv.setOnItemClickListener(this);
	}

	/**
	 * Copies the field text into mkey and returns true only when it is non-empty; whitespace such
	 * as " " still counts as non-empty, and an empty field returns false without changing mkey.
	 */
	private boolean checkKey() {
		boolean flag = false;
		String temp = mEtKey.getText().toString();
		if (TextUtils.isEmpty(temp)) {
			flag = false;
		} else {
			mkey = temp;
			flag = true;
		}
		return flag;
	}

	public void btnClick(View view) {
		if (checkKey()) {
			if (mMyLocation != null) {
				RequestParams params = new RequestParams();
				params.put("longitude", mMyLocation.getLongitude() + "");
				params.put("latitude", mMyLocation.getLatitude() + "");
				// The search radius is always sent as the text 1000, and the coordinates are
				// turned into strings by concatenation.
				params.put("distance", "1000");
				params.put("key",mkey);
				AppClient.post(new URLs().getURLSearchRes(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// A NO_DATA reply shows a hint and empties the list, while a reply that
						// parses to null leaves the current results in place.
						if (content.equals(ResponseMsg.NO_DATA)) {
							ToastUtil.showToast(SearchActivity.this, "没有搜到餐厅哦，换个关键词吧");
							//清空本地数据
							flashData(null);
						} else {
							List<Restaurant> temp = JsonUtil.getRestaurantsFromJson(content);
							if (temp != null) {
								flashData(temp);
							}
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the dialog that onStart opened, whether the request succeeded or
						// failed.
						dismissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
			}
		} else {
			ToastUtil.showToast(this, R.string.search_not_null);
		}
	}

	/**
	 * Null empties the list; otherwise mDatas becomes the given list, ranked in place by RankUtil,
	 * and is handed to the adapter so the view and onItemClick index the same data.
	 */
	private void flashData(List<Restaurant> datas) {
		mDatas.clear();
		if( datas !=null){
		  mDatas = datas;
	   	  RankUtil.sort(mDatas);
		}
		mAdapter.setDatas(mDatas);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDatas directly, which works because flashData gives the adapter this
		// same list.
		AppContext.getInstance().setRestaurant(mDatas.get(position));
		IntentUtil.rendTo(this, FoodActivity.class);
	}
}
