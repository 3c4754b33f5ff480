// Stand-in for the AMap location SDK (a device service): listener for fixes relayed from the platform LocationManager.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
