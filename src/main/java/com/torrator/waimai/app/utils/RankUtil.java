/*
 * Reorders restaurants so that those open now come first.
 */
package com.torrator.waimai.app.utils;

import com.torrator.waimai.app.entity.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class RankUtil {

	/**
	 * Stable partition into a new list, and the input list is not modified. For example, [A
	 * closed, B open, C closed] becomes [B, A, C].
	 */
	public static List<Restaurant> sort(List<Restaurant> datas) {
		List<Restaurant> openShops = new ArrayList<Restaurant>();
		List<Restaurant> closedShops = new ArrayList<Restaurant>();
		for (Restaurant rt : datas) {
			if (TimeUtil.isOpenTime(rt.getOpentime())) {
				openShops.add(rt);
			} else {
				closedShops.add(rt);
			}
		}
		if (closedShops.size() > 0) {
			for (Restaurant rt : closedShops) {
				openShops.add(rt);
			}
		}

		return openShops;
	}

}
