/*
 * Builds the app's endpoint addresses: nearly every method appends a fixed path to HOST, so
 * changing HOST moves all of them at once.
 */
package com.torrator.waimai.app.entity;

/**
 * URL集中管理类
 * 
 */
public class URLs {

	/**
	 * Shared base for every endpoint except getURLUpdate; it has no trailing slash, so each path
	 * below starts with one.
	 */
	public static final String HOST = "http://www.ordering-host.example:8080/app";

	/**
	 * The getters are instance methods with no state, so callers need a URLs object even though
	 * each result depends only on constants.
	 */
	public String getURLCanting() {
		return HOST + "/shop.ld";
	}

	public String getURLCantingV2() {
		return HOST + "/shop/v2.ld";
	}

	public String getURLResById() {
		return HOST + "/shop/getResInfoById.ld";
	}

	public String getURLFood() {
		return HOST + "/food.ld";
	}

	public String getURLOrder() {
		return HOST + "/order.ld";
	}

	public String getShake() {
		return HOST + "/shake.ld";
	}
	
	public String getShakeV2() {
		return HOST + "/shake/v2.ld";
	}

	public String getURLSearchRes() {
		return HOST + "/shop/search.ld";
	}

	public String getURLSearchFood() {
		return HOST + "/food/search.ld";
	}

	public String getURLSearchNightSnack() {
		return HOST + "/nightsnack/search.ld";
	}

	/**
	 * The one full address not built from HOST, so it does not follow HOST changes.
	 */
	public String getURLUpdate() {
		return "http://www.update-host.example:8080/updates/update.xml";
	}

	public String getURLChangePwd() {
		return HOST + "/adduser/changePwd.ld";
	}

	public String getURLUpdateInfo() {
		return HOST + "/adduser/updateInfo.ld";
	}

	public String getURLGetInfo() {
		return HOST + "/adduser/getUserInfo.ld";
	}

	public String getURLLogin() {
		return HOST + "/adduser/login.ld";// 登录
	}

	public String getURLOffice() {
		return HOST + "/office.ld";
	}

	public String getURLAds() {
		return HOST + "/ad/getAdsV2.ld";
	}

	public String getURLFinishOrder() {
		return HOST + "/order/finishOrder.ld";
	}

	public String getURLShopType() {
		return HOST + "/shoptype.ld";
	}

	public String getURLShopRecommend() {
		return HOST + "/sr.ld";
	}

	public String getURLComment() {
		return HOST + "/comment/submit.ld";
	}

	public String getURLFlexible() {
		return HOST + "/flexible.ld";
	}

	public String getUrlNightSnack() {
		return HOST + "/nightsnack.ld";
	}

	public String getUrlSubmitSnack() {
		return HOST + "/nightsnack/submit.ld";
	}

	public String getUrlNightRestaurant() {
		return HOST + "/nightrestaurant.ld";
	}

	public String getUrlNightResById() {
		return HOST + "/nightrestaurant/getResInfoById.ld";
	}

	/**
	 * Like the rest, it returns a newly concatenated string on each call; nothing is cached.
	 */
	public String getURLShakeOrMarket() {
		return HOST + "/shakeormarket.ld";
	}
}
