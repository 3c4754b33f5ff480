/*
 * Static helpers that compare the device clock with time strings: opening windows written as
 * "HH:mm-HH:mm" lists, a minutes-elapsed check against a "yyyy-MM-dd HH:mm:ss" stamp, and a
 * before-noon check. isOpenTime splits its input and asks isInTime about each window.
 * isWithinMinutes and isBeforeNoon take the current time from getNowTime and parse it back, so
 * both sides are compared to the second.
 */
package com.torrator.waimai.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 验证当前时间是否在某一区间内
	 */
	public static boolean isInTime(String startTime, String endTime) {
		boolean isTag = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date start_time = sdf.parse(startTime);
			Date end_time = sdf.parse(endTime);
			String now_time = sdf.format(new Date());
			// Formatting and reparsing the current time drops its date, so it lines up with the
			// start and end times, which parse onto the same base day; for "09:00" to "21:00" at
			// 14:30 the result is true. Both bounds count as inside, and a window that crosses
			// midnight, such as "22:00" to "02:00", never matches.
			Date now = sdf.parse(now_time);
			if (now.equals(start_time) || now.after(start_time)) {
				if (now.equals(end_time) || now.before(end_time)) {
					isTag = true;
				}
			}
		} catch (Exception ex) {
			// Any parse failure leaves the result false.
			ex.printStackTrace();
		}
		return isTag;
	}

	public static boolean isOpenTime(String times) {
		boolean isTag = false;
		// A null or empty schedule means no limit, so it counts as open.
		if (times != null && !times.equals("")) {
			String[] openInterval = times.split(",");
			for (String s : openInterval) {
				String[] theTime = s.split("-");
				// Each comma-separated part must contain "-" for theTime[1] to exist. One matching
				// window is enough, and later windows never reset the result.
				if (isInTime(theTime[0], theTime[1])) {
					isTag = true;
				}
			}
		} else {
			return true;
		}
		return isTag;
	}

	public static String getNowTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}
	
	/**
	 * 验证上次请求日历是否过去指定时间范围内
	 */
	public static boolean isWithinMinutes(String lastTime,int min){
		boolean isTag = false;
		if(lastTime != null){
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date lastDate = sf.parse(lastTime);
				Date nowDate = sf.parse(getNowTime());
				
				long tt = nowDate.getTime() - lastDate.getTime();
			    
				// With min=30, a last time of 10:00:00 and a current time of 10:29:59 give
				// 1,799,000 ms, which is below 1,800,000, so the result is true. A last time in
				// the future gives a negative gap and also true.
				if(tt >= 1000 * 60 * min){
					isTag = false;
				}else{
					isTag = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A last time that cannot be parsed counts as still within the limit.
				isTag = true;
			}
			return isTag;
		}
		return isTag;
	}
	
	/**
	 * 验证当前时间是否未超过今天12点
	 */
	public static boolean isBeforeNoon(){
		boolean isTrue = false;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = getNowTime();
		// The first 10 characters are the yyyy-MM-dd date, so this builds today's 12:00:00.
		String strNoon = strNow.substring(0, 10)+" 12:00:00";
		try {
			Date nowTime = sf.parse(strNow);
			Date noonTime = sf.parse(strNoon);
			// At exactly 12:00:00 the difference is 0, which still counts as before noon.
			if((nowTime.getTime() - noonTime.getTime()) > 0){
				isTrue = false;
			}else{
				isTrue = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			isTrue = true;
		}
		return isTrue;
	}
}
