/*
 * Splash screen that starts AMap location updates and, after 2.5 s, opens UserGuideActivity on a
 * first launch or Main otherwise. While BaseConfig.IS_STILL_GET_LOCATION is true, each AMap fix
 * becomes a MyLocation. It is stored in AppContext when none is stored yet or when it is more
 * accurate than the stored one. Every such fix is followed by the "com.torrator.waimai.locaiton"
 * broadcast that MainActivity's receiver handles. Updates stop once a stored fix is accurate to
 * under 200 m, or on a fix arriving after the flag is false.
 */
package com.torrator.waimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torrator.waimai.BaseConfig;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.utils.SharedPreUtil;

public class WelActivity extends Activity implements AMapLocationListener {
	
	private LocationManagerProxy mLocationManager;
	private Context mContext;
	/**应用程序配置的名字*/
	private static final String SP_APP_CONFIG = "appconfig";
	/**应用程序是否为初次启动的KEY值*/
	private static final String SP_ITEM_FIRST_START = "firststart";
	/**应用程序是首次启动*/
	private static final boolean IS_FIRST_START = true;
	/**启动页面停留的时间***/
	private static final int DELAY_TIME = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wel_layout);
		
		// Turned on here so onLocationChanged keeps storing fixes and broadcasting.
		BaseConfig.IS_STILL_GET_LOCATION = true;
		
		mContext = this;
		mLocationManager = LocationManagerProxy.getInstance(this);
		// The listener is removed only inside onLocationChanged, so fixes can keep reaching
		// AppContext and the broadcast after this screen finishes.
		mLocationManager.requestLocationUpdates("lbs", 5000, 10, this);
		/*send a msg which delays seconds to go main*/
		new Handler().postDelayed(new DelayRunnable(), DELAY_TIME);
		
	}
	
	class DelayRunnable implements Runnable{

		@Override
		public void run() {			
			// 用户已按返回离开启动页时不再跳转
			if (!isFinishing()) {
				rendTo();
			}
		}
		
	}
	
	/**进入第一个界面,Main or UserGuideActivity**/
	private void rendTo(){
		
		Intent it = new Intent();
		if(isFirstStart()){
			
			it.setClass(this, UserGuideActivity.class);
		}else {
			
			it.setClass(this, Main.class);
		}
		startActivity(it);
		finish();
	}
	
	/**首次启动？**/
	private boolean isFirstStart() {
		
		// Without a stored value the default true applies, so a fresh install counts as a first
		// start until UserGuideActivity writes false.
		return SharedPreUtil.getBoolean(this, SP_APP_CONFIG, Context.MODE_PRIVATE, SP_ITEM_FIRST_START, IS_FIRST_START);		
	}

	/**
	 * The plain Android listener callbacks are left empty; only the AMapLocation overload does any
	 * work.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLoc) {
		if( BaseConfig.IS_STILL_GET_LOCATION){
			if(amapLoc != null){
				Double geoLat = amapLoc.getLatitude();
				Double geoLng = amapLoc.getLongitude();
				float accuracy = amapLoc.getAccuracy();
				String desc = "";
				Bundle locBundle = amapLoc.getExtras();
				// With no extras the address stays empty. Otherwise every occurrence of the
				// province name followed by a space is removed from the description text.
				if(locBundle != null){
					desc = locBundle.getString("desc");
					String province = amapLoc.getProvince();				
					if(desc != null){
						desc = desc.replace(province+" ", "");
					}else {
						desc = "";
					}				
				}
				MyLocation location = new MyLocation();
				location.setAddress(desc);
				location.setLongitude(geoLng);
				location.setLatitude(geoLat);		
				location.setAccuracy(accuracy);
				MyLocation stored = AppContext.getInstance().getLocation();
				// The first fix is always kept, and later fixes replace it only when their
				// accuracy radius is smaller. For example, with 350 stored, a fix of 120 replaces
				// it and stops updates because 120 < 200. A fix of 400 is ignored, yet the
				// broadcast still goes out.
				if(stored == null){						
					AppContext.getInstance().setLocation(location);				
					if(accuracy < 200){
						mLocationManager.removeUpdates(this);
					}				
				}else if (stored.getAccuracy() > accuracy){					
					AppContext.getInstance().setLocation(location);				
					if(accuracy < 200){
						mLocationManager.removeUpdates(this);	
					}
				}			
			}	
			// 发送定位广播 更新数据
			Intent it = new Intent("com.torrator.waimai.locaiton");
			sendBroadcast(it);		
		}else {
			// With the flag off, the first callback removes this listener and sends no broadcast.
			mLocationManager.removeUpdates(this);
		}	
	}
}
