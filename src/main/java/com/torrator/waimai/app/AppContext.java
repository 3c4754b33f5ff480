/*
 * Application subclass holding process-wide session state in public fields (location, current
 * restaurant, order map, snack list, flags). It also wraps SharedPreferences reads and writes for
 * user data kept in the "user_info" file. The static instance is created lazily by getInstance,
 * and onCreate starts the JPush client. The preference accessors go through SharedPreUtil with
 * MODE_PRIVATE and one of the KEY_ constants, so those values survive restarts, while the fields
 * reset with the process.
 */
package com.torrator.waimai.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.torrator.waimai.app.entity.MyLocation;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.Snack;
import com.torrator.waimai.app.utils.SharedPreUtil;

import java.util.List;
import java.util.Map;

public class AppContext extends Application {
	public static boolean isSetGPS = true;
	public static AppContext instance;

	public boolean isOrderDetail() {
		return isOrderDetail;
	}

	public void setOrderDetail(boolean isOrderDetail) {
		this.isOrderDetail = isOrderDetail;
	}

	public boolean isMyOrder() {
		return isMyOrder;
	}

	public void setMyOrder(boolean isMyOrder) {
		this.isMyOrder = isMyOrder;
	}

	/**
	 * These session values are not persisted; each new process starts with them as null, false or
	 * an empty string.
	 */
	public MyLocation mLocation;
	public Restaurant mCurrentRestaurant = null;
	public Map<String, OrderInfo> myOrder = null;
	public List<Snack> mSnacks;
	public boolean isLogin = false;
	public String orderidOrderInfo = "";
	public boolean isOrderDetail = false;
	public boolean isMyOrder = false;

	/**
	 * Lazily creates and caches the shared instance; later calls return the same object.
	 */
	public static AppContext getInstance() {
		if (null == instance) {
			instance = new AppContext();
		}
		return instance;
	}

	public void setLocation(MyLocation myLocation) {
		mLocation = myLocation;
	}

	public String getOrderidOrderInfo() {
		return orderidOrderInfo;
	}

	public void setOrderidOrderInfo(String orderidOrderInfo) {
		this.orderidOrderInfo = orderidOrderInfo;
	}

	public MyLocation getLocation() {
		return mLocation;
	}

	public void setRestaurant(Restaurant rt) {
		mCurrentRestaurant = rt;
	}

	public Restaurant getRestaurant() {
		return mCurrentRestaurant;
	}

	public void setMyOrder(Map<String, OrderInfo> map) {
		myOrder = map;
	}

	public Map<String, OrderInfo> getMyOrder() {
		return myOrder;
	}

	public static final String UESR_INFO = "user_info";
	public static final String KEY_USER_NO_LOGIN_INFO = "user_no_login_info";// 未登录时的用户信息
	public static final String KEY_USER_DETAIL_INFO = "detailinfo";
	public static final String KEY_IS_LOGIN = "islogin";
	public static final String KEY_USER_IS_CHANGE_PWD = "ischangepwd";
	public static final String KEY_LOCATION_INFO = "locationinfo";
	/**
	 * Saves the not-logged-in user string under KEY_USER_NO_LOGIN_INFO; getUserInfo reads the same
	 * key and falls back to defaultStr when it has never been written.
	 */
	public void setUserInfo(Context context,String value){
		SharedPreUtil.saveString(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_USER_NO_LOGIN_INFO,value);
		
	}
	public String getUserInfo(Context context, String defaultStr) {
		return SharedPreUtil.getString(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_USER_NO_LOGIN_INFO,defaultStr);
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// Debug mode is switched on before init, so it applies from the moment the push client
		// starts.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(getApplicationContext());
	}

	public boolean isChangePwd(Context context, boolean defaultFlag) {

		return SharedPreUtil.getBoolean(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_USER_IS_CHANGE_PWD, false);
	}

	public void setChangePwd(Context context, boolean isChange) {
		SharedPreUtil.saveBoolean(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_USER_IS_CHANGE_PWD, isChange);
	}
	
	public void setUserDetailInfo(Context context, String info) {
		SharedPreUtil.saveString(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_USER_DETAIL_INFO, info);
		// Saving a null or empty detail string also clears the login flag, so storing an empty
		// value acts as a logout.
		if(TextUtils.isEmpty(info))
			setIsLogin(context, false);
	}

	public String getUserDetailInfo(Context context, String defaultStr) {

		return SharedPreUtil.getString(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_USER_DETAIL_INFO, defaultStr);
	}

	/**
	 * defaultFlag is returned only while the islogin key has never been written.
	 */
	public boolean isLogin(Context context, boolean defaultFlag) {
		return SharedPreUtil.getBoolean(context, AppContext.UESR_INFO,
				Context.MODE_PRIVATE, KEY_IS_LOGIN, defaultFlag);
	}

	public void setIsLogin(Context context, boolean islogin) {
		SharedPreUtil.saveBoolean(context, AppContext.UESR_INFO, Context.MODE_PRIVATE,KEY_IS_LOGIN, islogin);
	}

}
