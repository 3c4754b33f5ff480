// Stand-in for the AMap location SDK (a device service): a platform fix, with its extras, as an AMap location.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** 地址信息取自定位结果的 extras（"desc" 为地址描述，"province" 为省份） */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		Bundle extras = getExtras();
		return extras != null ? extras.getString("province") : null;
	}
}
