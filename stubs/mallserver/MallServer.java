/*
 * Stand-in for the mall's server, which cannot be had. It answers the app's text protocol at
 * POST /mobile/index.php from the plain text files in its data folder, keeps what devices send
 * during the run (registrations, likes, redemptions), prints each feedback it receives, and serves
 * made solid-colour JPEGs for the image URLs it hands out, the shop photos (/mall/shop/KEY) and
 * the directory data files (/data/...).
 * JDK only: java stubs/mallserver/MallServer.java PORT [DATA_DIR]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class MallServer {
	static final String BASE = "http://www.mallapp.example";
	static final int PAGE = 10;

	final Path data;
	final Map<String, String[]> registrations = new ConcurrentHashMap<>();
	final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
	final Map<String, String> redemptions = new ConcurrentHashMap<>();

	MallServer(Path data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/mallserver/data");
		MallServer mall = new MallServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", mall::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("Mall server stand-in listening on 127.0.0.1:" + port + ", data " + data.toAbsolutePath());
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST") && path.equals("/mobile/index.php")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "text/plain; charset=utf-8", answer(body).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") || (path.startsWith("/mall/shop/") && shopKeys().contains(path.substring(11)))) {
				send(ex, 200, "image/jpeg", jpeg(path));
			} else if (path.startsWith("/data/") && Files.isRegularFile(data.resolve("directory").resolve(path.substring(6)))) {
				send(ex, 200, "text/plain", Files.readAllBytes(data.resolve("directory").resolve(path.substring(6))));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Computes the reply to one request: command, mall, device id, setting index, own fields. */
	String answer(String body) throws IOException {
		String[] f = body.split(":-:", -1);
		String cmd = f[0], imei = f.length > 2 ? f[2] : "null";
		String[] own = f.length > 4 ? Arrays.copyOfRange(f, 4, f.length) : new String[0];
		switch (cmd) {
		case "UA":
			return "UA:-:" + (compareVersions(read("app.txt").get(0)[0], arg(own, 0)) > 0 ? "1" : "0");
		case "CHKU": {
			String[] r = registrations.get(imei);
			return r == null ? "CHKU:-:0" : "CHKU:-:1:-:" + r[0] + ":-:" + r[2] + ":-:" + r[3] + ":-:" + r[1];
		}
		case "REG": {
			String name = arg(own, 0), mobile = arg(own, 1), sex = arg(own, 3);
			if (name.trim().isEmpty() || !mobile.matches("[0-9]+") || imei.equals("null")) {
				return "REG:-:0";
			}
			registrations.put(imei, new String[] { name, mobile, arg(own, 2), sex.equals("0") ? "M" : sex.equals("1") ? "F" : "" });
			return "REG:-:1";
		}
		case "FB": {
			String message = arg(own, 0);
			int bar = message.indexOf('|');
			if (bar < 1 || bar == message.length() - 1) {
				return "FB:-:0";
			}
			System.out.println("FEEDBACK from " + imei + ": " + message);
			return "FB:-:1";
		}
		case "P4U":
			return page(promotions(), arg(own, 0), "No more promotions.");
		case "E4U":
			return page(events(), arg(own, 0), "No more events.");
		case "E4C":
			return page(coupons(), arg(own, 0), "No more e-coupons.");
		case "PD2U":
			for (String[] p : read("promotions.txt")) {
				if (p[0].equals(arg(own, 0)) && p[1].equals(arg(own, 1))) {
					return join("PD2U", p[2], p[3], p[4], p[5], image("promo", p[1]), p[6], "");
				}
			}
			return "NU:-:This promotion has ended.";
		case "ED2U":
			for (String[] e : read("events.txt")) {
				if (e[0].equals(arg(own, 0))) {
					return join("ED2U", e[1], e[3], e[4], e[5], image("event", e[0]), e[6]);
				}
			}
			return "NU:-:This event has ended.";
		case "ED2C": {
			String[] c = coupon(arg(own, 0), arg(own, 1));
			return c == null ? "NU:-:This e-coupon has ended." : join("ED2C", c[2], c[3], c[4], c[5], c[1], couponImage(c), c[6], "");
		}
		case "ERC": {
			String[] c = coupon(arg(own, 0), arg(own, 1));
			if (c == null || imei.equals("null")) {
				return "ERC:-:2";
			}
			String key = imei + "|" + c[1];
			if (redemptions.containsKey(key)) {
				return "ERC:-:0:-:You have already redeemed this e-coupon.:-:";
			}
			String code = c[1].toUpperCase() + "-" + String.format("%04d", redemptions.size() + 1);
			redemptions.put(key, code);
			return "ERC:-:1:-:" + c[1] + ":-:" + code + ":-:";
		}
		case "PEU": {
			List<String> records = new ArrayList<>();
			for (String r : promotions()) {
				if (r.endsWith(":-:" + arg(own, 0))) {
					records.add(r);
				}
			}
			for (String r : coupons()) {
				if (r.endsWith(":-:" + arg(own, 0))) {
					records.add(r);
				}
			}
			return records.isEmpty() ? "NU:-:This shop has no promotions or e-coupons now." : String.join(":--:", records);
		}
		case "LRN": {
			String shop = arg(own, 0);
			return "LRN:-:" + likeCount(shop) + ":-:" + (likers(shop).contains(imei) ? "2" : "1");
		}
		case "LR": {
			String shop = arg(own, 0);
			likers(shop).add(imei);
			return "LR:-:" + likeCount(shop);
		}
		case "RSC": {
			StringBuilder reply = new StringBuilder();
			for (String category : catalogCategories(arg(own, 0))) {
				reply.append(":-:").append(category).append(":-:").append(image("catalog", key(arg(own, 0)) + "/" + key(category)));
			}
			return reply.length() == 0 ? "NU:-:This shop has no catalog yet." : "RSC" + reply;
		}
		case "RSI": {
			StringBuilder reply = new StringBuilder();
			List<String[]> items = read("catalog.txt");
			for (int i = 0; i < items.size(); i++) {
				String[] item = items.get(i);
				if (item[0].equals(arg(own, 0)) && item[1].equals(arg(own, 1))) {
					reply.append(":-:").append(image("item", String.valueOf(i + 1))).append(":-:").append(item[2]).append(":-:").append(item[3]);
				}
			}
			return reply.length() == 0 ? "NU:-:This catalog has no items yet." : "RSI" + reply;
		}
		case "CCL": {
			String version = read("directory/version.txt").get(0)[0];
			return join("CCL", BASE + "/data/mallcategory.txt", BASE + "/data/mallshop.txt", version);
		}
		case "RCIA": {
			StringBuilder reply = new StringBuilder("RCIA");
			for (String[] b : read("banners.txt")) {
				reply.append(":-:").append(b[0]).append(":-:").append(BASE + "/img/banner/" + key(b[0]) + ".jpg").append(":-:").append(b[1]);
			}
			return reply.toString();
		}
		default:
			return "ERROR:-:Unknown command " + cmd;
		}
	}

	static String arg(String[] own, int i) {
		return i < own.length ? own[i] : "";
	}

	static String join(String... fields) {
		return String.join(":-:", fields);
	}

	static String image(String kind, String id) {
		return BASE + "/img/" + kind + "/" + id;
	}

	/** The records of one page (1..), or NU with the message when the page is empty. */
	static String page(List<String> records, String page, String empty) {
		int p;
		try {
			p = Integer.parseInt(page.trim());
		} catch (NumberFormatException e) {
			p = 1;
		}
		int from = (p - 1) * PAGE;
		if (p < 1 || from >= records.size()) {
			return "NU:-:" + empty;
		}
		return String.join(":--:", records.subList(from, Math.min(from + PAGE, records.size())));
	}

	List<String> promotions() throws IOException {
		List<String> records = new ArrayList<>();
		for (String[] p : read("promotions.txt")) {
			records.add(join("P4U", p[2], p[0], p[1], image("promo", p[1]), p[6]));
		}
		return records;
	}

	List<String> events() throws IOException {
		List<String> records = new ArrayList<>();
		for (String[] e : read("events.txt")) {
			records.add(join("E4U", e[1], e[0], image("event", e[0]), e[2]));
		}
		return records;
	}

	List<String> coupons() throws IOException {
		List<String> records = new ArrayList<>();
		for (String[] c : read("coupons.txt")) {
			records.add(join("E4C", c[2], c[0], c[1], couponImage(c), c[6]));
		}
		return records;
	}

	/** A coupon's image base, empty when its data line ends with "no image". */
	static String couponImage(String[] c) {
		return c.length > 7 && c[7].equals("no image") ? "" : image("coupon", c[1]);
	}

	String[] coupon(String outletId, String couponId) throws IOException {
		for (String[] c : read("coupons.txt")) {
			if (c[0].equals(outletId) && c[1].equals(couponId)) {
				return c;
			}
		}
		return null;
	}

	List<String> catalogCategories(String shop) throws IOException {
		List<String> categories = new ArrayList<>();
		for (String[] item : read("catalog.txt")) {
			if (item[0].equals(shop) && !categories.contains(item[1])) {
				categories.add(item[1]);
			}
		}
		return categories;
	}

	Set<String> likers(String shop) {
		return likes.computeIfAbsent(shop, s -> ConcurrentHashMap.newKeySet());
	}

	int likeCount(String shop) throws IOException {
		int base = 0;
		for (String[] l : read("likes.txt")) {
			if (l[0].equals(shop)) {
				base = Integer.parseInt(l[1]);
			}
		}
		return base + likers(shop).size();
	}

	Set<String> shopKeys() throws IOException {
		Set<String> keys = ConcurrentHashMap.newKeySet();
		for (String line : Files.readAllLines(data.resolve("directory/mallshop.txt"), StandardCharsets.US_ASCII)) {
			String[] fields = line.split("\\|");
			for (int i = 0; i < fields.length; i += 5) {
				keys.add(key(fields[i]));
			}
		}
		return keys;
	}

	/** The name lower-cased with only a-z and 0-9 kept, as the app builds its shop photo URLs. */
	static String key(String name) {
		return name.toLowerCase().replaceAll("[^a-z0-9]", "");
	}

	/** The lines of a data file, '|'-separated, without blank lines and '#' comments. */
	List<String[]> read(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A 120x90 JPEG of one colour, made from the path, so each image differs. */
	static byte[] jpeg(String path) throws IOException {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int colour = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
		for (int y = 0; y < 90; y++) {
			for (int x = 0; x < 120; x++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
