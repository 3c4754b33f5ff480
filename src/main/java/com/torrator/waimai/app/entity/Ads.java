/*
 * Holds one ad record: picture paths, description text, an int type, a shop id and a url. It also
 * carries app name, version, description, icon and path fields. All values are filled through
 * setters by the parser.
 */
package com.torrator.waimai.app.entity;

/**
 * 广告，由JsonUtil.getAds用org.json读取，键为：id, pic, desctext, bitpic, type, shopid,
 * url, appname, appversion, appdesctext, icon, path
 */
public class Ads {
	private int id;
	private String pic;
	private String desctext;
	private String bitpic;
	private int type;
	private int shopid;
	private String url;
	private String icon;
	private String path;
	private String appversion;
	private String appdesctext;
	private String appname;

	/**
	 * The accessor names for the app fields differ in case from the keys and from each other
	 * (getAppname but setAppName). A parser must therefore call them explicitly rather than derive
	 * them from the keys.
	 */
	public String getAppname() {
		return appname;
	}

	public void setAppName(String appname) {
		this.appname = appname;
	}

	public String getAppVersion() {
		return appversion;
	}

	public void setAppVersion(String appversion) {
		this.appversion = appversion;
	}

	public String getAppDesctext() {
		return appdesctext;
	}

	public void setAppDesctext(String appdesctext) {
		this.appdesctext = appdesctext;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * pic is a relative path, and AdPagerAdapter prefixes the server address to it before loading.
	 */
	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesctext() {
		return desctext;
	}

	public void setDesctext(String desctext) {
		this.desctext = desctext;
	}

	public String getBitpic() {
		return bitpic;
	}

	public void setBitpic(String bitpic) {
		this.bitpic = bitpic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
