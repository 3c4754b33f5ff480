package com.torrator.waimai.app.utils;

import com.torrator.waimai.app.entity.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class RankUtil {

	public static List<Restaurant> sort(List<Restaurant> datas) {
		List<Restaurant> yes = new ArrayList<Restaurant>();
		List<Restaurant> no = new ArrayList<Restaurant>();
		for (Restaurant rt : datas) {
			if (TimeUtil.isOpenTime(rt.getOpentime())) {
				yes.add(rt);
			} else {
				no.add(rt);
			}
		}
		if (no.size() > 0) {
			for (Restaurant rt : no) {
				yes.add(rt);
			}
		}

		return yes;
	}

}
