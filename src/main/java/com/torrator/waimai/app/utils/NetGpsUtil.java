/*
 * Answers questions about device state through Android system services: whether the GPS provider
 * is on, whether an active network is available, and whether Wi-Fi is on. It also starts location
 * updates through the AMap LocationManagerProxy.
 */
package com.torrator.waimai.app.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class NetGpsUtil {
	
	/**判断GPS是否打开
	 * @param context
	 * @return
	 */
	public static boolean isGpsEnable(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**判断是否有网络连接
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获取当前网络连接的信息
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			// With no active network, getActiveNetworkInfo returns null and the result stays
			// false.
			result = network.isAvailable();
		}
		return result;
	}
	
    /**判断WIFI是否打开
     * @param context
     * @return
     */
    public static boolean isWifiEnable(Context context){
    	WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	// Wi-Fi being enabled does not mean it is connected; isNetworkConnected is the check for
    	// connectivity.
    	return wifiManager.isWifiEnabled();
    }
    
	/**
	 * 请求定位更新
	 */
	public static void getGps(Context context,LocationManagerProxy mLocationManager,AMapLocationListener listener) {
		// Asks for updates at a 5000 ms interval with a 3.0 minimum distance, delivered to
		// listener.
		mLocationManager.requestLocationUpdates("lbs", 5000L, 3.0F, listener);
	}
	
}
