// Stand-in for the app's back end: the HTTP server (127.0.0.1:8080) and the push server
// (127.0.0.1:8888), answering from stubs/data/data.json and keeping orders in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class StubServers {
	static final int BATCH = 15; // 每批条数，超过14条客户端显示“加载更多”
	static final ObjectMapper M = new ObjectMapper();
	static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final Map<Integer, String> STATES = Map.of(-5, "来点客服取消", -1, "餐厅繁忙", 0, "下单成功", 1, "餐厅确认", 2, "配送中", 3, "订单完成");
	static boolean started;
	static JsonNode data;
	static List<ObjectNode> shops, nightshops, foods, nightfoods;
	static final Map<String, ObjectNode> users = new HashMap<String, ObjectNode>();
	static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	static final Map<String, Deque<String>> pushes = new HashMap<String, Deque<String>>();
	static int lastId = 1000;
	static byte[] png;

	static class Order {
		String id, uid, shopid;
		int state;
		boolean rated;
	}

	/** 每个JVM只启动一次；线程都是守护线程 */
	public static synchronized void start() {
		if (started)
			return;
		try {
			load(System.getProperty("stubserver.data", "stubs/data/data.json"));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			// 在守护线程里启动，HttpServer 的分发线程随之也是守护线程
			pool.submit(() -> {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
				http.createContext("/", StubServers::http);
				http.setExecutor(pool);
				http.start();
				return null;
			}).get();
			ServerSocket push = new ServerSocket(8888, 50, InetAddress.getByName("127.0.0.1"));
			pool.execute(() -> {
				while (true) {
					try {
						Socket s = push.accept();
						pool.execute(() -> push(s));
					} catch (IOException e) {
						return;
					}
				}
			});
		} catch (Exception e) {
			// 端口已被占用：服务器已在运行（例如另一个类加载器里的副本）
			if (!(e instanceof BindException || e.getCause() instanceof BindException))
				throw new IllegalStateException("stub servers did not start", e);
			System.out.println("stubserver: ports in use, using the servers already running");
		}
		started = true;
	}

	/** 服务器收到的每个请求：path 加上各参数 */
	public static List<Map<String, String>> requests() {
		return REQUESTS;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stubserver: http on 127.0.0.1:8080, push on 127.0.0.1:8888");
		Thread.currentThread().join();
	}

	static void load(String file) throws IOException {
		data = M.readTree(new File(file));
		shops = list("shops", "shop");
		nightshops = list("nightshops", "shop");
		foods = list("foods", "food");
		nightfoods = list("nightfoods", "food");
		for (ObjectNode f : all(foods, nightfoods)) {
			ObjectNode s = byId(all(shops, nightshops), f.path("shopid").asText());
			f.put("shopname", s.path("shopname").asText());
			if (!f.has("foodtype"))
				f.put("foodtype", s.path("foodtype").asInt());
		}
		// 热门（priority 高）在前
		Comparator<ObjectNode> hot = Comparator.comparingInt(f -> -f.path("priority").asInt());
		foods.sort(hot);
		nightfoods.sort(hot);
		for (JsonNode u : data.path("users"))
			users.put(u.path("phone").asText(), copy(u));
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 32 * 32; i++)
			img.setRGB(i % 32, i / 32, 0xE8732A);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		png = b.toByteArray();
	}

	static List<ObjectNode> list(String name, String defaults) {
		List<ObjectNode> l = new ArrayList<ObjectNode>();
		for (JsonNode n : data.path(name)) {
			ObjectNode c = copy(data.path("defaults").path(defaults));
			c.putAll((ObjectNode) n);
			l.add(c);
		}
		return l;
	}

	static ObjectNode copy(JsonNode n) {
		ObjectNode c = M.createObjectNode();
		if (n instanceof ObjectNode)
			c.putAll((ObjectNode) n);
		return c;
	}

	static List<ObjectNode> all(List<ObjectNode> a, List<ObjectNode> b) {
		List<ObjectNode> l = new ArrayList<ObjectNode>(a);
		l.addAll(b);
		return l;
	}

	static ObjectNode byId(List<ObjectNode> l, String id) {
		for (ObjectNode n : l)
			if (n.path("id").asText().equals(id))
				return n;
		return null;
	}

	static void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new LinkedHashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), q);
		byte[] in = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || ct.contains("urlencoded"))
			form(new String(in, StandardCharsets.ISO_8859_1), q);
		Map<String, String> rec = new LinkedHashMap<String, String>();
		rec.put("path", path);
		rec.putAll(q);
		REQUESTS.add(rec);

		String ext = path.substring(path.lastIndexOf('.') + 1), type = "text/plain; charset=UTF-8";
		byte[] body;
		int code = 200;
		// Any png, jpg, jpeg or gif path gets the same generated 32×32 PNG, sent as image/png,
		// instead of the picture the path names.
		if (Arrays.asList("png", "jpg", "jpeg", "gif").contains(ext)) {
			body = png;
			type = "image/png";
		} else if (ext.equals("apk")) {
			// An apk path gets a short text body naming the path, not an installable package.
			body = ("stand-in package " + path).getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			String s;
			try {
				synchronized (StubServers.class) {
					s = answer(path, q);
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = null;
				code = 500;
			}
			if (s == null) {
				code = code == 200 ? 404 : code;
				s = String.valueOf(code);
			}
			if (ext.equals("html"))
				type = "text/html; charset=UTF-8";
			else if (ext.equals("xml"))
				type = "text/xml; charset=UTF-8";
			else if (s.startsWith("[") || s.startsWith("{"))
				type = "application/json; charset=UTF-8";
			body = s.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** 各接口的应答；null 表示没有这个接口 */
	static String answer(String path, Map<String, String> q) throws IOException {
		String key = q.get("key");
		switch (path) {
		case "/app/shop.ld":
		case "/app/shop/v2.ld":
			return shops(q, path.contains("v2"));
		case "/app/shop/search.ld": {
			List<ObjectNode> l = near(shops, q, 1000);
			l.removeIf(s -> key == null || !(s.path("shopname").asText() + s.path("mytype").asText()).contains(key));
			return l.isEmpty() ? "404" : json(l);
		}
		case "/app/shop/getResInfoById.ld":
			return orNo(byId(all(shops, nightshops), q.get("shopid")));
		case "/app/nightrestaurant/getResInfoById.ld":
			return orNo(byId(nightshops, q.get("shopid")));
		case "/app/food.ld":
			return page(dishes(foods, Collections.singleton(q.get("shopid")), q.get("type"), null), q.get("startpos"));
		case "/app/food/search.ld":
		case "/app/nightsnack/search.ld": {
			String shop = q.get("shopid");
			List<ObjectNode> l = dishes(path.contains("night") ? nightfoods : foods, shop == null ? null : Set.of(shop), null, key == null ? "\0" : key);
			return l.isEmpty() ? "404" : json(l);
		}
		case "/app/nightsnack.ld": {
			Set<String> ids = new java.util.HashSet<String>();
			for (ObjectNode s : near(nightshops, q, 3000))
				ids.add(s.path("id").asText());
			return page(dishes(nightfoods, ids, q.get("type"), null), q.get("page"));
		}
		case "/app/shake/v2.ld": {
			List<ObjectNode> l = new ArrayList<ObjectNode>();
			for (ObjectNode s : openNear(q))
				for (ObjectNode f : dishes(foods, Set.of(s.path("id").asText()), null, null))
					if (!f.path("owntype").asText().contains("加菜"))
						l.add(shake(s, f));
			Collections.shuffle(l);
			return l.isEmpty() ? "404" : json(l.subList(0, Math.min(20, l.size())));
		}
		case "/app/sr.ld":
			return recommend(q);
		case "/app/shoptype.ld":
			return json(data.path("shoptypes"));
		case "/app/office.ld": {
			// 没有定位时客户端发 0,0：给出全部
			boolean nowhere = num(q, "longitude", 0) == 0 && num(q, "latitude", 0) == 0;
			List<JsonNode> l = new ArrayList<JsonNode>();
			for (JsonNode o : data.path("offices"))
				if (nowhere || dist(q, o) <= num(q, "distance", 1000))
					l.add(o);
			l.sort(Comparator.comparingDouble(o -> dist(q, o)));
			return l.isEmpty() ? "404" : json(l);
		}
		case "/app/ad/getAdsV2.ld": {
			List<ObjectNode> l = list("ads", "ad");
			return l.isEmpty() ? "404" : json(l);
		}
		case "/app/flexible.ld":
		case "/app/shakeormarket.ld":
			return nearest(path.substring(5, path.length() - 3), q);
		case "/app/order.ld":
			return order(q, false);
		case "/app/nightsnack/submit.ld":
			return order(q, true);
		case "/app/order/finishOrder.ld": {
			Order o = orders.get(q.get("orderid"));
			if (o == null)
				return "222";
			o.state = 3;
			return "200";
		}
		case "/app/comment/submit.ld": {
			Order o = orders.get(q.get("orderid"));
			if (o == null)
				return "222";
			if (o.rated)
				return "900";
			o.rated = true;
			return "200";
		}
		case "/app/adduser/login.ld": {
			ObjectNode u = users.get(q.get("username"));
			return u != null && u.path("password").asText().equals(q.get("password")) ? json(u) : "222";
		}
		case "/app/adduser/changePwd.ld": {
			ObjectNode u = users.get(q.get("account"));
			if (u == null || blank(q.get("newPwd")))
				return "222";
			if (!u.path("password").asText().equals(q.get("oldPwd")))
				return "111"; // 原密码错误
			u.put("password", q.get("newPwd"));
			return "200";
		}
		case "/app/adduser/updateInfo.ld": {
			ObjectNode u = users.get(q.get("account"));
			if (u == null)
				return "222";
			for (String k : new String[] { "name", "type" })
				if (q.get(k) != null)
					u.put(k, q.get(k));
			return "200";
		}
		case "/app/adduser/getUserInfo.ld": {
			ObjectNode u = users.get(q.get("account"));
			if (u == null)
				return "222";
			String r = u.path("phone").asText();
			for (String k : new String[] { "name", "type" })
				r += "&" + (u.has(k) ? u.get(k).asText() : "null");
			return r;
		}
		case "/updates/update.xml": {
			JsonNode u = data.path("update");
			return "<update><version>" + u.path("version").asText() + "</version><name>" + u.path("name").asText()
					+ "</name><url>" + u.path("url").asText() + "</url></update>";
		}
		case "/control/state": {
			// 餐厅/客服一方：改订单状态并推送给下单的手机
			Order o = orders.get(q.get("orderid"));
			int st = (int) num(q, "state", 99);
			if (o == null || !STATES.containsKey(st))
				return "222";
			o.state = st;
			String desc = blank(q.get("desc")) ? STATES.get(st) : q.get("desc");
			queue(o.uid, st == -5 ? "kefu&" + o.id : o.id + "&" + st + "&" + desc);
			return "200";
		}
		}
		// Any other .html path gets a placeholder page that shows only its own path.
		return path.endsWith(".html") ? "<html><body><h1>" + path + "</h1></body></html>" : null;
	}

	static String json(Object o) throws IOException {
		return M.writeValueAsString(o);
	}

	static String orNo(JsonNode n) throws IOException {
		return n == null ? "404" : json(n);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static double num(Map<String, String> q, String k, double def) {
		try {
			return Double.parseDouble(q.get(k));
		} catch (Exception e) {
			return def;
		}
	}

	/** 两点间的距离（米） */
	static double dist(Map<String, String> q, JsonNode n) {
		double la1 = Math.toRadians(num(q, "latitude", 0)), la2 = Math.toRadians(n.path("latitude").asDouble());
		double dlo = Math.toRadians(n.path("longitude").asDouble() - num(q, "longitude", 0));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** distance 米以内的店，带上距离，由近到远 */
	static List<ObjectNode> near(List<ObjectNode> src, Map<String, String> q, double def) {
		List<ObjectNode> l = new ArrayList<ObjectNode>();
		for (ObjectNode s : src) {
			double d = dist(q, s);
			if (d <= num(q, "distance", def)) {
				ObjectNode c = copy(s);
				c.put("distance", Math.round(d));
				l.add(c);
			}
		}
		l.sort(Comparator.comparingDouble(s -> s.path("distance").asDouble()));
		return l;
	}

	/** 在线且在营业时间内（"HH:mm-HH:mm,..."，空为全天） */
	static boolean open(JsonNode s) {
		String now = new SimpleDateFormat("HH:mm").format(new Date()), t = s.path("opentime").asText();
		boolean in = t.isEmpty();
		for (String r : t.split(","))
			in |= r.contains("-") && now.compareTo(r.split("-")[0]) >= 0 && now.compareTo(r.split("-")[1]) <= 0;
		return in && s.path("isonline").asBoolean();
	}

	static List<ObjectNode> openNear(Map<String, String> q) {
		List<ObjectNode> l = near(shops, q, 1000);
		l.removeIf(s -> !open(s));
		return l;
	}

	static String page(List<ObjectNode> l, String from) throws IOException {
		int i = 0;
		try {
			i = Integer.parseInt(from);
		} catch (Exception e) {
		}
		return i < 0 || i >= l.size() ? "404" : json(l.subList(i, Math.min(l.size(), i + BATCH)));
	}

	/** type：0 为全部，或 "1#3" 这样的类型列表；v2 另按 sort 排序 */
	static String shops(Map<String, String> q, boolean v2) throws IOException {
		List<String> types = Arrays.asList(q.getOrDefault("type", "0").split("#"));
		List<ObjectNode> l = near(shops, q, 1000);
		if (!types.contains("0"))
			l.removeIf(s -> !types.contains(s.path("foodtype").asText()));
		Comparator<ObjectNode> c = Comparator.comparingInt(s -> -s.path("rank").asInt()); // 推荐顺序
		switch (v2 ? (int) num(q, "sort", 0) : -1) {
		case 0: // 距离
			c = null;
			break;
		case 1: // 销量
			c = Comparator.comparingInt(s -> -sales(s));
			break;
		case 2: // 星级
			c = Comparator.comparingInt(s -> -s.path("myscore").asInt());
			break;
		case 3: // 送达时间
			c = Comparator.comparingInt(s -> s.path("averagetime").asInt());
			break;
		}
		if (c != null)
			l.sort(c);
		return page(l, q.get("startpos"));
	}

	static int sales(JsonNode s) {
		int n = 0;
		for (ObjectNode f : foods)
			if (f.path("shopid").asText().equals(s.path("id").asText()))
				n += f.path("sellsum").asInt();
		return n;
	}

	/** 按店（null 为不限）、分类（"全部" 或 null 为不限）、关键字筛选菜品 */
	static List<ObjectNode> dishes(List<ObjectNode> src, Set<String> shopIds, String type, String key) {
		List<ObjectNode> l = new ArrayList<ObjectNode>();
		for (ObjectNode f : src)
			if ((shopIds == null || shopIds.contains(f.path("shopid").asText()))
					&& (type == null || type.equals("全部") || type.equals(f.path("owntype").asText()))
					&& (key == null || f.path("foodname").asText().contains(key)))
				l.add(f);
		return l;
	}

	static ObjectNode shake(ObjectNode res, ObjectNode food) {
		ObjectNode o = M.createObjectNode();
		o.put("res", res);
		if (food != null)
			o.put("food", food);
		return o;
	}

	/** 推荐：附近营业中评分最高的两家店，和卖得最好的三个单一价格的菜（客户端直接按一份下单） */
	static String recommend(Map<String, String> q) throws IOException {
		List<ObjectNode> open = openNear(q), l = new ArrayList<ObjectNode>(), dishes = new ArrayList<ObjectNode>();
		Map<String, ObjectNode> byId = new HashMap<String, ObjectNode>();
		for (ObjectNode s : open)
			byId.put(s.path("id").asText(), s);
		for (ObjectNode f : dishes(foods, byId.keySet(), null, null))
			if (!f.path("owntype").asText().contains("加菜") && !f.path("price").asText().contains("&"))
				dishes.add(f);
		dishes.sort(Comparator.comparingInt(f -> -f.path("sellsum").asInt()));
		open.sort(Comparator.comparingInt(s -> -s.path("myscore").asInt()));
		for (ObjectNode s : open.subList(0, Math.min(2, open.size())))
			l.add(shake(s, null));
		for (ObjectNode f : dishes.subList(0, Math.min(3, dishes.size())))
			l.add(shake(byId.get(f.path("shopid").asText()), f));
		return l.isEmpty() ? "404" : json(l);
	}

	/** distance 米以内最近的一项，去掉坐标 */
	static String nearest(String name, Map<String, String> q) throws IOException {
		JsonNode best = null;
		for (JsonNode n : data.path(name))
			if (dist(q, n) <= num(q, "distance", 1000) && (best == null || dist(q, n) < dist(q, best)))
				best = n;
		return best == null ? "404" : json(copy(best).remove(Arrays.asList("longitude", "latitude")));
	}

	/**
	 * 下单：普通订单回订单号，宵夜每店一单回 ["店号-订单号",...]；手机号第一次下单时加 "isfirst&"，
	 * 并为它开户、推送 createuser；缺项或店不对回 "222"
	 */
	static String order(Map<String, String> q, boolean night) throws IOException {
		String phone = q.get("userphone"), name = q.get("username"), uid = q.get("uniqueid");
		JsonNode info;
		try {
			info = M.readTree(q.get("orderinfo"));
		} catch (Exception e) {
			return "222";
		}
		if (blank(phone) || blank(name) || blank(q.get("address")) || blank(uid) || info == null || !info.isArray() || info.size() == 0)
			return "222";
		List<String> shopIds = new ArrayList<String>();
		if (night) {
			for (JsonNode s : info) {
				String id = s.path("mRestaurant").path("id").asText();
				if (byId(nightshops, id) == null || s.path("mFoods").size() == 0)
					return "222";
				shopIds.add(id);
			}
		} else {
			ObjectNode s = byId(shops, q.get("shopid"));
			if (s == null || !s.path("isonline").asBoolean())
				return "222";
			shopIds.add(q.get("shopid"));
		}
		List<String> ids = new ArrayList<String>();
		for (String shopid : shopIds) {
			Order o = new Order();
			o.id = String.valueOf(++lastId);
			o.uid = uid;
			o.shopid = shopid;
			orders.put(o.id, o);
			ids.add(shopid + "-" + o.id);
		}
		String answer = night ? json(ids) : ids.get(0).split("-")[1];
		if (users.containsKey(phone))
			return answer;
		ObjectNode u = M.createObjectNode();
		String pwd = String.format("%06d", new Random().nextInt(1000000));
		u.put("phone", phone);
		u.put("password", pwd);
		u.put("name", name);
		users.put(phone, u);
		queue(uid, "createuser&" + phone + "&" + pwd + "&" + name);
		return "isfirst&" + answer;
	}

	static void queue(String uid, String msg) {
		if (!pushes.containsKey(uid))
			pushes.put(uid, new ArrayDeque<String>());
		pushes.get(uid).add(msg);
	}

	/** 推送：读 "#receive#<uid>#"，回一行 GBK：该 uid 的下一条消息或 "null" */
	static void push(Socket s) {
		try (Socket c = s) {
			c.setSoTimeout(5000);
			String line = new BufferedReader(new InputStreamReader(c.getInputStream(), "GBK")).readLine();
			String uid = line == null ? "" : line.replaceAll("^#receive#|#$", ""), msg;
			synchronized (StubServers.class) {
				Deque<String> d = pushes.get(uid);
				msg = d == null || d.isEmpty() ? "null" : d.poll();
			}
			c.getOutputStream().write((msg + "\n").getBytes("GBK"));
		} catch (IOException e) {
		}
	}
}
