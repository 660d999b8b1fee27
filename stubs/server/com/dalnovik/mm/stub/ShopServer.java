/*
 * Stand-in for the app's shop server (api.shop.example and the other hosts the app names, the
 * image host p.shop.example and the pages of m.shop.example), which can't be had. It answers the
 * endpoints the app calls, as ../shared/server-contract.md describes, on state kept in memory and
 * seeded from shop-data.json beside it. The app reaches it through the JVM's proxy settings:
 * http.proxyHost / http.proxyPort for http, https.proxyHost / https.proxyPort for https, where a
 * tunnel hands each CONNECT to the same handler over TLS, with the stand-in's own certificate for
 * every host (shop.p12 beside it, made once with keytool; the JVM trusts it through
 * javax.net.ssl.trustStore).
 *
 * Run: java ... com.dalnovik.mm.stub.ShopServer <port> [data file]   (https proxy on port + 1)
 */
package com.dalnovik.mm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
	public static final String DEFAULT_DATA = "stubs/server/shop-data.json";
	public static final String KEY_STORE = "stubs/server/shop.p12";
	private static final char[] KEY_PASSWORD = "changeit".toCharArray();

	/** Seed data and live state; tests read them through {@link #read}. */
	public final JsonObject seed;
	public final List<JsonObject> items = new ArrayList<>();
	public final List<JsonObject> ads = new ArrayList<>();
	public final List<JsonObject> keywords = new ArrayList<>();
	public final List<JsonObject> customers = new ArrayList<>();
	public final List<JsonObject> carts = new ArrayList<>();
	public final List<JsonObject> favourites = new ArrayList<>();
	public final List<JsonObject> orders = new ArrayList<>();
	public final List<JsonObject> addresses = new ArrayList<>();
	public final List<JsonObject> reviews = new ArrayList<>();
	public final List<JsonObject> accounts = new ArrayList<>();
	public final List<JsonObject> balanceLogs = new ArrayList<>();
	public final List<JsonObject> cards = new ArrayList<>();
	public final List<JsonObject> crashReports = new ArrayList<>();
	public final List<JsonObject> feedback = new ArrayList<>();
	/** The stand-in SMS gateway: every message sent, as {Mobile, Text}. */
	public final List<JsonObject> smsOutbox = new ArrayList<>();
	/** When the home content last changed: at start, and at each homeChanged(). */
	public String cacheTime;
	/** How often each API path (lower case) was asked. */
	public final Map<String, Integer> hits = new HashMap<>();
	public JsonObject version;

	private final Map<String, JsonObject> smsCodes = new HashMap<>();
	private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
	private final Random random = new SecureRandom();
	private int nextId = 1000;

	public ShopServer(String dataFile) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		cacheTime = now();
		version = seed.getAsJsonObject("version");
		for (JsonElement e : seed.getAsJsonArray("items")) items.add(item(e.getAsJsonObject()));
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject ad = e.getAsJsonObject().deepCopy();
			ad.addProperty("Status", 1);
			ads.add(ad);
		}
		for (JsonElement e : seed.getAsJsonArray("keywords")) keywords.add(e.getAsJsonObject().deepCopy());
		for (JsonElement e : seed.getAsJsonArray("reviews")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject v = newReview(itemById(num(s, "ItemId")), str(s, "UserName"), "0", num(s, "Star"), str(s, "Info"), 0);
			v.addProperty("CreateTime", str(s, "CreateTime"));
			v.addProperty("ReplyTime", str(s, "ReplyTime"));
			v.addProperty("ReplyContent", str(s, "ReplyContent"));
		}
		for (JsonElement e : seed.getAsJsonArray("couponCodes")) e.getAsJsonObject().addProperty("Used", 0);
		routes();
	}

	/** Serves this state on 127.0.0.1:port (0: a free port). */
	public HttpServer listen(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http;
	}

	/**
	 * Serves the handler over TLS on a free loopback port, behind an https proxy on 127.0.0.1:port
	 * (0: a free port) that tunnels every CONNECT to it. Returns the proxy's port.
	 */
	public static int listenTls(HttpHandler handler, int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", handler);
		https.start();
		ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client, https.getAddress().getPort())).start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		return proxy.getLocalPort();
	}

	/** Reads the client's CONNECT request, answers it, then copies bytes both ways. */
	private static void tunnel(Socket client, int port) {
		try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
			InputStream in = c.getInputStream();
			// Unlike a real https proxy, which opens a connection to the host and port named in
			// the CONNECT line, this loop reads the request and its headers up to the first blank
			// line (CR LF CR LF) and discards them, so every tunnel ends at the local TLS server,
			// whatever host was asked.
			for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0;) last = last << 8 | b;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> {
				try {
					server.getInputStream().transferTo(c.getOutputStream());
				} catch (IOException e) {
					// the client closed the tunnel
				}
			}).start();
			in.transferTo(server.getOutputStream());
		} catch (IOException e) {
			// the client closed the tunnel
		}
	}

	/** Reads the state under the server's lock. */
	public synchronized <T> T read(Function<ShopServer, T> reader) {
		return reader.apply(this);
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = new ShopServer(args.length > 1 ? args[1] : DEFAULT_DATA);
		HttpServer http = server.listen(Integer.parseInt(args[0]));
		int https = listenTls(server::handle, http.getAddress().getPort() + 1);
		System.out.println("shop stand-in listening on 127.0.0.1:" + http.getAddress().getPort() + " (https proxy: " + https + ")");
	}

	// ---------------------------------------------------------------- transport

	static class Req {
		final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String desCusCode;

		String p(String name) {
			return params.get(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		double d(String name) {
			try {
				return Double.parseDouble(params.get(name).trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			String path = uri.getRawPath();
			if (path.toLowerCase().startsWith("/api/")) {
				Req req = new Req();
				parse(uri.getRawQuery(), req);
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req);
				req.desCusCode = ex.getRequestHeaders().getFirst("descuscode");
				String name = path.substring(5).toLowerCase();
				Function<Req, JsonObject> route = routes.get(name);
				JsonObject reply;
				synchronized (this) {
					hits.merge(name, 1, Integer::sum);
					reply = route == null ? fail("没有这个接口") : route.apply(req);
				}
				send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".apk")) {
				send(ex, "application/vnd.android.package-archive", apk());
			} else if (host.startsWith("m.")) {
				send(ex, "text/html; charset=utf-8", page(path, uri.getRawQuery()).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, "image/png", PLACEHOLDER);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(String text, Req req) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!"null".equals(value)) req.params.put(name, value);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- envelopes and helpers

	static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("msg", "");
		o.addProperty("code", "0");
		o.addProperty("other", "");
		if (data != null) o.add("data", data);
		return o;
	}

	static JsonObject ok(String msg) {
		JsonObject o = ok((JsonElement) null);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("msg", msg);
		o.addProperty("code", "1");
		o.addProperty("other", "");
		return o;
	}

	/** A page of rows (pagesize 0: all), with the page counts of jsonstr; other = page count. */
	static JsonObject paged(List<JsonObject> rows, int pageindex, int pagesize) {
		int size = pagesize <= 0 ? Math.max(rows.size(), 1) : pagesize;
		int pagecount = (rows.size() + size - 1) / size;
		int from = Math.min(Math.max(pageindex - 1, 0) * size, rows.size());
		JsonObject o = ok(array(rows.subList(from, Math.min(from + size, rows.size()))));
		o.addProperty("pagecount", pagecount);
		o.addProperty("pagesize", size);
		o.addProperty("recordcount", rows.size());
		o.addProperty("other", String.valueOf(pagecount));
		return o;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject r : rows) a.add(r);
		return a;
	}

	static <T> List<T> where(List<T> rows, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T r : rows) if (p.test(r)) out.add(r);
		return out;
	}

	static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> p) {
		for (JsonObject r : rows) if (p.test(r)) return r;
		return null;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : a) out.add(e.getAsJsonObject());
		return out;
	}

	static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	static double amt(JsonObject o, String key) {
		return o.get(key).getAsDouble();
	}

	static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	static String days(int n) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + n * 86400000L));
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private int id() {
		return ++nextId;
	}

	// ---------------------------------------------------------------- shapes

	private JsonObject item(JsonObject s) {
		int id = num(s, "ItemId");
		JsonObject c = classById(num(s, "ClassId"));
		JsonObject b = first(list(seed.getAsJsonArray("brands")), x -> num(x, "BrandCode") == num(s, "BrandCode"));
		JsonObject o = new JsonObject();
		o.addProperty("ItemId", id);
		o.addProperty("SpuId", id);
		o.addProperty("ClassId", num(s, "ClassId"));
		o.addProperty("Cid", num(s, "ClassId"));
		o.addProperty("Title", str(s, "Title"));
		o.addProperty("PicUrl", "img/item/" + id);
		o.addProperty("Qty", num(s, "Qty"));
		o.addProperty("ListTime", "2026-11-01T09:00:00");
		o.addProperty("Modified", "2026-11-01T09:00:00");
		o.addProperty("IsSale", s.has("IsSale") ? num(s, "IsSale") : 1);
		o.addProperty("Created", "2026-11-01T09:00:00");
		o.addProperty("Weight", 500);
		o.addProperty("Size", 1);
		o.addProperty("SellPoint", str(s, "SellPoint"));
		o.addProperty("OuterId", "P" + id);
		o.addProperty("BarCode", "69" + id);
		o.addProperty("SubTitle", str(s, "SubTitle"));
		o.addProperty("Sort", id);
		o.addProperty("MarketPrice", amt(s, "MarketPrice"));
		o.addProperty("Price", amt(s, "SalePrice"));
		o.addProperty("DisPrice", amt(s, "SalePrice"));
		o.addProperty("SalePrice", amt(s, "SalePrice"));
		o.addProperty("IsGift", 0);
		o.addProperty("BrandCode", num(s, "BrandCode"));
		o.addProperty("ProductionDate", "2026-10-01T00:00:00");
		o.addProperty("Itemrealqty", num(s, "Qty"));
		o.addProperty("ItemRemark", "");
		o.addProperty("AgentPrice", amt(s, "SalePrice"));
		o.addProperty("ClassName", c == null ? "" : str(c, "Name"));
		o.addProperty("BrandName", b == null ? "" : str(b, "BrandName"));
		o.addProperty("Logo", "");
		o.addProperty("SaledQty", s.has("SaledQty") ? num(s, "SaledQty") : 0);
		o.add("Attrs", s.has("Attrs") ? s.get("Attrs") : new JsonArray());
		return o;
	}

	/** An item as the app reads it (without the server's own attribute list). */
	private static JsonObject itemOut(JsonObject item) {
		JsonObject o = item.deepCopy();
		o.remove("Attrs");
		return o;
	}

	JsonObject itemById(int id) {
		return first(items, x -> num(x, "ItemId") == id);
	}

	JsonObject classById(int id) {
		return first(list(seed.getAsJsonArray("classes")), x -> num(x, "ClassId") == id);
	}

	private JsonObject itemClass(JsonObject c, List<JsonObject> itemsList, List<JsonObject> children) {
		JsonObject o = new JsonObject();
		o.addProperty("ClassId", num(c, "ClassId"));
		o.addProperty("Name", str(c, "Name"));
		o.addProperty("Title", str(c, "Name"));
		o.addProperty("KeyWord", str(c, "Name"));
		o.addProperty("Description", "");
		o.addProperty("Pid", num(c, "Pid"));
		o.addProperty("SortId", num(c, "SortId"));
		o.addProperty("CatLevel", num(c, "Pid") == 0 ? 1 : 2);
		o.addProperty("Icon", str(c, "Icon"));
		o.addProperty("CreateTime", "2026-11-01T09:00:00");
		o.addProperty("NewName", str(c, "Name"));
		JsonArray il = new JsonArray();
		for (JsonObject i : itemsList) il.add(itemOut(i));
		o.add("ItemsList", il);
		o.add("ChildItemsClassList", array(children));
		o.addProperty("PageCount", 1);
		return o;
	}

	private List<JsonObject> childClasses(int pid) {
		List<JsonObject> out = where(list(seed.getAsJsonArray("classes")), x -> num(x, "Pid") == pid);
		out.sort(Comparator.comparingInt(x -> num(x, "SortId")));
		return out;
	}

	/** On-sale items of a class and its sub-classes. */
	private List<JsonObject> itemsOfClass(int classId) {
		return where(items, i -> num(i, "IsSale") == 1 && (num(i, "ClassId") == classId
				|| num(classById(num(i, "ClassId")), "Pid") == classId));
	}

	// ---------------------------------------------------------------- customers

	JsonObject customer(Req r) {
		if (r.desCusCode != null) {
			JsonObject c = first(customers, x -> str(x, "DesCusCode").equals(r.desCusCode));
			if (c != null) return c;
		}
		int code = r.i("cuscode", -1);
		return first(customers, x -> num(x, "CusCode") == code);
	}

	private JsonObject newCustomer(String name, String mobile) {
		JsonObject c = new JsonObject();
		int code = 100000 + customers.size() + 1;
		c.addProperty("CusCode", code);
		c.addProperty("DesCusCode", UUID.randomUUID().toString().replace("-", ""));
		c.addProperty("CusName", name);
		c.addProperty("Mobile", mobile);
		c.addProperty("MobileValid", mobile.isEmpty() ? 0 : 1);
		c.addProperty("Email", "");
		c.addProperty("CusGradeId", "1");
		c.addProperty("AcctBal", 0.0);
		c.addProperty("LockBal", 0.0);
		c.addProperty("Points", 0);
		c.addProperty("CheckoutAddress", 0);
		customers.add(c);
		return c;
	}

	private JsonObject loginData(JsonObject c) {
		c.addProperty("LoginTime", now());
		JsonObject o = new JsonObject();
		for (String k : new String[] { "CusCode", "CusName", "Email", "CusGradeId", "Mobile", "DesCusCode", "LoginTime" })
			o.add(k, c.get(k));
		return o;
	}

	/** Checks a code sent to mobile and uses it up. */
	private boolean codeMatches(String mobile, String code) {
		JsonObject sent = mobile == null ? null : smsCodes.get(mobile);
		if (sent == null || code == null || !str(sent, "Code").equals(code)
				|| sent.get("Expires").getAsLong() < System.currentTimeMillis()) return false;
		smsCodes.remove(mobile);
		return true;
	}

	// ---------------------------------------------------------------- routes

	private void route(String path, Function<Req, JsonObject> h) {
		routes.put(path.toLowerCase(), h);
	}

	/** A route that needs the customer named by descuscode or cuscode. */
	private void cusRoute(String path, java.util.function.BiFunction<Req, JsonObject, JsonObject> h) {
		route(path, r -> {
			JsonObject c = customer(r);
			return c == null ? fail("请先登录") : h.apply(r, c);
		});
	}

	private void routes() {
		startRoutes();
		homeRoutes();
		catalogueRoutes();
		loginRoutes();
		cartRoutes();
		orderRoutes();
		addressRoutes();
		reviewRoutes();
		walletRoutes();
		helpRoutes();
	}

	private void startRoutes() {
		route("CacheVersion/Get", r -> {
			JsonObject d = new JsonObject();
			d.addProperty("CacheTime", cacheTime);
			return ok(d);
		});
		route("Version/GetLastVersion", r -> ok(version.deepCopy()));
		route("AppErrLog/InsertLog", r -> {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "ErrInfo", "Ext1", "Method", "SystemInfo", "PlatForm", "Title" })
				o.addProperty(k, r.p(k) == null ? "" : r.p(k));
			o.addProperty("CreateTime", now());
			crashReports.add(o);
			return ok("");
		});
	}

	/** Marks the home content changed, so the app drops its cached home on its next start. */
	public synchronized void homeChanged() {
		cacheTime = now();
	}

	private void homeRoutes() {
		route("imgad/GetList", r -> {
			int adid = r.i("adid", -1);
			List<JsonObject> rows = where(ads, a -> num(a, "AdId") == adid && num(a, "Status") == 1);
			rows.sort(Comparator.comparingInt(a -> num(a, "Sort")));
			return paged(rows, 1, 0);
		});
		route("ItemClass/GetItemClassBYCatFlag", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : childClasses(0)) {
				if (!c.has("CatFlag") || num(c, "CatFlag") != 1) continue;
				List<JsonObject> its = itemsOfClass(num(c, "ClassId"));
				out.add(itemClass(c, its.subList(0, Math.min(6, its.size())), new ArrayList<>()));
			}
			return ok(array(out));
		});
	}

	private void catalogueRoutes() {
		route("itemclass/GetItemClassList", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : childClasses(0)) {
				List<JsonObject> children = new ArrayList<>();
				for (JsonObject k : childClasses(num(c, "ClassId"))) children.add(itemClass(k, new ArrayList<>(), new ArrayList<>()));
				out.add(itemClass(c, new ArrayList<>(), children));
			}
			return paged(out, 1, 0);
		});
		route("brand/GetBrandList", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject b : where(list(seed.getAsJsonArray("brands")), b -> num(b, "IsStop") == 0)) {
				JsonObject o = new JsonObject();
				o.addProperty("BrandCode", num(b, "BrandCode"));
				o.addProperty("BrandType", 1);
				o.addProperty("IsStop", 0);
				o.addProperty("BrandName", str(b, "BrandName"));
				o.addProperty("Country", str(b, "Country"));
				o.addProperty("Logo", str(b, "Logo"));
				o.addProperty("Salus", "");
				o.addProperty("EnBrandName", str(b, "EnBrandName"));
				out.add(o);
			}
			return ok(array(out));
		});
		route("Item/GetItemsPageList", r -> {
			String q = r.p("q");
			int classId = r.i("classid", -1), brand = r.i("brandcode", -1);
			List<JsonObject> rows = where(items, i -> num(i, "IsSale") == 1);
			String title = "";
			if (classId >= 0) {
				rows = where(rows, i -> itemsOfClass(classId).contains(i));
				JsonObject c = classById(classId);
				title = c == null ? "" : str(c, "Name");
			}
			if (brand >= 0) {
				rows = where(rows, i -> num(i, "BrandCode") == brand);
				JsonObject b = first(list(seed.getAsJsonArray("brands")), x -> num(x, "BrandCode") == brand);
				title = b == null ? "" : str(b, "BrandName");
			}
			if (q != null && !q.isEmpty()) {
				rows = where(rows, i -> (str(i, "Title") + " " + str(i, "SubTitle") + " " + str(i, "SellPoint") + " "
						+ str(i, "ClassName")).contains(q));
				title = q;
			}
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject i : rows) out.add(itemOut(i));
			JsonObject o = paged(out, r.i("pageindex", 1), r.i("pagesize", 10));
			o.addProperty("other", title);
			return o;
		});
		route("KeyWord/GetKeyList", r -> {
			String q = r.p("q") == null ? "" : r.p("q").trim();
			boolean hot = r.i("isflag", 0) == 1;
			List<JsonObject> rows = where(keywords, k -> hot ? num(k, "IsFlag") == 1 : str(k, "KeyWord").contains(q));
			rows.sort(Comparator.comparingInt((JsonObject k) -> num(k, "Count")).reversed());
			return paged(rows, r.i("pageindex", 1), r.i("pagesize", 10));
		});
		route("KeyWord/AddKeyWord", r -> {
			String q = r.p("q") == null ? "" : r.p("q").trim();
			if (q.isEmpty()) return fail("关键词为空");
			JsonObject k = first(keywords, x -> str(x, "KeyWord").equals(q));
			if (k == null) {
				k = new JsonObject();
				k.addProperty("Id", id());
				k.addProperty("KeyWord", q);
				k.addProperty("Count", 0);
				k.addProperty("IsFlag", 0);
				keywords.add(k);
			}
			k.addProperty("Count", num(k, "Count") + 1);
			// The most searched words become the hot words.
			List<JsonObject> byCount = new ArrayList<>(keywords);
			byCount.sort(Comparator.comparingInt((JsonObject x) -> num(x, "Count")).reversed());
			for (int i = 0; i < byCount.size(); i++) byCount.get(i).addProperty("IsFlag", i < 8 ? 1 : 0);
			return ok("");
		});
	}

	private void loginRoutes() {
		route("CCPSMS/SendCaptchaSMS", r -> {
			String mobile = r.p("mobile");
			if (mobile == null) {
				JsonObject c = customer(r);
				mobile = c == null ? null : str(c, "Mobile");
			}
			if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
			String code = String.format("%04d", random.nextInt(10000));
			JsonObject sent = new JsonObject();
			sent.addProperty("Code", code);
			sent.addProperty("Expires", System.currentTimeMillis() + 10 * 60 * 1000);
			smsCodes.put(mobile, sent);
			JsonObject sms = new JsonObject();
			sms.addProperty("Mobile", mobile);
			sms.addProperty("Text", "您的验证码是" + code + "，10分钟内有效。");
			smsOutbox.add(sms);
			// Unlike a real SMS gateway, nothing is delivered to a phone: the text is only kept in
			// smsOutbox and printed to standard output, and that is where the code is read.
			System.out.println("SMS to " + mobile + ": " + str(sms, "Text"));
			return ok("验证码已发送");
		});
		route("Customer/LoginBySms", r -> {
			String mobile = r.p("mobile");
			if (!codeMatches(mobile, r.p("code"))) return fail("验证码错误或已过期");
			JsonObject c = first(customers, x -> str(x, "Mobile").equals(mobile));
			if (c == null) c = newCustomer("用户" + mobile.substring(7), mobile);
			c.addProperty("MobileValid", 1);
			JsonObject o = ok(loginData(c));
			o.addProperty("msg", "登录成功");
			return o;
		});
		route("Auth/GetQQToken", r -> {
			String openid = r.p("openid");
			if (openid == null || openid.isEmpty()) return fail("QQ登录失败");
			JsonObject c = first(customers, x -> str(x, "QQOpenId").equals(openid));
			if (c == null) {
				c = newCustomer(r.p("nickname") == null ? "QQ用户" : r.p("nickname"), "");
				c.addProperty("QQOpenId", openid);
			}
			return ok(loginData(c));
		});
		route("Auth/GetWXToken", r -> {
			String key = r.p("code");
			if (key == null || key.isEmpty()) return fail("微信登录失败");
			JsonObject c = first(customers, x -> str(x, "WXKey").equals(key));
			if (c == null) {
				c = newCustomer("微信用户", "");
				c.addProperty("WXKey", key);
			}
			JsonObject o = ok(loginData(c));
			o.addProperty("msg", "登录成功");
			return o;
		});
		route("Customer/GetCustomer", r -> {
			JsonObject c = customer(r);
			if (c == null) return fail("用户不存在");
			JsonObject o = new JsonObject();
			o.add("Mobile", c.get("Mobile"));
			o.add("MobileValid", c.get("MobileValid"));
			o.add("CusName", c.get("CusName"));
			return ok(o);
		});
		cusRoute("Customer/MobileValid", (r, c) -> {
			String mobile = r.p("mobile");
			if (!codeMatches(mobile, r.p("code"))) return fail("验证码错误或已过期");
			c.addProperty("Mobile", mobile);
			c.addProperty("MobileValid", 1);
			return ok("手机验证成功");
		});
	}

	// ---------------------------------------------------------------- item, cart, favourites

	private static int skuOf(JsonObject item) {
		return num(item, "ItemId") * 10 + 1;
	}

	private JsonObject itemBySku(int sku) {
		return first(items, i -> skuOf(i) == sku);
	}

	private List<JsonObject> cartOf(JsonObject c) {
		return where(carts, l -> num(l, "CusCode") == num(c, "CusCode"));
	}

	private JsonObject cartItem(JsonObject line) {
		JsonObject i = itemById(num(line, "ItemId"));
		int qty = num(line, "Qty");
		JsonObject o = new JsonObject();
		o.addProperty("ItemId", num(i, "ItemId"));
		o.addProperty("SkuId", skuOf(i));
		o.addProperty("Qty", qty);
		o.addProperty("ProItemId", String.valueOf(num(i, "ItemId")));
		o.addProperty("ModType", 0);
		o.addProperty("Title", str(i, "Title"));
		o.addProperty("SellProps", "");
		o.addProperty("PicUrl", str(i, "PicUrl"));
		o.addProperty("Price", amt(i, "SalePrice"));
		o.addProperty("MarketPrice", amt(i, "MarketPrice"));
		o.addProperty("DisPrice", amt(i, "SalePrice"));
		o.addProperty("SalePrice", amt(i, "SalePrice"));
		o.addProperty("Amount", round2(amt(i, "SalePrice") * qty));
		o.addProperty("IsGift", 0);
		o.addProperty("IsLq", 0);
		o.addProperty("IsMustReturn", 0);
		o.addProperty("IsCanReturn", 1);
		o.addProperty("Remark", "");
		o.addProperty("ColorName", "");
		o.addProperty("SpecName", "");
		o.addProperty("SkuSpec", "默认");
		return o;
	}

	JsonObject cartData(JsonObject c) {
		JsonArray lines = new JsonArray();
		double total = 0;
		int count = 0;
		for (JsonObject l : cartOf(c)) {
			JsonObject ci = cartItem(l);
			lines.add(ci);
			total += amt(ci, "Amount");
			count += num(ci, "Qty");
		}
		total = round2(total);
		double fee = count == 0 || total >= seed.get("freeFreightFrom").getAsDouble() ? 0 : seed.get("freight").getAsDouble();
		JsonObject o = new JsonObject();
		o.addProperty("CartType", 0);
		o.add("CartItems", lines);
		o.addProperty("DisPromtoes", "");
		o.addProperty("GiftPromtoes", "");
		o.addProperty("ModOrderCode", "");
		o.addProperty("CusCode", num(c, "CusCode"));
		o.addProperty("CartCount", count);
		o.addProperty("TotalAmount", total);
		o.addProperty("FeeAmount", fee);
		o.addProperty("ProductDisAmount", 0);
		o.addProperty("GiftDisAmount", 0);
		o.addProperty("DisAmount", 0);
		o.addProperty("RealAmount", round2(total + fee));
		o.addProperty("OrderAmount", round2(total + fee));
		o.addProperty("SumAmount", round2(total + fee));
		o.addProperty("CouponDisAmount", 0);
		o.addProperty("GradeDisAmount", 0);
		o.addProperty("PromotionDisAmount", 0);
		for (String k : new String[] { "ModifyTime", "CreateTime", "BuyDate", "EndDate", "OrderTime" }) o.addProperty(k, now());
		return o;
	}

	private void cartRoutes() {
		route("item/getitem", r -> {
			JsonObject i = itemById(r.i("itemid", -1));
			if (i == null) return fail("商品不存在");
			JsonObject d = new JsonObject();
			d.add("item", itemOut(i));
			d.addProperty("sku", "");
			d.addProperty("skuList", "");
			d.addProperty("VskuList", "");
			JsonObject desc = new JsonObject();
			desc.addProperty("AppDesc", "<p>" + str(i, "Title") + "</p><img src=\"http://p.shop.example/" + str(i, "PicUrl")
					+ "_400x400.jpg\"/>");
			d.add("desc", desc);
			JsonArray pics = new JsonArray();
			for (int k = 0; k < 3; k++) {
				JsonObject p = new JsonObject();
				p.addProperty("Id", num(i, "ItemId") * 10 + k);
				p.addProperty("ItemId", num(i, "ItemId"));
				p.addProperty("Sort", k);
				p.addProperty("Url", str(i, "PicUrl") + (k == 0 ? "" : "-" + k));
				p.addProperty("Pid", 0);
				p.addProperty("SkuId", skuOf(i));
				p.addProperty("CreateTime", "2026-11-01T09:00:00");
				p.addProperty("ModifyTime", "2026-11-01T09:00:00");
				p.addProperty("IsMain", k == 0 ? 1 : 0);
				p.addProperty("ColorCode", 0);
				pics.add(p);
			}
			d.add("piclist", pics);
			JsonObject sku = new JsonObject();
			sku.addProperty("Pic", str(i, "PicUrl"));
			sku.addProperty("Url", str(i, "PicUrl"));
			sku.addProperty("Title", str(i, "Title"));
			sku.addProperty("OrderQty", "0");
			sku.addProperty("TotalQty", String.valueOf(num(i, "Qty")));
			sku.addProperty("SkuName", "默认");
			sku.addProperty("SkuId", skuOf(i));
			sku.addProperty("ItemId", num(i, "ItemId"));
			sku.addProperty("SpuId", num(i, "SpuId"));
			sku.addProperty("Price", amt(i, "SalePrice"));
			sku.addProperty("Created", "2026-11-01T09:00:00");
			sku.addProperty("Modified", "2026-11-01T09:00:00");
			sku.addProperty("IsSale", num(i, "IsSale"));
			sku.addProperty("OuterId", str(i, "OuterId"));
			sku.addProperty("BarCode", str(i, "BarCode"));
			sku.addProperty("Sort", 0);
			sku.addProperty("IsStop", 0);
			sku.addProperty("ColorCode", 0);
			sku.addProperty("ColorName", "");
			sku.addProperty("SpecCode", 0);
			sku.addProperty("SpecName", "");
			JsonArray skus = new JsonArray();
			skus.add(sku);
			d.add("skulist", skus);
			d.addProperty("colorsizelist", "");
			JsonArray pro = new JsonArray();
			int sort = 0;
			for (JsonElement e : i.getAsJsonArray("Attrs")) {
				JsonArray a = e.getAsJsonArray();
				JsonObject p = new JsonObject();
				p.addProperty("showtype", a.get(2).getAsInt());
				p.addProperty("Vid_Name", a.get(1).getAsString());
				p.addProperty("AttrName", a.get(0).getAsString());
				p.addProperty("Sort", sort++);
				pro.add(p);
			}
			d.add("skupro", pro);
			for (String k : new String[] { "ItemColor", "Colorlist", "Speclist", "CategoryList", "BrandList" }) d.addProperty(k, "");
			return ok(d);
		});
		route("review/getList", r -> {
			int itemid = r.i("itemid", -1), spuid = r.i("spuid", -1);
			List<JsonObject> rows = where(reviews, v -> num(v, "ItemId") == itemid || num(v, "SpuId") == spuid);
			List<JsonObject> out = new ArrayList<>();
			for (int k = rows.size() - 1; k >= 0; k--) out.add(reviewOut(rows.get(k)));
			JsonObject o = paged(out, r.i("page", 1), r.i("pagesize", 10));
			return o;
		});
		cusRoute("cart/AddToCart", (r, c) -> {
			JsonObject i = itemBySku(r.i("skuid", -1));
			if (i == null || num(i, "IsSale") != 1) return fail("商品已下架");
			int qty = Math.max(r.i("qty", 1), 1);
			JsonObject line = first(cartOf(c), l -> num(l, "SkuId") == skuOf(i));
			int had = line == null ? 0 : num(line, "Qty");
			if (had + qty > 10) return fail("每件商品最多购买10件");
			if (line == null) {
				line = new JsonObject();
				line.addProperty("CusCode", num(c, "CusCode"));
				line.addProperty("ItemId", num(i, "ItemId"));
				line.addProperty("SkuId", skuOf(i));
				carts.add(line);
			}
			line.addProperty("Qty", had + qty);
			return ok("已加入购物车");
		});
		cusRoute("cart/GetCartInfo", (r, c) -> ok(cartOf(c).isEmpty() ? null : cartData(c)));
		cusRoute("cart/GetFullCartInfo", (r, c) -> ok(cartData(c)));
		cusRoute("cart/UpdateCartQty", (r, c) -> {
			int qty = r.i("qty", 0);
			JsonObject line = first(cartOf(c), l -> num(l, "SkuId") == r.i("skuid", -1));
			if (line == null) return fail("购物车里没有这件商品");
			if (qty < 1 || qty > 10) return fail("数量须在1到10之间");
			line.addProperty("Qty", qty);
			return ok("修改成功");
		});
		cusRoute("cart/RemoveCartItem", (r, c) -> {
			JsonObject line = first(cartOf(c), l -> num(l, "SkuId") == r.i("skuid", -1));
			if (line == null) return fail("购物车里没有这件商品");
			carts.remove(line);
			return ok("删除成功");
		});
		cusRoute("fav/favitem", (r, c) -> {
			int itemid = r.i("itemid", -1);
			if (itemById(itemid) == null) return fail("商品不存在");
			if (first(favourites, f -> num(f, "CusCode") == num(c, "CusCode") && num(f, "ItemId") == itemid) == null) {
				JsonObject f = new JsonObject();
				f.addProperty("CusCode", num(c, "CusCode"));
				f.addProperty("ItemId", itemid);
				favourites.add(f);
			}
			return ok("收藏成功");
		});
		cusRoute("fav/GetFavList", (r, c) -> {
			List<JsonObject> out = new ArrayList<>();
			List<JsonObject> mine = where(favourites, f -> num(f, "CusCode") == num(c, "CusCode"));
			for (int k = mine.size() - 1; k >= 0; k--) out.add(itemOut(itemById(num(mine.get(k), "ItemId"))));
			return paged(out, r.i("page", 1), r.i("pagesize", 0));
		});
		cusRoute("fav/DelFavItem", (r, c) -> {
			JsonObject f = first(favourites, x -> num(x, "CusCode") == num(c, "CusCode") && num(x, "ItemId") == r.i("itemId", -1));
			if (f == null) return fail("没有收藏这件商品");
			favourites.remove(f);
			return ok("删除成功");
		});
	}

	// ---------------------------------------------------------------- orders and payment

	private JsonObject opt(JsonObject order, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("Id", id());
		o.addProperty("CusCode", num(order, "CusCode"));
		o.addProperty("OrderCode", num(order, "OrderCode"));
		o.addProperty("Proc_Desc", text);
		o.addProperty("CreateTime", now());
		o.addProperty("IsWebShow", 1);
		order.getAsJsonArray("OrderOpt").add(o);
		return order;
	}

	private void balanceLog(JsonObject c, double bal, int type, String relCode, String remark) {
		JsonObject l = new JsonObject();
		l.addProperty("LogId", id());
		l.addProperty("CusCode", num(c, "CusCode"));
		l.addProperty("Remark", remark);
		l.addProperty("RelCode", relCode);
		l.addProperty("BalId", num(c, "CusCode"));
		l.addProperty("Bal", round2(bal));
		l.addProperty("Type", type);
		l.addProperty("CreateTime", now());
		balanceLogs.add(l);
	}

	private static void status(JsonObject order, int status, String msg) {
		order.addProperty("Status", status);
		order.addProperty("StatusMsg", msg);
	}

	JsonObject order(JsonObject c, int code) {
		return first(orders, o -> num(o, "OrderCode") == code && num(o, "CusCode") == num(c, "CusCode"));
	}

	private JsonObject orderByCode(String code) {
		try {
			int n = Integer.parseInt(code.trim());
			return first(orders, o -> num(o, "OrderCode") == n);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void markPaid(JsonObject order) {
		if (order == null || num(order, "IsCancel") == 1 || amt(order, "UnPayAmt") <= 0) return;
		order.addProperty("PaidAmt", amt(order, "UnPayAmt"));
		order.addProperty("UnPayAmt", 0.0);
		status(order, 2, "已付款");
		opt(order, "订单已付款");
	}

	private void orderRoutes() {
		cusRoute("Shopping/Submit", (r, c) -> {
			JsonObject cart = cartData(c);
			if (cart.getAsJsonArray("CartItems").size() == 0) return fail("购物车是空的");
			JsonObject addr = first(addresses, a -> num(a, "Id") == r.i("orderaddressid", -1) && num(a, "CusCode") == num(c, "CusCode"));
			if (addr == null) return fail("请选择收货地址");
			double total = amt(cart, "TotalAmount"), amount = amt(cart, "OrderAmount");
			double useBalance = round2(r.d("usebalance")), useAcct = round2(r.d("useacctbal"));
			int acctCode = r.i("useacctcode", 0);
			JsonObject acct = null;
			if (acctCode != 0) {
				acct = first(accounts, a -> num(a, "AcctCode") == acctCode && num(a, "CusCode") == num(c, "CusCode"));
				if (acct == null || num(acct, "Status") != 1) return fail("优惠券不可用");
				if (num(acct, "MinOrderAmt") > total) return fail("未达到优惠券使用金额");
				if (useAcct > amt(acct, "AcctBal")) return fail("优惠金额超过优惠券面额");
			} else if (useAcct > 0) {
				return fail("优惠券不可用");
			}
			if (useBalance < 0 || useBalance > amt(c, "AcctBal")) return fail("余额不足");
			if (useBalance + useAcct > amount + 0.001) return fail("抵扣金额超过订单金额");
			int code = 20000 + orders.size() + 1;
			JsonObject o = new JsonObject();
			o.addProperty("OrderCode", code);
			o.addProperty("CusCode", num(c, "CusCode"));
			o.addProperty("OrderDate", now());
			o.addProperty("CreateTime", now());
			o.addProperty("IsCancel", 0);
			o.addProperty("PayTypeCode", "");
			o.addProperty("AcctCode", acctCode);
			o.addProperty("UseBalance", useBalance);
			o.addProperty("PaidAmt", 0.0);
			double sum = round2(total + amt(cart, "FeeAmount"));
			o.addProperty("SumAmt", sum);
			o.addProperty("Postage", amt(cart, "FeeAmount"));
			o.addProperty("DisAmount", useAcct);
			o.addProperty("NetAmt", round2(sum - useAcct));
			o.addProperty("UnPayAmt", round2(sum - useAcct - useBalance));
			JsonObject snap = new JsonObject();
			snap.addProperty("Accepter", str(addr, "AccepterName"));
			snap.addProperty("AreaInfo", str(addr, "AreaInfo"));
			snap.addProperty("Address", str(addr, "Address"));
			snap.addProperty("Mobile", str(addr, "Mobile"));
			o.add("OrderAddress", snap);
			JsonArray lines = new JsonArray();
			for (JsonElement e : cart.getAsJsonArray("CartItems")) {
				JsonObject ci = e.getAsJsonObject();
				JsonObject i = itemById(num(ci, "ItemId"));
				JsonObject l = new JsonObject();
				l.addProperty("OrderSubId", id());
				l.addProperty("ItemId", num(ci, "ItemId"));
				l.addProperty("SkuId", num(ci, "SkuId"));
				l.addProperty("SpuId", num(i, "SpuId"));
				l.addProperty("ClassId", num(i, "ClassId"));
				l.addProperty("Title", str(ci, "Title"));
				l.addProperty("SkuSpec", str(ci, "SkuSpec"));
				l.addProperty("Qty", num(ci, "Qty"));
				l.addProperty("Price", amt(ci, "SalePrice"));
				l.addProperty("PicUrl", str(ci, "PicUrl"));
				lines.add(l);
			}
			o.add("OrderSubList", lines);
			o.add("OrderOpt", new JsonArray());
			opt(o, "订单已提交");
			carts.removeAll(cartOf(c));
			if (acct != null) acct.addProperty("Status", 3);
			if (useBalance > 0) {
				c.addProperty("AcctBal", round2(amt(c, "AcctBal") - useBalance));
				balanceLog(c, useBalance, 1, String.valueOf(code), "订单" + code + "使用余额");
			}
			if (amt(o, "UnPayAmt") > 0) {
				o.addProperty("PayConCode", 3);
				status(o, 1, "待付款");
			} else {
				o.addProperty("PayConCode", 6);
				status(o, 2, "已付款");
			}
			orders.add(o);
			JsonObject reply = ok(new com.google.gson.JsonPrimitive(String.valueOf(code)));
			reply.addProperty("msg", "下单成功");
			return reply;
		});
		cusRoute("shopping/SetActionAddress", (r, c) -> {
			JsonObject a = first(addresses, x -> num(x, "Id") == r.i("addressid", -1) && num(x, "CusCode") == num(c, "CusCode"));
			if (a == null) return fail("地址不存在");
			c.addProperty("CheckoutAddress", num(a, "Id"));
			return ok("");
		});
		route("OrderPayment/PayRequest", r -> {
			JsonObject c = customer(r);
			JsonObject o = c == null ? null : order(c, r.i("OrderCode", -1));
			String type = r.p("payTypeCode");
			if (o == null || num(o, "IsCancel") == 1 || amt(o, "UnPayAmt") <= 0) return fail("订单不能支付");
			String code = String.valueOf(num(o, "OrderCode"));
			String fee = String.format("%.2f", amt(o, "UnPayAmt"));
			JsonObject reply = ok((JsonElement) null);
			if ("ALIPAYAPP".equalsIgnoreCase(type)) {
				String info = "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + code
						+ "\"&subject=\"订单" + code + "\"&body=\"商城订单\"&total_fee=\"" + fee
						+ "\"&notify_url=\"http://api.shop.example/api/OrderPayment/AliPayNotify\"&service=\"mobile.securitypay.pay\"";
				// Alipay's order strings carry an RSA signature made with the merchant's private
				// key, Base64-encoded and URL-encoded. Here sign is the MD5 hex digest of the
				// string, even though sign_type says RSA, so Alipay itself would not accept it.
				reply.addProperty("other", info + "&sign=\"" + md5(info) + "\"&sign_type=\"RSA\"");
			} else if ("WEIXINAPP".equalsIgnoreCase(type)) {
				JsonObject p = new JsonObject();
				p.addProperty("appid", "YOUR_WECHAT_APP_ID");
				p.addProperty("partnerid", "1900000000");
				p.addProperty("prepayid", "wx" + code + Long.toHexString(System.nanoTime()));
				p.addProperty("package", "Sign=WXPay");
				p.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
				p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				// WeChat Pay signs the app parameters over their key=value pairs, sorted by key,
				// with the merchant key appended, as an upper-case MD5. Here sign is the
				// lower-case MD5 of the JSON text built so far. The prepayid above is also made up
				// locally instead of coming from a WeChat unified order.
				p.addProperty("sign", md5(p.toString()));
				p.addProperty("out_trade_no", code);
				reply.addProperty("other", p.toString());
			} else {
				return fail("不支持的支付方式");
			}
			o.addProperty("PayTypeCode", type.toUpperCase());
			return reply;
		});
		route("OrderPayment/AliPayReturn", r -> {
			String q = r.p("q") == null ? "" : r.p("q");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("out_trade_no=\"?(\\d+)").matcher(q);
			if (m.find() && q.contains("success=\"true\"")) markPaid(orderByCode(m.group(1)));
			return ok("");
		});
		route("OrderPayment/WeiXinReturn", r -> {
			if (r.p("q") != null && !r.p("q").isEmpty()) markPaid(orderByCode(r.p("q")));
			return ok("");
		});
		cusRoute("order/orderlist", (r, c) -> {
			int st = r.i("status", 0);
			List<JsonObject> rows = where(orders, o -> num(o, "CusCode") == num(c, "CusCode") && (st == 0
					|| (st == 1 && num(o, "Status") == 1 && num(o, "IsCancel") == 0)
					|| (st == 2 && num(o, "Status") >= 2 && num(o, "IsCancel") == 0)));
			List<JsonObject> out = new ArrayList<>();
			for (int k = rows.size() - 1; k >= 0; k--) {
				JsonObject o = rows.get(k);
				JsonObject v = new JsonObject();
				v.addProperty("OrderCode", String.valueOf(num(o, "OrderCode")));
				v.add("StatusMsg", o.get("StatusMsg"));
				v.add("PayConCode", o.get("PayConCode"));
				v.add("OrderDate", o.get("OrderDate"));
				v.add("NetAmt", o.get("NetAmt"));
				JsonArray lines = new JsonArray();
				for (JsonObject l : list(o.getAsJsonArray("OrderSubList"))) {
					JsonObject x = new JsonObject();
					for (String key : new String[] { "PicUrl", "Title", "Qty", "Price" }) x.add(key, l.get(key));
					lines.add(x);
				}
				v.add("OrderSubList", lines);
				v.add("PayTypeCode", o.get("PayTypeCode"));
				v.addProperty("Postage", (int) amt(o, "Postage"));
				v.add("Status", o.get("Status"));
				out.add(v);
			}
			return paged(out, r.i("page", 1), r.i("pagesize", 10));
		});
		cusRoute("order/detail", (r, c) -> {
			JsonObject o = order(c, r.i("ordercode", -1));
			if (o == null) return fail("订单不存在");
			JsonObject d = new JsonObject();
			JsonObject head = new JsonObject();
			for (String k : new String[] { "PayConCode", "UnPayAmt", "OrderDate", "CreateTime", "StatusMsg", "SumAmt", "Postage", "DisAmount", "NetAmt" })
				head.add(k, o.get(k));
			head.addProperty("OrderCode", String.valueOf(num(o, "OrderCode")));
			d.add("Orders", head);
			JsonObject pay = new JsonObject();
			pay.add("PayTypeCode", o.get("PayTypeCode"));
			d.add("PayApp", pay);
			JsonObject st = new JsonObject();
			st.add("IsCancel", o.get("IsCancel"));
			d.add("OrderStatus", st);
			d.add("OrderAddress", o.get("OrderAddress"));
			d.add("OrderSubList", o.get("OrderSubList"));
			d.add("OrderOpt", o.get("OrderOpt"));
			return ok(d);
		});
		cusRoute("order/cancelorder", (r, c) -> {
			JsonObject o = order(c, r.i("ordercode", -1));
			if (o == null) return fail("订单不存在");
			if (num(o, "IsCancel") == 1 || num(o, "Status") >= 3) return fail("订单不能取消");
			o.addProperty("IsCancel", 1);
			status(o, 5, "已取消");
			String cause = r.p("cancelcause");
			opt(o, "订单已取消" + (cause == null || cause.isEmpty() ? "" : "：" + cause));
			JsonObject acct = first(accounts, a -> num(a, "AcctCode") == num(o, "AcctCode"));
			if (acct != null) acct.addProperty("Status", 1);
			double back = round2(amt(o, "UseBalance") + amt(o, "PaidAmt"));
			if (back > 0) {
				c.addProperty("AcctBal", round2(amt(c, "AcctBal") + back));
				balanceLog(c, back, 2, String.valueOf(num(o, "OrderCode")), "订单" + num(o, "OrderCode") + "取消退款");
			}
			o.addProperty("UnPayAmt", amt(o, "NetAmt"));
			return ok("取消成功");
		});
	}

	static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- addresses

	private JsonObject area(int id) {
		return first(list(seed.getAsJsonArray("areas")), a -> num(a, "Id") == id);
	}

	private List<JsonObject> addressesOf(JsonObject c) {
		return where(addresses, a -> num(a, "CusCode") == num(c, "CusCode"));
	}

	private void addressRoutes() {
		route("AreaInfo/GetAreaInfo", r -> {
			int level = r.i("level", 1), pid = r.i("pid", 0);
			List<JsonObject> rows = where(list(seed.getAsJsonArray("areas")), a -> num(a, "AreaLevel") == level && num(a, "Pid") == pid);
			rows.sort(Comparator.comparingInt(a -> num(a, "Sort")));
			return paged(rows, 1, 0);
		});
		route("areainfo/getmodel", r -> {
			JsonObject a = area(r.i("id", -1));
			return a == null ? fail("地区不存在") : ok(a.deepCopy());
		});
		cusRoute("CusAddress/LIST", (r, c) -> paged(addressesOf(c), 1, 0));
		cusRoute("CusAddress/OrderAddressDefault", (r, c) -> {
			JsonObject a = first(addressesOf(c), x -> num(x, "IsDefault") == 1);
			if (a == null) return ok((JsonElement) null);
			JsonObject out = a.deepCopy();
			out.remove("IdCard");
			return ok(out);
		});
		cusRoute("CusAddress/SetDefaultAddress", (r, c) -> {
			JsonObject a = first(addressesOf(c), x -> num(x, "Id") == r.i("id", -1));
			if (a == null) return fail("地址不存在");
			for (JsonObject x : addressesOf(c)) x.addProperty("IsDefault", x == a ? 1 : 0);
			return ok("设置成功");
		});
		cusRoute("CusAddress/SaveAddress", (r, c) -> {
			String mobile = r.p("mobile");
			if (r.p("cusname") == null || r.p("cusname").isEmpty() || r.p("address") == null || r.p("address").isEmpty())
				return fail("请填写完整的收货信息");
			if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
			JsonObject a;
			if (r.p("addressid") != null) {
				a = first(addressesOf(c), x -> num(x, "Id") == r.i("addressid", -1));
				if (a == null) return fail("地址不存在");
				int def = r.i("IsDefault", num(a, "IsDefault"));
				if (def == 1) for (JsonObject x : addressesOf(c)) x.addProperty("IsDefault", 0);
				a.addProperty("IsDefault", def);
			} else {
				a = new JsonObject();
				a.addProperty("Id", id());
				a.addProperty("CusCode", num(c, "CusCode"));
				a.addProperty("Phone", r.p("phone") == null ? "" : r.p("phone"));
				a.addProperty("CountryCode", "CN");
				a.addProperty("PostCode", 0);
				a.addProperty("CreateTime", now());
				a.addProperty("IsSelect", "");
				a.addProperty("IsDefault", addressesOf(c).isEmpty() ? 1 : 0);
				addresses.add(a);
			}
			a.addProperty("AccepterName", r.p("cusname"));
			a.addProperty("Mobile", mobile);
			a.addProperty("Address", r.p("address"));
			a.addProperty("AreaInfo", r.p("areainfo") == null ? "" : r.p("areainfo"));
			a.addProperty("ProvinceCode", r.p("provincecode") == null ? "" : r.p("provincecode"));
			a.addProperty("CityCode", r.p("citycode") == null ? "" : r.p("citycode"));
			a.addProperty("DistrictCode", r.p("districtcode") == null ? "" : r.p("districtcode"));
			a.addProperty("IdCard", r.p("IdCard") == null ? "" : r.p("IdCard"));
			return ok("保存成功");
		});
		cusRoute("CusAddress/DelAdress", (r, c) -> {
			JsonObject a = first(addressesOf(c), x -> num(x, "Id") == r.i("addressid", -1));
			if (a == null) return fail("地址不存在");
			addresses.remove(a);
			List<JsonObject> rest = addressesOf(c);
			if (num(a, "IsDefault") == 1 && !rest.isEmpty()) rest.get(0).addProperty("IsDefault", 1);
			return ok("删除成功");
		});
	}

	// ---------------------------------------------------------------- reviews

	private JsonObject reviewOut(JsonObject v) {
		JsonObject o = v.deepCopy();
		o.remove("OrderSubId");
		o.add("taglist", new JsonArray());
		o.add("piclist", new JsonArray());
		return o;
	}

	private void reviewRoutes() {
		cusRoute("review/GetCanReviewList", (r, c) -> {
			int orderCode = r.i("ordercode", 0);
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : orders) {
				if (num(o, "CusCode") != num(c, "CusCode") || num(o, "IsCancel") == 1 || num(o, "Status") < 2) continue;
				if (orderCode != 0 && num(o, "OrderCode") != orderCode) continue;
				for (JsonObject l : list(o.getAsJsonArray("OrderSubList"))) {
					if (first(reviews, v -> num(v, "OrderSubId") == num(l, "OrderSubId")) != null) continue;
					JsonObject x = new JsonObject();
					x.add("Title", l.get("Title"));
					x.add("SpuId", l.get("SpuId"));
					x.add("ClassId", l.get("ClassId"));
					x.add("PicUrl", l.get("PicUrl"));
					x.add("OrderSubId", l.get("OrderSubId"));
					x.add("OrderCode", o.get("OrderCode"));
					x.addProperty("CusCode", String.valueOf(num(c, "CusCode")));
					x.add("SkuId", l.get("SkuId"));
					x.add("ItemId", l.get("ItemId"));
					x.add("Qty", l.get("Qty"));
					x.add("Price", l.get("Price"));
					x.add("RealPrice", l.get("Price"));
					x.addProperty("ToalAmt", (int) Math.round(amt(l, "Price") * num(l, "Qty")));
					x.addProperty("PlanSendDate", str(o, "OrderDate"));
					x.addProperty("IsCanReview", 1);
					x.add("CreateTime", o.get("CreateTime"));
					out.add(x);
				}
			}
			return paged(out, r.i("page", 1), r.i("pagesize", 100));
		});
		cusRoute("review/GetUserReviewList", (r, c) -> {
			List<JsonObject> out = new ArrayList<>();
			List<JsonObject> mine = where(reviews, v -> str(v, "CusCode").equals(String.valueOf(num(c, "CusCode"))));
			for (int k = mine.size() - 1; k >= 0; k--) {
				JsonObject v = mine.get(k), i = itemById(num(v, "ItemId"));
				JsonObject x = new JsonObject();
				x.add("Id", v.get("Id"));
				for (String key : new String[] { "ItemId", "SpuId", "ClassId", "Cid", "Title", "SubTitle", "PicUrl", "IsSale", "Price" })
					x.add(key, i.get(key));
				for (JsonObject o : orders)
					for (JsonObject l : list(o.getAsJsonArray("OrderSubList"))) if (num(l, "OrderSubId") == num(v, "OrderSubId")) x.add("Qty", l.get("Qty"));
				out.add(x);
			}
			return paged(out, r.i("page", 1), r.i("pagesize", 100));
		});
		cusRoute("review/GetDetail", (r, c) -> {
			JsonObject v = first(reviews, x -> num(x, "Id") == r.i("reviewid", -1)
					&& str(x, "CusCode").equals(String.valueOf(num(c, "CusCode"))));
			if (v == null) return fail("评论不存在");
			JsonObject o = v.deepCopy();
			o.remove("OrderSubId");
			o.add("Piclist", new JsonArray());
			o.add("Taglist", new JsonArray());
			return ok(o);
		});
		cusRoute("Review/SubmitReview", (r, c) -> {
			int sub = r.i("orderSubId", -1), star = r.i("star", 0);
			String info = r.p("info") == null ? "" : r.p("info");
			JsonObject line = null;
			for (JsonObject o : orders)
				if (num(o, "CusCode") == num(c, "CusCode") && num(o, "IsCancel") == 0 && num(o, "Status") >= 2)
					for (JsonObject l : list(o.getAsJsonArray("OrderSubList"))) if (num(l, "OrderSubId") == sub) line = l;
			if (line == null) return fail("没有可评论的商品");
			if (first(reviews, v -> num(v, "OrderSubId") == sub) != null) return fail("已经评论过了");
			if (star < 1 || star > 5) return fail("请给商品评分");
			if (info.length() < 10 || info.length() > 500) return fail("评论内容须为10到500个字");
			JsonObject v = newReview(line, str(c, "CusName"), String.valueOf(num(c, "CusCode")), star, info, sub);
			if (r.p("title") != null) v.addProperty("Title", r.p("title"));
			if (r.p("ip") != null) v.addProperty("Ip", r.p("ip"));
			return ok("评论成功");
		});
	}

	/** Keeps a new review of an item (or order line: Title, ItemId, SpuId), not yet answered. */
	private JsonObject newReview(JsonObject item, String userName, String cusCode, int star, String info, int orderSubId) {
		JsonObject v = new JsonObject();
		v.addProperty("Id", id());
		v.addProperty("Title", str(item, "Title"));
		v.addProperty("Info", info);
		v.addProperty("Ip", "");
		v.addProperty("Province", "");
		v.addProperty("UserName", userName);
		v.addProperty("ItemId", num(item, "ItemId"));
		v.addProperty("SpuId", num(item, "SpuId"));
		v.addProperty("CusCode", cusCode);
		v.addProperty("IsCheck", 1);
		v.addProperty("CreateTime", now());
		v.addProperty("Star", star);
		v.addProperty("Tags", "");
		v.addProperty("ReplyTime", "");
		v.addProperty("ReplyContent", "");
		v.addProperty("OrderSubId", orderSubId);
		reviews.add(v);
		return v;
	}

	/** Answers a review as the shop, as the shop's staff would. */
	public synchronized void reply(int reviewId, String text) {
		JsonObject v = first(reviews, x -> num(x, "Id") == reviewId);
		v.addProperty("ReplyContent", text);
		v.addProperty("ReplyTime", now());
	}

	// ---------------------------------------------------------------- wallet

	private JsonObject account(JsonObject a) {
		if (num(a, "Status") == 1 && str(a, "EndTime").compareTo(now()) < 0) a.addProperty("Status", 2);
		return a;
	}

	private void walletRoutes() {
		route("Account/GetList", r -> {
			JsonObject c = customer(r);
			if (c == null) return fail("请先登录");
			int st = r.i("status", 0);
			List<JsonObject> rows = new ArrayList<>();
			List<JsonObject> mine = where(accounts, a -> num(a, "CusCode") == num(c, "CusCode"));
			for (int k = mine.size() - 1; k >= 0; k--) {
				JsonObject a = account(mine.get(k));
				if (st == 0 || (st == 1 && num(a, "Status") == 1) || (st == 2 && num(a, "Status") >= 2)) rows.add(a);
			}
			return paged(rows, r.i("pageindex", 1), r.i("pagesize", 0));
		});
		cusRoute("Account/Count", (r, c) -> {
			int n = where(accounts, a -> num(a, "CusCode") == num(c, "CusCode") && num(account(a), "Status") == 1).size();
			JsonObject o = ok((JsonElement) null);
			o.addProperty("other", String.valueOf(n));
			return o;
		});
		cusRoute("Coupon/Active", (r, c) -> {
			String code = r.p("code") == null ? "" : r.p("code").trim();
			JsonObject issued = first(list(seed.getAsJsonArray("couponCodes")), x -> str(x, "Code").equalsIgnoreCase(code));
			if (issued == null) return fail("兑换码不存在");
			if (num(issued, "Used") == 1) return fail("兑换码已被使用");
			issued.addProperty("Used", 1);
			JsonObject a = new JsonObject();
			a.addProperty("AcctCode", id());
			a.addProperty("CusCode", num(c, "CusCode"));
			a.addProperty("AcctBal", amt(issued, "LqAmt"));
			a.addProperty("Status", 1);
			a.addProperty("AcctType", 2);
			a.addProperty("StartTime", now());
			a.addProperty("EndTime", days(num(issued, "Days")));
			a.addProperty("UserBal", 0);
			a.addProperty("Id", num(a, "AcctCode"));
			a.addProperty("PayTypeCode", str(issued, "PayTypeCode"));
			a.addProperty("PayTypeName", str(issued, "PayTypeName"));
			a.addProperty("PayConCode", 7);
			a.addProperty("CreateTime", now());
			for (String k : new String[] { "IsStop", "Sort", "RefundSort", "CanRtnAcct", "IsRtnOlaPay" }) a.addProperty(k, 0);
			a.addProperty("IsLq", 1);
			a.addProperty("LqType", 1);
			a.addProperty("MinOrderAmt", num(issued, "MinOrderAmt"));
			a.addProperty("LqAmt", amt(issued, "LqAmt"));
			a.addProperty("IsWhole", 1);
			a.addProperty("PayProductType", 0);
			accounts.add(a);
			return ok("兑换成功，获得" + str(issued, "PayTypeName"));
		});
		cusRoute("Balance/GetBalance", (r, c) -> {
			JsonObject o = new JsonObject();
			o.add("AcctBal", c.get("AcctBal"));
			o.add("LockBal", c.get("LockBal"));
			return ok(o);
		});
		cusRoute("Balance/GetBalanceLog", (r, c) -> {
			List<JsonObject> rows = new ArrayList<>();
			List<JsonObject> mine = where(balanceLogs, l -> num(l, "CusCode") == num(c, "CusCode"));
			for (int k = mine.size() - 1; k >= 0; k--) rows.add(mine.get(k));
			return paged(rows, r.i("pageindex", 1), r.i("pagesize", 10));
		});
		cusRoute("Balance/AcctApplication", (r, c) -> {
			int amount = r.i("VRefundAmount", 0);
			if (num(c, "MobileValid") != 1 || !codeMatches(str(c, "Mobile"), r.p("VerificationCode"))) return fail("验证码错误或已过期");
			if (first(cards, x -> num(x, "CusCode") == num(c, "CusCode")) == null) return fail("请先绑定银行卡");
			if (amount < 100) return fail("提现金额不能少于100元");
			if (amount > amt(c, "AcctBal")) return fail("余额不足");
			c.addProperty("AcctBal", round2(amt(c, "AcctBal") - amount));
			c.addProperty("LockBal", round2(amt(c, "LockBal") + amount));
			int app = id();
			balanceLog(c, amount, 4, String.valueOf(app), "提现申请");
			return ok("提现申请已提交");
		});
		cusRoute("MyBank/Get", (r, c) -> {
			JsonObject card = first(cards, x -> num(x, "CusCode") == num(c, "CusCode"));
			if (card == null) return ok((JsonElement) null);
			JsonObject o = card.deepCopy();
			JsonObject bank = first(list(seed.getAsJsonArray("banks")), b -> num(b, "Id") == num(card, "Bank"));
			o.addProperty("BankName", bank == null ? "" : str(bank, "BankName"));
			return ok(o);
		});
		route("MyBank/GetBankList", r -> {
			List<JsonObject> rows = where(list(seed.getAsJsonArray("banks")), b -> num(b, "IsStop") == 0);
			rows.sort(Comparator.comparingInt(b -> num(b, "Sort")));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject b : rows) {
				JsonObject o = b.deepCopy();
				o.addProperty("CreateTime", "2026-01-01T00:00:00");
				out.add(o);
			}
			return paged(out, 1, 0);
		});
		cusRoute("MyBank/EditMyBank", (r, c) -> {
			String num = r.p("BankNum") == null ? "" : r.p("BankNum");
			int bank = r.i("Bank", -1);
			if (first(list(seed.getAsJsonArray("banks")), b -> num(b, "Id") == bank && num(b, "IsStop") == 0) == null) return fail("请选择银行");
			if (!num.matches("\\d{16}|\\d{19}")) return fail("银行卡号须为16或19位数字");
			if (r.p("Name") == null || r.p("Name").isEmpty()) return fail("请填写持卡人姓名");
			JsonObject card = first(cards, x -> num(x, "CusCode") == num(c, "CusCode"));
			if (card == null) {
				card = new JsonObject();
				card.addProperty("Id", id());
				card.addProperty("CusCode", num(c, "CusCode"));
				cards.add(card);
			}
			card.addProperty("Bank", bank);
			card.addProperty("Province", r.i("Province", 0));
			card.addProperty("City", r.i("City", 0));
			card.addProperty("BankNum", num);
			card.addProperty("Name", r.p("Name"));
			card.addProperty("BankExt", r.p("ExtBank") == null ? "" : r.p("ExtBank"));
			card.addProperty("CreateTime", now());
			return ok("保存成功");
		});
		route("ExChangePoints/GetList", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : list(seed.getAsJsonArray("exchange"))) {
				JsonObject o = e.deepCopy();
				o.addProperty("CreateTime", "2026-01-01T00:00:00");
				out.add(o);
			}
			return paged(out, 1, 0);
		});
	}

	/** Credits a customer's balance, as the shop's staff would. */
	public synchronized void credit(int cusCode, double amount) {
		JsonObject c = first(customers, x -> num(x, "CusCode") == cusCode);
		c.addProperty("AcctBal", round2(amt(c, "AcctBal") + amount));
		balanceLog(c, amount, 2, "", "余额充值");
	}

	// ---------------------------------------------------------------- settings and help

	private void helpRoutes() {
		route("FeedBack/PostFeedBack", r -> {
			String info = r.p("Info") == null ? "" : r.p("Info").trim();
			if (info.isEmpty()) return fail("请填写反馈内容");
			JsonObject f = new JsonObject();
			for (String k : new String[] { "cuscode", "Info", "Mobile", "PlatForm", "Version" }) f.addProperty(k, r.p(k) == null ? "" : r.p(k));
			f.addProperty("CreateTime", now());
			feedback.add(f);
			return ok("提交成功");
		});
		route("help/list", r -> {
			List<JsonObject> rows = where(list(seed.getAsJsonArray("help")), h -> h.has("List"));
			return ok(array(rows));
		});
		route("Help/GetHelp", r -> {
			JsonObject h = first(list(seed.getAsJsonArray("help")), x -> num(x, "Id") == r.i("id", -1));
			return h == null ? fail("文章不存在") : ok(h.deepCopy());
		});
	}

	// ---------------------------------------------------------------- pages, images, downloads

	private String page(String path, String query) {
		String title = "商城";
		String body = "<p>" + path + "</p>";
		if (path.startsWith("/app/recommend")) {
			title = "推荐有奖";
			String code = query == null ? "" : query.replaceAll(".*cuscode=([^&]*).*", "$1");
			body = "<p>邀请好友注册，双方各得优惠券。</p><p>您的邀请码：" + code + "</p>"
					+ "<a href=\"javascript:phone.startWebActivity('http://m.shop.example/app/invite?cuscode=" + code
					+ "')\">立即邀请</a>";
		} else if (path.matches("/p-\\d+\\.html")) {
			JsonObject i = itemById(Integer.parseInt(path.replaceAll("\\D", "")));
			title = i == null ? "商品" : str(i, "Title");
			body = i == null ? "<p>商品不存在</p>" : "<p>¥" + amt(i, "SalePrice") + "</p>";
		} else {
			JsonObject ad = first(ads, a -> str(a, "Url").endsWith(path));
			if (ad != null) title = str(ad, "Title");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}

	/** A download for the version's AppUrl: a zip archive that is not a signed package of this app. */
	private byte[] apk() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
				zip.setLevel(Deflater.NO_COMPRESSION);
				zip.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
				byte[] line = ("stand-in download of version " + str(version, "Version") + "\n").getBytes(StandardCharsets.UTF_8);
				for (int k = 0; k < 1000; k++) zip.write(line);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 4x4 grey PNG, served for every image path. */
	static final byte[] PLACEHOLDER = placeholder();

	private static byte[] placeholder() {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 4; y++) {
				raw.write(0);
				for (int x = 0; x < 4; x++) raw.write(new byte[] { (byte) 0xcc, (byte) 0xcc, (byte) 0xcc });
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0 });
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			byte[] buf = new byte[256];
			int n = d.deflate(buf);
			chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
