/*
 * Converts between JSON strings and the app's entity types. Most methods use one shared Jackson
 * ObjectMapper. Readers bind a string to a class, or through a TypeReference to a typed List.
 * Writers stream an object through a JsonGenerator into a StringWriter. Every method catches all
 * exceptions, prints the stack trace and returns null, so callers must check for null on malformed
 * input. getAds alone parses by hand with org.json.
 */
package com.torrator.waimai.app.utils;

import com.torrator.waimai.app.entity.Ads;
import com.torrator.waimai.app.entity.Flexible;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.Office;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.Shake;
import com.torrator.waimai.app.entity.ShakeOrMarket;
import com.torrator.waimai.app.entity.ShopType;
import com.torrator.waimai.app.entity.Snack;
import com.torrator.waimai.app.entity.UserInfo;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * Shared by all methods and left at default settings, so a JSON property with no matching
	 * field makes a read fail and return null.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static List<Restaurant> getRestaurantsFromJson(String json) {
		List<Restaurant> list = null;
		try {
			// The anonymous TypeReference subclass keeps the generic List<Restaurant> type at
			// runtime, so elements are bound as Restaurant objects rather than as maps.
			list = mapper.readValue(json, new TypeReference<List<Restaurant>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getJsonFromRes(List<Restaurant> list) {
		String s = null;
		StringWriter sw = new StringWriter();
		try {
			// The generator writes into sw. Closing it flushes the output before sw.toString is
			// read, and s stays null if writing fails.
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, list);
			gen.close();
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static List<Food> getFoodFromJson(String json) {
		List<Food> list = null;
		try {
			list = mapper.readValue(json, new TypeReference<List<Food>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getJsonFromFoods(List<Food> list) {
		String s = null;
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, list);
			gen.close();
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * As with the other writers, an empty list yields "[]" and a failure yields null.
	 */
	public static String getJsonFromMyOrder(List<OrderInfo> obj) {
		String s = null;
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, obj);
			gen.close();
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String getJsonFromMyNightSnack(List<Snack> obj) {
		String s = null;
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, obj);
			gen.close();
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	

	public static List<OrderInfo> getOrderInfosFromJson(String json) {
		List<OrderInfo> list = null;
		try {
			list = mapper.readValue(json, new TypeReference<List<OrderInfo>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads a single Shake object; a JSON array here fails to bind and returns null.
	 */
	public static Shake getShakeFromJson(String json) {
		Shake shake = null;
		try {
			shake = mapper.readValue(json,Shake.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shake;
	}
	
	public static List<Shake> getShakesFromJson(String json){
		List<Shake> list = null;
		try {
			list = mapper.readValue(json, new TypeReference<List<Shake>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Overload of getJsonFromRes for a single Restaurant; Java picks it by the argument's static
	 * type.
	 */
	public static String getJsonFromRes(Restaurant res) {
		String s = null;
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, res);
			gen.close();
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static Restaurant getResFromJson(String json) {
		Restaurant restaurant = null;
		try {
			restaurant = mapper.readValue(json, Restaurant.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return restaurant;
	}
	
	public static String getJsonFromUserInfo(UserInfo res) {
		String s = null;
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, res);
			gen.close();
			s = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * An empty or malformed string gives null, not an empty UserInfo.
	 */
	public static UserInfo getUserInfo(String json) {
		UserInfo info = null;
		try {
			info = mapper.readValue(json, UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Expects a top-level JSON array; a single object fails and returns null.
	 */
	public static List<Office> getOffices(String json){
		List<Office> list = null;
		try {
			list = mapper.readValue(json, new TypeReference<List<Office>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
		

	/**
	 * Parses field by field, so every listed key must be present. getInt and getString throw on a
	 * missing key, and the whole result then becomes null rather than a partial list.
	 */
	public static List<Ads> getAds(String json){
		try {
			List<Ads> list = new ArrayList<Ads>();
			JSONArray jsarray = new JSONArray(json);
			for(int i=0;i<jsarray.length();i++){
				JSONObject jsobj = jsarray.getJSONObject(i);
				Ads ads = new Ads();
				ads.setId(jsobj.getInt("id"));
				ads.setPic(jsobj.getString("pic"));
				ads.setDesctext(jsobj.getString("desctext"));
				ads.setBitpic(jsobj.getString("bitpic"));
				ads.setType(jsobj.getInt("type"));
				// get throws when the key is absent. For a present key, a JSON null, a Java null
				// or the string "null" all give shopid 0. For example, "shopid":null gives 0,
				// while "shopid":"12" reaches getInt, which converts it to 12.
				Object shopid = jsobj.get("shopid");
				if(shopid == null || JSONObject.NULL.equals(shopid) || shopid.equals("null")) ads.setShopid(0);
				else ads.setShopid(jsobj.getInt("shopid"));
				ads.setUrl(jsobj.getString("url"));
				ads.setAppName(jsobj.getString("appname"));
				ads.setAppVersion(jsobj.getString("appversion"));
				ads.setAppDesctext(jsobj.getString("appdesctext"));
				ads.setIcon(jsobj.getString("icon"));
				ads.setPath(jsobj.getString("path"));
				list.add(ads);
			}
			// An empty JSON array yields an empty list, not null.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	public static List<ShopType> getShopTypes(String json){
		List<ShopType> list = null;
		try {
			list = mapper.readValue(json, new TypeReference<List<ShopType>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static Flexible getFlexibleFromJson(String json) {
		Flexible flexible = null;
		try {
			flexible = mapper.readValue(json,Flexible.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flexible;
	}
	
	public static ShakeOrMarket getShakeOrMarketFromJson(String json) {
		ShakeOrMarket shakeOrMarket = null;
		try {
			shakeOrMarket = mapper.readValue(json,ShakeOrMarket.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shakeOrMarket;
	}
	
}
