// Stand-in for the AMap location SDK (a device service): relays the platform LocationManager's fixes.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** 把系统 LocationManager 的定位结果转成 AMapLocation 交给监听者；"lbs" 用网络定位 */
public class LocationManagerProxy {
	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mRelays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		// Each call builds a new proxy, unlike AMap's getInstance, which returns one shared proxy.
		// A listener's relay is known only to the proxy that registered it, so removeUpdates must
		// go through that same proxy.
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		mRelays.put(listener, relay);
		String platformProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		mLocationManager.requestLocationUpdates(platformProvider, minTime, minDistance, relay);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = mRelays.remove(listener);
		if (relay != null) {
			mLocationManager.removeUpdates(relay);
		}
	}
}
