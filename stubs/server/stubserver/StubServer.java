// Stand-in for the app's servers, on this machine: the DC server (the SDK API under /dc at the paths named in
// src/main/assets/dcloud.ini, and the app's fixed paths /dc/api/service/*, /dc/cms/*, /dc/api/notice,
// /dc/app/historyEdition, /dc/icon/*), the push server (/dc/pm/register, /dc/pm/fetch) and the weather web
// API (/weather?areaid=&type=forecast3d|observe). JDK only (com.sun.net.httpserver); data from seed.txt.
// Run from the project folder:
//   javac -d /tmp/stubserver stubs/server/stubserver/*.java && java -cp /tmp/stubserver stubserver.StubServer 8261
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class StubServer {

	public static final int DEFAULT_PORT = 8261;
	public static final String PREFIX = "/dc";
	/** Default seed file, relative to the project folder (the working folder of Maven's tests). */
	public static final String SEED = "stubs/server/seed.txt";

	private final Data db;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, List<String>> received = new LinkedHashMap<String, List<String>>();
	private final String runId = Long.toString(System.currentTimeMillis(), 36);
	private int notificationSeq;
	private volatile Semaphore downloadSteps;

	private StubServer(int port, String seedFile) throws IOException {
		db = new Data(seedFile);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new Handler());
	}

	/** Starts a server on 127.0.0.1:port with the default seed file. */
	public static StubServer start(int port) throws IOException {
		return start(port, SEED);
	}

	public static StubServer start(int port, String seedFile) throws IOException {
		StubServer s = new StubServer(port, seedFile);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * What the server was sent at a path (e.g. "/dc/api/auth/login"), oldest first: each request's form or
	 * query fields as one JSON object, an envelope in field "data" unpacked ({"data":{"header":{..},"data":{..}}}).
	 * Push requests hold "user", "deviceId", "deviceType" and the body's fields.
	 */
	public synchronized List<String> received(String path) {
		List<String> l = received.get(path);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	/**
	 * For a download seen while it runs: with steps set, each APK is sent in thirds, the second and third each
	 * after one release of steps (or 10 s); null sends it whole.
	 */
	public void stepDownloads(Semaphore steps) {
		downloadSteps = steps;
	}

	/**
	 * What the server keeps of the app's posts at a path: feedback ("/dc/api/opinion/post"), app statistics
	 * ("/dc/api/service/insertAppStatistics"), log rows, one an entry ("/dc/api/log/upload"), device info
	 * ("/dc/api/device/upload"); oldest first, each {"user": the request header's userId, "data": {..}}.
	 */
	public synchronized List<String> kept(String path) {
		List<String> l = new ArrayList<String>();
		if (db.posts.containsKey(path)) {
			for (Map<String, Object> m : db.posts.get(path)) {
				l.add(Json.text(m));
			}
		}
		return l;
	}

	public synchronized void clearReceived() {
		received.clear();
	}

	/** Sets the server's version (and force-update flag, "0" = forced) of an app; its APK follows. */
	public synchronized void setAppVersion(String pkg, String version, String forceUpdate) throws IOException {
		Data.App a = db.appByPackage(pkg);
		Data.setVersion(a, version);
		a.forceUpdate = forceUpdate;
	}

	public synchronized void setConf(String applicationId, String confKey, String confValue) {
		db.setConf(applicationId, confKey, confValue);
	}

	/** Queues a system message (no sender) for a user's push client; uri is the activity class it opens. */
	public synchronized void queueSystemMessage(String userId, String applicationId, String title, String message, String uri) {
		db.users.get(userId).inbox.add(push(title, message, applicationId, "", uri));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port, args.length > 1 ? args[1] : SEED);
		System.out.println("stub server on http://127.0.0.1:" + port + PREFIX);
	}

	// ---- HTTP

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			Reply r;
			try {
				String path = ex.getRequestURI().getPath();
				String body = new String(read(ex.getRequestBody()), Data.UTF8);
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				form(ex.getRequestURI().getRawQuery(), p);
				if (path.startsWith(PREFIX + "/pm/")) {
					String auth = ex.getRequestHeaders().getFirst("Authorization");
					String[] up = auth == null || !auth.startsWith("Basic ") ? new String[0]
							: new String(Base64.getDecoder().decode(auth.substring(6).trim()), Data.UTF8).split(":", 2);
					p.put("user", up.length > 0 ? up[0] : null);
					p.put("deviceId", ex.getRequestHeaders().getFirst("deviceId"));
					p.put("deviceType", ex.getRequestHeaders().getFirst("deviceType"));
					Object b = Json.tryParse(body);
					if (b instanceof Map) {
						p.putAll(map(b));
					}
					synchronized (StubServer.this) {
						record(path, p);
						r = push(path, (String) p.get("user"), up.length > 1 ? up[1] : null, p);
					}
				} else {
					form(body, p);
					synchronized (StubServer.this) {
						record(path, p);
						r = route(path, p);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = json(500, Json.obj("ret", 1, "msg", "fail", "error", Json.obj("code", 2, "desc", "server error: " + e)));
			}
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream os = ex.getResponseBody();
			Semaphore steps = downloadSteps;
			if (steps != null && r.type.equals("application/vnd.android.package-archive")) {
				int third = r.body.length / 3;
				for (int k = 0; k < 3; k++) {
					try {
						if (k > 0) {
							steps.tryAcquire(10, TimeUnit.SECONDS);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					os.write(r.body, k * third, k < 2 ? third : r.body.length - 2 * third);
					os.flush();
				}
			} else {
				os.write(r.body);
			}
			os.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Reads form or query fields. A "data" field holding raw JSON (DownloadService writes it unencoded) runs to
	 * the end; an envelope {"data":"<json>","header":{..}} in it is unpacked.
	 */
	static void form(String text, Map<String, Object> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (int p = 0; p <= text.length();) {
			int amp = text.indexOf('&', p);
			String pair = text.substring(p, amp < 0 ? text.length() : amp);
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v;
			if (eq >= 0 && (pair.startsWith("{", eq + 1) || pair.startsWith("[", eq + 1))) {
				v = text.substring(p + eq + 1);
				amp = -1;
			} else {
				v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
			Object o = k.equals("data") ? Json.tryParse(v) : null;
			if (o instanceof Map && map(o).get("data") instanceof String) {
				Object inner = Json.tryParse((String) map(o).get("data"));
				if (inner != null) {
					map(o).put("data", inner);
				}
			}
			into.put(k, o != null ? o : v);
			if (amp < 0) {
				break;
			}
			p = amp + 1;
		}
	}

	private void record(String path, Map<String, Object> p) {
		List<String> l = received.get(path);
		if (l == null) {
			l = new ArrayList<String>();
			received.put(path, l);
		}
		l.add(Json.text(p));
	}

	/** Keeps a row the app posted at a path with the user of the request's header; answers ok. */
	private Reply keep(String path, Map<String, Object> p, Map<String, Object> row) {
		if (!db.posts.containsKey(path)) {
			db.posts.put(path, new ArrayList<Map<String, Object>>());
		}
		db.posts.get(path).add(Json.obj("user", s(map(map(p.get("data")).get("header")), "userId"), "data", row));
		return ok(null);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	/** The payload of the envelope in field "data" (a map, or a list for the log upload). */
	private static Object payload(Map<String, Object> p) {
		return map(p.get("data")).get("data");
	}

	private static String s(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? null : String.valueOf(v);
	}

	private static int n(Object v, int def) {
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Reply json(Object o) {
		return json(200, o);
	}

	private static Reply json(int status, Object o) {
		return new Reply(status, "application/json;charset=UTF-8", Json.write(o).getBytes(Data.UTF8));
	}

	private static Reply ok(Object data) {
		return json(Json.obj("ret", 0, "msg", "ok", "data", data));
	}

	private static Reply fail(int code, String desc) {
		return json(Json.obj("ret", 1, "msg", "fail", "error", Json.obj("code", code, "desc", desc)));
	}

	private static Reply html(String title, String body) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
				+ "</h3>" + body + "</body></html>";
		return new Reply(200, "text/html;charset=UTF-8", page.getBytes(Data.UTF8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain;charset=UTF-8", "not found".getBytes(Data.UTF8));
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- routes

	private Reply route(String path, Map<String, Object> p) throws IOException {
		if (path.equals("/weather")) {
			return weather(s(p, "areaid"), s(p, "type"));
		}
		if (!path.startsWith(PREFIX + "/")) {
			return notFound();
		}
		String sub = path.substring(PREFIX.length());
		Map<String, Object> d = map(payload(p));
		if (sub.startsWith("/icon/") && sub.endsWith(".png")) {
			Data.App a = db.apps.get(sub.substring(6, sub.length() - 4));
			return a == null ? notFound() : new Reply(200, "image/png", a.icon);
		}
		if (sub.equals("/api/auth/login")) {
			return login(d);
		} else if (sub.equals("/api/auth/updatePassword")) {
			return updatePassword(d);
		} else if (sub.equals("/api/app/getAppList")) {
			List<Object> rows = new ArrayList<Object>();
			for (Data.App a : db.apps.values()) {
				rows.add(Json.obj("appID", a.id, "appName", a.name, "iconUrl", "/icon/" + a.id + ".png", "appVer", a.version,
						"fileSize", String.format(Locale.US, "%.2f", Math.max(0.01, a.apk.length / 1048576.0)), "appPackage", a.pkg,
						"softLevel", a.softLevel, "globalMark", a.globalMark, "absolutePath", "/apk/" + a.pkg + ".apk"));
			}
			return ok(page(rows, n(d.get("begin"), 0), n(d.get("length"), rows.size())));
		} else if (sub.equals("/api/app/compareAppList")) {
			List<Object> rows = new ArrayList<Object>();
			for (Data.App a : db.apps.values()) {
				rows.add(Json.obj("appPackage", a.pkg, "appVer", a.version, "forceUpdate", a.forceUpdate, "sign", Data.md5(a.apk),
						"isSso", a.isSso, "appID", a.id, "appName", a.name, "absolutePath", "/apk/" + a.pkg + ".apk"));
			}
			return ok(rows);
		} else if (sub.equals("/api/app/getAppConfigList")) {
			long since = 0;
			try {
				since = Long.parseLong(s(d, "serverTime").trim());
			} catch (RuntimeException e) {
				// no or empty serverTime: the whole list
			}
			String ids = s(d, "applicationIds") == null ? "" : s(d, "applicationIds");
			List<Object> rows = new ArrayList<Object>();
			for (Data.Conf c : db.confs) {
				if (c.stamp > since && (ids.isEmpty() || ("," + ids + ",").contains("," + c.appId + ","))) {
					rows.add(Json.obj("applicationId", c.appId, "confKey", c.key, "confValue", c.value));
				}
			}
			return ok(Json.obj("serverTime", String.valueOf(db.stamp()), "rows", rows));
		} else if (sub.equals("/api/app/getAppConfValue")) {
			for (Data.Conf c : db.confs) {
				if (c.appId.equals(s(d, "applicationId")) && c.key.equals(s(d, "confKey"))) {
					return ok(Json.obj("applicationId", c.appId, "confKey", c.key, "confValue", c.value));
				}
			}
			return fail(1, "配置不存在");
		} else if (sub.equals("/api/opinion/post")) {
			String content = s(d, "adviceContent");
			return content == null || content.trim().isEmpty() ? fail(1, "意见内容为空") : keep(path, p, d);
		} else if (sub.equals("/api/device/upload")) {
			return s(d, "deviceId") == null ? fail(1, "缺少设备号") : keep(path, p, d);
		} else if (sub.equals("/api/contact/search")) {
			return searchContact(d);
		} else if (sub.equals("/api/push/messageByPerson")) {
			return pushByPerson(s(p, "from"), s(p, "applicationId"), s(p, "to"), s(p, "message"));
		} else if (sub.equals("/api/push/updateClientId")) {
			Data.User u = db.users.get(s(d, "userId"));
			if (u == null || s(d, "clientId") == null) {
				return fail(1, "用户不存在");
			}
			u.clientId = s(d, "clientId");
			return ok(null);
		} else if (sub.equals("/api/log/upload")) {
			Object logs = payload(p);
			if (!(logs instanceof List)) {
				return fail(1, "日志格式错误");
			}
			for (Object row : (List<?>) logs) {
				keep(path, p, map(row));
			}
			return ok(Json.obj("count", ((List<?>) logs).size()));
		} else if (sub.equals("/api/service/yywUpdate")) {
			Data.App a = db.appByPackage("com.symeza.dc");
			return ok(Json.obj("appId", a.id, "appName", a.name, "appPackage", a.pkg, "versionName", a.version,
					"forceUpdate", a.forceUpdate, "changeLog", a.changeLog));
		} else if (sub.equals("/api/service/downloadApp")) {
			String id = d.containsKey("appId") ? s(d, "appId") : s(p, "appId");
			Data.App a = id == null ? null : db.apps.get(id);
			return a == null ? notFound() : new Reply(200, "application/vnd.android.package-archive", a.apk);
		} else if (sub.equals("/api/service/insertAppStatistics")) {
			return s(d, "pkg_name") == null || s(d, "operate_type") == null ? fail(1, "参数错误") : keep(path, p, d);
		} else if (sub.equals("/app/historyEdition")) {
			Data.App a = db.appByPackage("com.symeza.dc");
			StringBuilder sb = new StringBuilder("<p>" + esc(a.name) + " 当前版本 " + esc(a.version) + "：" + esc(a.changeLog) + "</p><ul>");
			for (String[] h : db.history) {
				sb.append("<li>").append(esc(h[0])).append("（").append(esc(h[1])).append("）").append(esc(h[2])).append("</li>");
			}
			return html("版本历史", sb.append("</ul>").toString());
		} else if (sub.equals("/cms/cmsContentTop3")) {
			return notices(0, 3, "");
		} else if (sub.equals("/cms/cmsContentAll")) {
			return notices(n(p.get("start"), 0), n(p.get("limit"), 20), s(p, "contentName"));
		} else if (sub.equals("/api/notice")) {
			for (Data.Notice x : db.notices) {
				if (String.valueOf(x.id).equals(s(p, "contentId"))) {
					return html(x.title, "<p>" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(x.time)) + "</p>" + x.body);
				}
			}
			return notFound();
		}
		return notFound();
	}

	private static List<Object> page(List<Object> rows, int begin, int length) {
		int from = Math.min(Math.max(begin, 0), rows.size());
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + Math.max(length, 0))));
	}

	private Reply login(Map<String, Object> d) {
		Data.User u = db.users.get(s(d, "userId"));
		if (u == null) {
			return fail(1, "用户不存在");
		}
		if (!Data.md5(u.password.getBytes(Data.UTF8)).equals(s(d, "password"))) {
			return fail(2, "密码错误");
		}
		u.deviceId = s(d, "deviceId");
		return ok(Json.obj("userId", u.id, "userName", u.name, "orgName", db.depts.get(u.dept)));
	}

	/** Error codes as the app reads them: 1 wrong old password, 2 system error (no such user), 3 bad new password. */
	private Reply updatePassword(Map<String, Object> d) {
		Data.User u = db.users.get(s(d, "userId"));
		String neu = s(d, "newPassword");
		if (u == null) {
			return fail(2, "用户不存在");
		}
		if (!u.password.equals(s(d, "oldPassword"))) {
			return fail(1, "原始密码错误");
		}
		if (neu == null || !neu.matches("[\\x21-\\x7e]{6,20}")) {
			return fail(3, "新密码须为6到20位字母、数字或符号");
		}
		u.password = neu;
		return ok(null);
	}

	private Reply searchContact(Map<String, Object> d) {
		String key = s(d, "key") == null ? "" : s(d, "key").toLowerCase(Locale.ROOT);
		List<Object> rows = new ArrayList<Object>();
		for (Data.User u : db.users.values()) {
			String org = db.depts.get(u.dept);
			if ((u.id + "\n" + u.name + "\n" + org).toLowerCase(Locale.ROOT).contains(key)) {
				rows.add(Json.obj("userId", u.id, "userName", u.name, "orgName", org));
			}
		}
		int begin = n(d.get("begin"), 0), length = n(d.get("length"), 10);
		return ok(Json.obj("page", Json.obj("count", rows.size(), "begin", begin, "length", length), "rows", page(rows, begin, length)));
	}

	private Reply notices(int start, int limit, String name) {
		List<Data.Notice> all = new ArrayList<Data.Notice>();
		for (Data.Notice x : db.notices) {
			if (name == null || x.title.contains(name)) {
				all.add(x);
			}
		}
		Collections.sort(all, new Comparator<Data.Notice>() {
			public int compare(Data.Notice a, Data.Notice b) {
				return a.time != b.time ? (a.time < b.time ? 1 : -1) : b.id - a.id;
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (int k = Math.max(start, 0); k < all.size() && k < start + limit; k++) {
			Data.Notice x = all.get(k);
			list.add(Json.obj("contentId", x.id, "contentName", x.title, "updateTime", String.valueOf(x.time)));
		}
		return ok(Json.obj("totalCount", all.size(), "list", list));
	}

	// ---- push

	private Map<String, Object> push(String title, String message, String applicationId, String data, String uri) {
		int id = ++notificationSeq;
		return Json.obj("notificationId", String.valueOf(id), "messageId", runId + "-" + id, "title", title, "message", message,
				"applicationId", applicationId, "data", data, "extend", "", "uri", uri);
	}

	/** Queues a user's message for each recipient (ids split by ','); NOTIFICATION_DATA names the sender. */
	private Reply pushByPerson(String from, String applicationId, String to, String message) {
		Data.User sender = db.users.get(from);
		if (sender == null) {
			return fail(1, "发送人不存在");
		}
		if (to == null || to.trim().isEmpty() || message == null || message.isEmpty()) {
			return fail(3, "缺少接收人或内容");
		}
		List<Data.User> rcpt = new ArrayList<Data.User>();
		for (String id : to.split(",")) {
			Data.User u = db.users.get(id.trim());
			if (u == null) {
				return fail(2, "接收人不存在：" + id);
			}
			rcpt.add(u);
		}
		String data = "<user>" + esc(sender.id + "," + sender.name) + "</user>";
		for (Data.User u : rcpt) {
			u.inbox.add(push(sender.name, message, applicationId, data, ""));
		}
		return ok(Json.obj("count", rcpt.size()));
	}

	/** /pm/register gives the user's device a client id; /pm/fetch hands over and clears the user's queue. */
	private Reply push(String path, String user, String password, Map<String, Object> p) {
		Data.User u = db.users.get(user);
		if (u == null || !u.password.equals(password)) {
			return json(Json.obj("ret", 1, "msg", "用户名或密码错误"));
		}
		if (path.equals(PREFIX + "/pm/register")) {
			String key = u.id + "/" + s(p, "deviceId");
			String clientId = db.clientOfDevice.get(key);
			if (clientId == null) {
				clientId = "pc" + runId + "-" + (db.clients.size() + 1);
				db.clientOfDevice.put(key, clientId);
				db.clients.put(clientId, u.id);
			}
			return json(Json.obj("ret", 0, "clientId", clientId));
		}
		if (path.equals(PREFIX + "/pm/fetch")) {
			if (!u.id.equals(db.clients.get(s(p, "clientId")))) {
				return json(Json.obj("ret", 1, "msg", "客户端未注册"));
			}
			List<Object> out = new ArrayList<Object>(u.inbox);
			u.inbox.clear();
			return json(Json.obj("ret", 0, "data", out));
		}
		return notFound();
	}

	// ---- weather

	/** forecast3d: {"c":{..,"c15":elevation},"f":{"f0":release,"f1":[3 days]}}; observe: {"l":{l1,l2,l3,l4,l7}}. */
	private Reply weather(String areaId, String type) {
		String[] w = areaId == null ? null : db.weather.get(areaId);
		Object o = null;
		if (w != null && "forecast3d".equals(type)) {
			List<Object> days = new ArrayList<Object>();
			for (String day : w[5].split(";")) {
				String[] f = day.trim().split(" +");
				days.add(Json.obj("fa", f[0], "fb", f[1], "fc", f[2], "fd", f[3], "fe", f[4], "ff", f[5], "fg", f[6], "fh", f[7],
						"fi", f[8] + "|" + f[9]));
			}
			String release = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "0800";
			o = Json.obj("c", Json.obj("c1", w[1], "c3", w[2], "c15", w[3]), "f", Json.obj("f0", release, "f1", days));
		} else if (w != null && "observe".equals(type)) {
			String[] l = w[4].trim().split(" +");
			o = Json.obj("l", Json.obj("l1", l[0], "l2", l[1], "l3", l[2], "l4", l[3], "l7", l[4]));
		}
		return o == null ? new Reply(200, "text/plain;charset=UTF-8", "data error".getBytes(Data.UTF8)) : json(o);
	}
}
