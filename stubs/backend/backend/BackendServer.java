/*
 * A stand-in for the "msght" freight backend that the app calls, for tests and local runs.
 * JDK only: HTTP on 127.0.0.1:8082 and HTTPS on 127.0.0.1:8083 (a self-signed certificate made at
 * start with keytool), data in memory seeded from a small properties file
 * (stubs/backend/seed.properties, or the system property backend.seed).
 * Run: java stubs/backend/backend/BackendServer.java   (from the project directory)
 * Tests: BackendServer server = BackendServer.start(); ... server.reset(); ... server.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
	public static final int HTTP_PORT = 8082;
	public static final int HTTPS_PORT = 8083;
	public static final String DEFAULT_SEED = "stubs/backend/seed.properties";
	/** The loopback address to listen on: the app's calf.host setting, 127.0.0.1 by default. */
	public static final String ADDRESS = System.getProperty("calf.host", "127.0.0.1");
	static final String APK_PATH = "/download/FaHuoQuZheng.apk";
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/** The photo slots of a car; accy_left (the car-info form's side photo) is stored as accy_side. */
	static final String[] CAR_ACCY = { "driver", "license", "id", "front", "side", "back", "business", "trading" };
	static final String[] CAR_FIELDS = { "car_id", "org_id", "user_id", "car_no", "car_style", "car_long", "car_height",
			"car_load", "car_load_unit", "car_volume", "car_brand", "owner_name", "owner_tel", "license", "driver_id",
			"driver_name", "driver_tel", "com_name", "status", "busi_type", "create_datetime", "update_datetime" };
	static final String[] DRIVER_FIELDS = { "driver_id", "org_id", "driver_name", "driver_tel", "driver_account", "isowner",
			"driver_license", "create_datetime" };
	static final String[] GOODS_FIELDS = { "goods_name", "from_address", "to_address", "load", "load_unit", "expend", "income",
			"remark" };
	static final int GOODS_PAGE = 10;

	/** The newest app version the update check reports; the app updates only when this exceeds its versionCode. */
	public volatile int version = 1;

	private final Path seedFile;
	private final Map<String, Map<String, String>> orgs = new LinkedHashMap<>(), users = new LinkedHashMap<>(),
			drivers = new LinkedHashMap<>(), cars = new LinkedHashMap<>(), goods = new LinkedHashMap<>();
	private int seedVersion = 1;
	private String lastStamp = "";
	private int uploads;
	private Path filesDir;
	private byte[] apk;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;

	private BackendServer(String seedFile) {
		this.seedFile = Path.of(seedFile);
	}

	public static BackendServer start() {
		return start(System.getProperty("backend.seed", DEFAULT_SEED));
	}

	public static BackendServer start(String seedFile) {
		BackendServer s = new BackendServer(seedFile);
		try {
			s.filesDir = Files.createTempDirectory("msght-files");
			s.apk = makeApk();
			s.reset();
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "msght-stand-in");
				t.setDaemon(true);
				return t;
			});
			s.http = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 50);
			s.https = HttpsServer.create(new InetSocketAddress(ADDRESS, HTTPS_PORT), 50);
			s.https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
			for (HttpServer srv : new HttpServer[] { s.http, s.https }) {
				srv.createContext("/", s::handle);
				srv.setExecutor(s.pool);
				srv.start();
			}
			return s;
		} catch (IOException e) {
			s.stop();
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (pool != null)
			pool.shutdownNow();
		deleteTree(filesDir);
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("msght stand-in: http://" + ADDRESS + ":" + HTTP_PORT + "  https://" + ADDRESS + ":" + HTTPS_PORT
				+ "  (seed " + s.seedFile + ", update version " + s.version + "; Ctrl-C stops)");
		Thread.currentThread().join();
	}

	/** Drops all data and uploaded files and loads the seed again (version too). */
	public synchronized void reset() {
		try {
			Properties pr = new Properties();
			try (Reader r = Files.newBufferedReader(seedFile, UTF_8)) {
				pr.load(r);
			}
			for (Map<String, ?> t : List.of(orgs, users, drivers, cars, goods))
				t.clear();
			seedVersion = Integer.parseInt(pr.getProperty("version", "1").trim());
			version = seedVersion;
			for (String key : pr.stringPropertyNames().stream().sorted().collect(Collectors.toList())) {
				String[] k = key.split("\\.", 2);
				Map<String, Map<String, String>> table = table(k[0]);
				if (table == null || k.length < 2)
					continue;
				Map<String, String> rec = new LinkedHashMap<>();
				rec.put(idField(k[0]), k[1].trim());
				for (String f : pr.getProperty(key).split(";")) {
					int eq = f.indexOf('=');
					if (eq > 0)
						rec.put(f.substring(0, eq).trim(), f.substring(eq + 1).trim());
				}
				table.put(k[1].trim(), rec);
			}
			lastStamp = "";
			uploads = 0;
			deleteTree(filesDir);
			Files.createDirectories(filesDir);
			for (Map<String, Map<String, String>> t : List.of(cars, drivers))
				for (Map<String, String> rec : t.values())
					for (Map.Entry<String, String> e : rec.entrySet())
						if (e.getKey().startsWith("accy_") && e.getValue().startsWith("upload/"))
							writeSeedImage(e.getValue());
		} catch (IOException e) {
			throw new UncheckedIOException("cannot load seed " + seedFile.toAbsolutePath(), e);
		}
	}

	// ---- the few accessors tests use to check stored state ----

	public synchronized String userPassword(String userName) {
		Map<String, String> u = userByName(userName);
		return u == null ? null : u.get("password");
	}

	public synchronized int carCount() {
		return cars.size();
	}

	public synchronized int driverCount() {
		return drivers.size();
	}

	public synchronized int goodsCount(String carId) {
		return (int) goods.values().stream().filter(g -> g.get("car_id").equals(carId)).count();
	}

	/** A copy of a stored car record (fields as saved), or null. */
	public synchronized Map<String, String> car(String carId) {
		Map<String, String> c = cars.get(carId);
		return c == null ? null : new LinkedHashMap<>(c);
	}

	/** How many files were uploaded since the last reset. */
	public synchronized int uploadCount() {
		return uploads;
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			if (path.equals("/download/android/fahuoquzheng/update/updateFileUrlList.jsp")
					|| path.equals("/download/android/app/update/updateFileUrlList.jsp")) {
				reply(ex, 200, versionInfo(ex));
				return;
			}
			if (path.equals(APK_PATH)) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
				return;
			}
			Req q = Req.read(ex);
			Map<String, Object> out = route(path, q);
			if (out != null) {
				reply(ex, 200, out);
				return;
			}
			if (path.startsWith("/msght/") && serveFile(ex, path.substring("/msght/".length())))
				return;
			reply(ex, 404, fail("9404", "接口不存在: " + path));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				reply(ex, 500, fail("9999", "服务器内部错误: " + t));
			} catch (IOException ignored) {
				// the client has gone
			}
		}
	}

	private synchronized Map<String, Object> route(String path, Req q) throws IOException {
		switch (path) {
		case "/msght/car/login":
			return login(q);
		case "/msght/system/accessoryUpload":
			return upload(q);
		case "/msght/deal/car/getCarList":
			return carList(q);
		case "/msght/deal/car/deleteCarInfo":
			return cars.remove(q.get("car_id")) == null ? fail("1004", "车辆不存在")
					: removeGoodsOf(q.get("car_id"));
		case "/msght/deal/car/getCarDetail":
			Map<String, String> car = cars.get(q.get("car_id"));
			return car == null ? fail("1004", "车辆不存在") : with(ok(), "data", carView(car));
		case "/msght/deal/car/saveCarInfo":
			return saveCar(q);
		case "/msght/deal/car/getDrivers":
			return with(ok(), "data", drivers.values().stream().filter(d -> d.get("org_id").equals(orgOf(q)))
					.map(this::driverView).collect(Collectors.toList()));
		case "/msght/deal/car/saveDriverInfo":
			return saveDriver(q);
		case "/msght/deal/car/getGoodsNoteList":
			return goodsList(q);
		case "/msght/deal/car/saveGoodsInfo":
			return saveGoods(q);
		case "/msght/deal/car/deleteGoodsNoteInfo":
			return goods.remove(q.get("order_id")) == null ? fail("1004", "货物记录不存在") : ok();
		case "/msght/deal/car/getGoodsInfo":
			return census(q);
		case "/msght/deal/car/checkCarPassword":
		case "/msght/deal/car/reSetCarPwd":
			return password(q, path.endsWith("reSetCarPwd"));
		default:
			return null;
		}
	}

	// ---- endpoints ----

	private Map<String, Object> versionInfo(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null || host.isBlank() ? "127.0.0.1" : host.replaceAll(":\\d+$", "");
		Map<String, Object> file = obj("fileUrl", host + ":" + HTTP_PORT + APK_PATH);
		Map<String, Object> out = ok();
		out.put("version", String.valueOf(version));
		out.put("downloadFileList", List.of(obj("fileUrlList", List.of(file))));
		return out;
	}

	private Map<String, Object> login(Req q) {
		String name = q.get("j_username");
		Map<String, String> u = userByName(name);
		if (u == null || !hmacHex("yuhnmj", hmacHex(name, u.get("password"))).equalsIgnoreCase(q.get("j_password")))
			return fail("1002", "用户名或密码错误");
		Map<String, Object> out = obj("statusCode", "0000", "msg", "登录成功");
		for (Map.Entry<String, String> e : u.entrySet())
			if (!e.getKey().equals("password"))
				out.put(e.getKey(), e.getValue());
		Map<String, String> org = orgs.get(u.get("org_id"));
		if (org != null)
			out.putIfAbsent("org_name", org.getOrDefault("org_name", ""));
		return out;
	}

	private Map<String, Object> upload(Req q) throws IOException {
		if (q.file == null)
			return with(fail("1001", "未收到上传文件"), "_order_id", q.get("_order_id"));
		String ext = "jpg";
		int dot = q.fileName.lastIndexOf('.');
		if (dot >= 0 && q.fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}"))
			ext = q.fileName.substring(dot + 1).toLowerCase();
		String rel = "upload/" + LocalDateTime.now().format(STAMP).substring(0, 8) + "/"
				+ UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "." + ext;
		Path p = filesDir.resolve(rel);
		Files.createDirectories(p.getParent());
		Files.write(p, q.file);
		uploads++;
		Map<String, Object> out = ok();
		out.put("_order_id", q.get("_order_id"));
		out.put("data", List.of(rel));
		return out;
	}

	private Map<String, Object> carList(Req q) {
		String org = orgOf(q), carNo = q.get("car_no"), driver = q.get("driver_name"), com = q.get("com_name");
		String goodsName = q.get("goods_name"), style = q.get("car_style"), len = q.get("car_long");
		String day = q.get("create_datetime").length() >= 8 ? q.get("create_datetime").substring(0, 8) : "";
		List<Map<String, String>> found = cars.values().stream()
				.filter(c -> c.getOrDefault("org_id", "").equals(org))
				.filter(c -> c.getOrDefault("car_no", "").contains(carNo))
				.filter(c -> driverName(c).contains(driver))
				.filter(c -> c.getOrDefault("com_name", "").contains(com))
				.filter(c -> c.getOrDefault("car_style", "").contains(style))
				.filter(c -> len.isEmpty() || sameNumber(c.getOrDefault("car_long", ""), len))
				.filter(c -> c.getOrDefault("create_datetime", "").startsWith(day))
				.filter(c -> goodsName.isEmpty() || goods.values().stream().anyMatch(
						g -> g.get("car_id").equals(c.get("car_id")) && g.getOrDefault("goods_name", "").contains(goodsName)))
				.sorted(newestFirst("create_datetime", "car_id")).collect(Collectors.toList());
		int per = Math.max(1, intOr(q.get("numPerPage"), 10)), page = Math.max(1, intOr(q.get("pageNum"), 1));
		List<Object> data = found.stream().skip((long) (page - 1) * per).limit(per).map(this::carView)
				.collect(Collectors.toList());
		Map<String, Object> out = ok();
		out.put("totalCount", found.size());
		out.put("pageCount", (found.size() + per - 1) / per);
		out.put("pageNum", page);
		out.put("numPerPage", per);
		out.put("data", data);
		return out;
	}

	private Map<String, Object> saveCar(Req q) {
		// The car-info form (AddCarInfoActivity, 8083) sends car_no and accy_left; the evidence form
		// (AddCarEvidenceActivity, 8082) sends com_name, driver_tel, the 8 accy_ slots and busi_type.
		boolean infoForm = q.has("car_no") || q.has("accy_left");
		if (infoForm && q.get("car_no").isEmpty())
			return fail("1001", "车牌号不能为空");
		Map<String, String> car;
		String now = nextStamp();
		if (!q.get("car_id").isEmpty()) {
			car = cars.get(q.get("car_id"));
			if (car == null)
				return fail("1004", "车辆不存在");
		} else {
			String id = nextId(cars);
			car = new LinkedHashMap<>();
			car.put("car_id", id);
			car.put("org_id", orgOf(q));
			car.put("user_id", q.get("user_id"));
			car.put("status", infoForm ? "3" : "0");
			car.put("create_datetime", now);
			cars.put(id, car);
		}
		for (String f : CAR_FIELDS)
			if (q.has(f) && !f.matches("car_id|org_id|user_id|status|driver_name|create_datetime|update_datetime"))
				car.put(f, q.get(f));
		for (String x : CAR_ACCY)
			if (q.has("accy_" + x))
				car.put("accy_" + x, q.get("accy_" + x));
		if (q.has("accy_left"))
			car.put("accy_side", q.get("accy_left"));
		car.put("update_datetime", now);
		return with(ok(), "car_id", car.get("car_id"));
	}

	private Map<String, Object> saveDriver(Req q) {
		if (q.get("driver_name").isEmpty())
			return fail("1001", "司机姓名不能为空");
		Map<String, String> d;
		if (!q.get("driver_id").isEmpty()) {
			d = drivers.get(q.get("driver_id"));
			if (d == null)
				return fail("1004", "司机不存在");
		} else {
			String id = nextId(drivers);
			d = new LinkedHashMap<>();
			d.put("driver_id", id);
			d.put("org_id", orgOf(q));
			d.put("create_datetime", nextStamp());
			drivers.put(id, d);
		}
		for (String f : new String[] { "driver_name", "driver_tel", "driver_account", "driver_license", "accy_license",
				"accy_trading" })
			if (q.has(f))
				d.put(f, q.get(f));
		if (q.has("isOwner"))
			d.put("isowner", q.get("isOwner"));
		return with(ok(), "driver_id", d.get("driver_id"));
	}

	private Map<String, Object> goodsList(Req q) {
		String car = q.get("car_id"), before = q.get("before_dt");
		return with(ok(), "data", goods.values().stream().filter(g -> g.get("car_id").equals(car))
				.filter(g -> before.isEmpty() || g.getOrDefault("update_datetime", "").compareTo(before) < 0)
				.sorted(newestFirst("update_datetime", "order_id")).limit(GOODS_PAGE).map(this::goodsView)
				.collect(Collectors.toList()));
	}

	private Map<String, Object> saveGoods(Req q) {
		if (!cars.containsKey(q.get("car_id")))
			return fail("1004", "车辆不存在");
		Map<String, String> g;
		String now = nextStamp();
		if (!q.get("order_id").isEmpty()) {
			g = goods.get(q.get("order_id"));
			if (g == null)
				return fail("1004", "货物记录不存在");
		} else {
			String id = nextId(goods);
			g = new LinkedHashMap<>();
			g.put("order_id", id);
			g.put("create_datetime", now);
			goods.put(id, g);
		}
		g.put("car_id", q.get("car_id"));
		for (String f : GOODS_FIELDS) // the form sends only filled fields: an absent one was emptied
			g.put(f, q.get(f));
		g.put("update_datetime", now);
		Map<String, Object> out = ok();
		out.put("order_id", g.get("order_id"));
		out.put("update_datetime", now);
		out.put("car_id", g.get("car_id"));
		return out;
	}

	private Map<String, Object> census(Req q) {
		String org = orgOf(q), from = q.get("start_dt"), to = q.get("end_dt");
		BigDecimal income = BigDecimal.ZERO, expend = BigDecimal.ZERO;
		List<Object> list = new ArrayList<>();
		List<Map<String, String>> rows = goods.values().stream()
				.filter(g -> cars.containsKey(g.get("car_id")) && cars.get(g.get("car_id")).get("org_id").equals(org))
				.filter(g -> {
					String day = g.getOrDefault("create_datetime", "") + "00000000";
					day = day.substring(0, 8);
					return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
				}).sorted(newestFirst("create_datetime", "order_id")).collect(Collectors.toList());
		for (Map<String, String> g : rows) {
			BigDecimal in = number(g.get("income")), ex = number(g.get("expend"));
			income = income.add(in);
			expend = expend.add(ex);
			list.add(obj("order_id", g.get("order_id"), "car_id", g.get("car_id"), "car_no",
					cars.get(g.get("car_id")).getOrDefault("car_no", ""), "goods_name", g.getOrDefault("goods_name", ""),
					"income", plain(in), "expend", plain(ex), "create_datetime", g.getOrDefault("create_datetime", "")));
		}
		return with(ok(), "data", obj("total_income", plain(income), "total_expend", plain(expend), "total_profit",
				plain(income.subtract(expend)), "list", list));
	}

	private Map<String, Object> password(Req q, boolean change) {
		Map<String, String> u = users.get(q.get("user_id"));
		if (u == null)
			return fail("1004", "用户不存在");
		if (!u.getOrDefault("password", "").equals(q.get("old_pwd")))
			return fail("1002", "原密码错误");
		if (!change)
			return ok();
		if (q.get("new_pwd").isEmpty())
			return fail("1001", "新密码不能为空");
		u.put("password", q.get("new_pwd"));
		return with(ok(), "msg", "密码修改成功");
	}

	// ---- views of stored records ----

	private Map<String, Object> carView(Map<String, String> c) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : CAR_FIELDS)
			m.put(f, c.getOrDefault(f, ""));
		m.put("driver_name", driverName(c));
		Map<String, String> d = drivers.get(c.getOrDefault("driver_id", ""));
		if (c.getOrDefault("driver_tel", "").isEmpty() && d != null)
			m.put("driver_tel", d.getOrDefault("driver_tel", ""));
		for (String x : CAR_ACCY)
			accy(m, c, x, "accy_" + x);
		accy(m, c, "left", "accy_side");
		m.put("accy_car_license_url", m.get("accy_license_url"));
		m.put("accy_driver_license_url", m.get("accy_driver_url"));
		List<Map<String, String>> gs = goods.values().stream().filter(g -> g.get("car_id").equals(c.get("car_id")))
				.sorted(newestFirst("update_datetime", "order_id")).collect(Collectors.toList());
		m.put("goods_note_count", gs.size());
		m.put("order_id", gs.isEmpty() ? "" : gs.get(0).get("order_id"));
		return m;
	}

	private Map<String, Object> driverView(Map<String, String> d) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String f : DRIVER_FIELDS)
			m.put(f, d.getOrDefault(f, ""));
		accy(m, d, "license", "accy_license");
		accy(m, d, "trading", "accy_trading");
		return m;
	}

	private Map<String, Object> goodsView(Map<String, String> g) {
		Map<String, Object> m = obj("order_id", g.get("order_id"), "car_id", g.get("car_id"));
		for (String f : GOODS_FIELDS)
			m.put(f, g.getOrDefault(f, ""));
		m.put("create_datetime", g.getOrDefault("create_datetime", ""));
		m.put("update_datetime", g.getOrDefault("update_datetime", ""));
		return m;
	}

	/** accy_X is the key the upload returned (its stored path); accy_X_url is that path; status 1 = 未审核. */
	private static void accy(Map<String, Object> m, Map<String, String> rec, String x, String field) {
		String v = rec.getOrDefault(field, "");
		m.put("accy_" + x, v);
		m.put("accy_" + x + "_url", v);
		m.put("accy_" + x + "_status", v.isEmpty() ? "" : rec.getOrDefault(field + "_status", "1"));
	}

	private String driverName(Map<String, String> c) {
		Map<String, String> d = drivers.get(c.getOrDefault("driver_id", ""));
		return d != null ? d.getOrDefault("driver_name", "") : c.getOrDefault("driver_name", "");
	}

	// ---- data helpers ----

	private Map<String, Map<String, String>> table(String kind) {
		switch (kind) {
		case "org": return orgs;
		case "user": return users;
		case "driver": return drivers;
		case "car": return cars;
		case "goods": return goods;
		default: return null;
		}
	}

	private static String idField(String kind) {
		return kind.equals("goods") ? "order_id" : kind + "_id";
	}

	private Map<String, String> userByName(String name) {
		return users.values().stream().filter(u -> u.getOrDefault("user_name", "").equals(name)).findFirst().orElse(null);
	}

	/** The org a request acts for: its org_id, else its user's org. */
	private String orgOf(Req q) {
		if (!q.get("org_id").isEmpty())
			return q.get("org_id");
		Map<String, String> u = users.get(q.get("user_id"));
		return u == null ? "" : u.getOrDefault("org_id", "");
	}

	private Map<String, Object> removeGoodsOf(String carId) {
		goods.values().removeIf(g -> g.get("car_id").equals(carId));
		return ok();
	}

	private static String nextId(Map<String, Map<String, String>> table) {
		long max = 0;
		for (String k : table.keySet())
			max = Math.max(max, intOr(k, 0));
		return String.valueOf(max + 1);
	}

	/** Now as yyyyMMddHHmmss, always later than the previous one, so stamps are unique paging cursors. */
	private String nextStamp() {
		LocalDateTime t = LocalDateTime.now().withNano(0);
		if (!lastStamp.isEmpty() && t.format(STAMP).compareTo(lastStamp) <= 0)
			t = LocalDateTime.parse(lastStamp, STAMP).plusSeconds(1);
		return lastStamp = t.format(STAMP);
	}

	private static Comparator<Map<String, String>> newestFirst(String stampField, String idField) {
		Comparator<Map<String, String>> c = Comparator.comparing(r -> r.getOrDefault(stampField, ""));
		return c.thenComparingLong(r -> intOr(r.get(idField), 0)).reversed();
	}

	private static long intOr(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static int intOr(String s, int dflt) {
		return (int) intOr(s, (long) dflt);
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String plain(BigDecimal b) {
		return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
	}

	private static boolean sameNumber(String a, String b) {
		return a.trim().equals(b.trim()) || (!number(a).equals(BigDecimal.ZERO) && number(a).compareTo(number(b)) == 0);
	}

	static String hmacHex(String key, String msg) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(msg.getBytes(UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- files ----

	private boolean serveFile(HttpExchange ex, String rel) throws IOException {
		Path p = filesDir.resolve(rel).normalize();
		if (!p.startsWith(filesDir))
			return false;
		if (!Files.isRegularFile(p)) {
			Matcher m = Pattern.compile("(.*)_m(\\.[^./]+)$").matcher(p.getFileName().toString());
			if (!m.matches())
				return false;
			p = p.resolveSibling(m.group(1) + m.group(2));
			if (!Files.isRegularFile(p))
				return false;
		}
		String name = p.getFileName().toString().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
				: name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(p));
		return true;
	}

	/** A small chequered JPEG for a photo path the seed names (skipped if imaging is unavailable: it then 404s). */
	private void writeSeedImage(String rel) {
		Path p = filesDir.resolve(rel).normalize();
		if (!p.startsWith(filesDir) || Files.exists(p))
			return;
		try {
			Files.createDirectories(p.getParent());
			int rgb = rel.hashCode() & 0x7f7f7f | 0x404040;
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 120; y++)
				for (int x = 0; x < 160; x++)
					img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? rgb : 0xf0f0f0);
			ImageIO.write(img, "jpg", p.toFile());
		} catch (IOException | RuntimeException | LinkageError e) {
			System.err.println("msght stand-in: no seed picture " + rel + ": " + e);
		}
	}

	/** The update package: a small zip of generated bytes. */
	private static byte[] makeApk() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("Update package served by the msght stand-in; not a real app.\n".getBytes(UTF_8));
			zip.putNextEntry(new ZipEntry("assets/filler.bin"));
			byte[] filler = new byte[6000];
			new Random(42).nextBytes(filler);
			zip.write(filler);
		}
		return bos.toByteArray();
	}

	private static void deleteTree(Path dir) {
		if (dir == null || !Files.exists(dir))
			return;
		try (var walk = Files.walk(dir)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// best effort
		}
	}

	/** A self-signed certificate for 127.0.0.1 made by keytool into a temporary PKCS12 store, deleted after loading. */
	private static SSLContext selfSignedContext() throws IOException {
		Path dir = Files.createTempDirectory("msght-tls");
		Path store = dir.resolve("server.p12");
		char[] pass = UUID.randomUUID().toString().toCharArray();
		try {
			Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
			List<String> cmd = List.of(Files.isExecutable(keytool) ? keytool.toString() : "keytool", "-genkeypair",
					"-alias", "msght", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=127.0.0.1, O=msght stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", store.toString(), "-storepass", new String(pass), "-keypass", new String(pass), "-noprompt");
			Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String log = new String(pr.getInputStream().readAllBytes(), UTF_8);
			if (pr.waitFor() != 0)
				throw new IOException("keytool failed: " + log);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot make the self-signed certificate", e);
		} finally {
			deleteTree(dir);
		}
	}

	// ---- replies and JSON ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok() {
		return obj("statusCode", "0000", "msg", "操作成功");
	}

	static Map<String, Object> fail(String code, String msg) {
		return obj("statusCode", code, "msg", msg);
	}

	static Map<String, Object> with(Map<String, Object> m, String k, Object v) {
		m.put(k, v);
		return m;
	}

	private static void reply(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
		send(ex, code, "application/json;charset=UTF-8", Json.write(body).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	/** Just enough JSON writing: maps, collections, numbers, booleans, null and escaped strings. */
	static final class Json {
		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			value(sb, v);
			return sb.toString();
		}

		private static void value(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					string(sb, String.valueOf(e.getKey()));
					sb.append(':');
					value(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			} else if (v instanceof Collection) {
				sb.append('[');
				String sep = "";
				for (Object o : (Collection<?>) v) {
					sb.append(sep);
					value(sb, o);
					sep = ",";
				}
				sb.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else {
				string(sb, v.toString());
			}
		}

		private static void string(StringBuilder sb, String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	/** A request's parameters (query, url-encoded body, multipart text parts) and its first uploaded file. */
	static final class Req {
		final Map<String, String> params = new LinkedHashMap<>();
		String fileName;
		byte[] file;

		String get(String k) {
			String v = params.get(k);
			return v == null ? "" : v.trim();
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
			if (type.toLowerCase().startsWith("multipart/") && b.find())
				r.multipart(body, b.group(1).trim());
			else if (body.length > 0)
				r.form(new String(body, UTF_8));
			return r;
		}

		private void form(String raw) {
			if (raw == null || raw.isEmpty())
				return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
					start += 2;
				int next = indexOf(body, delim, start);
				if (next < 0)
					break;
				int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
				int head = indexOf(body, gap, start);
				if (head >= 0 && head + 4 <= end) {
					String headers = new String(body, start, head - start, UTF_8);
					String name = attr(headers, "name"), fn = attr(headers, "filename");
					byte[] content = Arrays.copyOfRange(body, head + 4, end);
					if (fn != null) {
						if (file == null) {
							file = content;
							fileName = fn;
						}
					} else if (name != null) {
						params.put(name, new String(content, UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String attr(String headers, String key) {
			Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(headers);
			return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++)
					if (hay[i + j] != needle[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}
}
