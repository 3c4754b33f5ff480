/*
 * Shake screen: each detected shake posts the stored location to the shake endpoint, and the
 * returned items are scattered as food names in a KeywordsFlow. A map from each displayed name to
 * its Shake lets a tapped name be turned back into a one-item order. That order and its restaurant
 * are put into AppContext before OrderInfoActivity opens. Umeng analytics is told about resume and
 * pause.
 */
package com.torrator.waimai.app.shake;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.torrator.waimai.BaseActivity;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.api.AppClient;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.ResponseMsg;
import com.torrator.waimai.app.entity.Shake;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.IntentUtil;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.view.KeywordsFlow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShakeActivity extends BaseActivity implements View.OnClickListener{
	private ShakeListener mShakeListener;
	private Vibrator mVibrator;
	private List<Shake> datas;
	private MyLocation mMyLocation;
	/**
	 * Keyed by the name shown on screen, so two items with the same displayed name share one entry
	 * and the later one wins.
	 */
	private Map<String, Shake> map;
	private KeywordsFlow keywordsFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_v2_layout);
		map=new HashMap<String, Shake>();
		// Read once at creation; without a location, shakes send no request.
		mMyLocation=AppContext.getInstance().getLocation();
		initViews();
		initShake();
	}

	/*******初始化视图****/
	private void initViews(){
		keywordsFlow=(KeywordsFlow) findViewById(R.id.frameLayout1);
		keywordsFlow.setDuration(1000l);
		keywordsFlow.setOnItemClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 按钮事件
	 * 
	 * @param view
	 */
	public void btnClick(View view) {
		finish();
	}
	
	/*****
	 * 填充数据
	 * @param keywordsFlow
	 * @param datas
	 */
	private void feedDataFlow(KeywordsFlow keywordsFlow,List<Shake>datas){
		Random random = new Random();
		for(int i=0;i<10;i++){
			// Ten picks with replacement, so one item can appear more than once; an empty list
			// would throw here, which requestData avoids by checking the size first.
			int ran= random.nextInt(datas.size());
			Shake tempShake=datas.get(ran);
			Food f=tempShake.getFood();
			String[]prices=f.getPrice().split("&");
			if(prices.length>1){
				Random tempRand = new Random();
				int max = prices.length-1, min = 0;
				// nextInt(max + 1) is already below max - min + 1, so the modulo changes nothing
				// and rand is an index from 0 to max. For a price of 12&15 it is 0 or 1, which
				// picks that price and the matching danwei part.
				int rand = tempRand.nextInt(max + 1)%(max-min+1) + min;
				String newPrice = prices[rand];
				String newName =f.getFoodname()+"("+f.getDanwei().split("&")[rand]+")";
				// The Food inside the Shake is changed in place, so the chosen price and the
				// suffixed name stay on that object.
				f.setPrice(newPrice);
				f.setFoodname(newName);
				tempShake.setFood(f);
			}
			String foodName=f.getFoodname();
			map.put(foodName, tempShake);
			keywordsFlow.feedKeyword(foodName);
		}
	}
	/** 初始化摇一摇 */
	private void initShake() {
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				requestData();
				// Listening is stopped and then restarted after 2000 ms, so shakes that come
				// within two seconds of each other start only one request.
				mShakeListener.stop();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mShakeListener.start();
					}
				}, 2000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mShakeListener!=null)
		mShakeListener.stop();
	}
	
	private void requestData() {
		if(mMyLocation!=null){
			RequestParams params=new RequestParams();
			params.put("longitude",mMyLocation.getLongitude()+"");
			params.put("latitude", mMyLocation.getLatitude()+"");
			params.put("distance", "1000");
			
			AppClient.post(new URLs().getShakeV2(), params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					// NO_DATA replies and null or empty lists leave the current keywords as they
					// are.
					if(!ResponseMsg.NO_DATA.equals(content)){
						datas=JsonUtil.getShakesFromJson(content);
						if(datas!=null&&datas.size()>0){
							feedDataFlow(keywordsFlow, datas);
							keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
						}
					}
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		String foodName=((TextView)v).getText().toString();
		Map<String, OrderInfo> myOrder =new HashMap<String,OrderInfo>();
		OrderInfo info=new OrderInfo();
		info.setFond(map.get(foodName).getFood());
		info.setSum(1);
		myOrder.put("0", info);
		AppContext.getInstance().setRestaurant(map.get(foodName).getRes());
		AppContext.getInstance().setMyOrder(myOrder);
		IntentUtil.rendTo(this, OrderInfoActivity.class);
		
		
	}
}
