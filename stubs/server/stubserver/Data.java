// Stand-in for the data the DC server, the push server and the weather service keep: departments, users and
// their passwords, apps with versions and their APK and icon files, config values, notices, weather by area,
// push queues, and what the app posts (feedback, app statistics, log rows, device info) with its user.
// Loaded from seed.txt; APK and icon bytes are built here at start (no binaries in the tree).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Data {

	static final Charset UTF8 = Charset.forName("UTF-8");

	static final class User {
		String id, password, name, dept, deviceId, clientId;
		final List<Map<String, Object>> inbox = new ArrayList<Map<String, Object>>();
	}

	static final class App {
		String id, pkg, name, version, forceUpdate, isSso, softLevel, globalMark, changeLog;
		int colour;
		byte[] apk, icon;
	}

	static final class Conf {
		String appId, key, value;
		long stamp;
	}

	static final class Notice {
		int id;
		long time;
		String title, body;
	}

	final Map<String, String> depts = new LinkedHashMap<String, String>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, App> apps = new LinkedHashMap<String, App>();
	final List<String[]> history = new ArrayList<String[]>();
	final List<Conf> confs = new ArrayList<Conf>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<String, String[]> weather = new LinkedHashMap<String, String[]>();
	/** Push client ids: clientId to userId, and user/deviceId to clientId. */
	final Map<String, String> clients = new LinkedHashMap<String, String>();
	final Map<String, String> clientOfDevice = new LinkedHashMap<String, String>();
	/** What the app posted, by path: {"user": the request header's userId, "data": the row}, oldest first. */
	final Map<String, List<Map<String, Object>>> posts = new LinkedHashMap<String, List<Map<String, Object>>>();
	private long lastStamp;

	Data(String seedFile) throws IOException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (String line : Files.readAllLines(Paths.get(seedFile), UTF8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			String t = f[0];
			if (t.equals("dept")) {
				depts.put(f[1], f[2]);
			} else if (t.equals("user")) {
				User u = new User();
				u.id = f[1];
				u.password = f[2];
				u.name = f[3];
				u.dept = f[4];
				users.put(u.id, u);
			} else if (t.equals("app")) {
				App a = new App();
				a.id = f[1];
				a.pkg = f[2];
				a.name = f[3];
				a.forceUpdate = f[5];
				a.isSso = f[6];
				a.softLevel = f[7];
				a.globalMark = f[8];
				a.colour = Integer.parseInt(f[9], 16);
				a.changeLog = f[10];
				a.icon = png(a.colour, 48);
				setVersion(a, f[4]);
				apps.put(a.id, a);
			} else if (t.equals("history")) {
				history.add(new String[] { f[1], f[2], f[3] });
			} else if (t.equals("conf")) {
				setConf(f[1], f[2], f[3]);
			} else if (t.equals("notice")) {
				Notice n = new Notice();
				n.id = Integer.parseInt(f[1]);
				try {
					n.time = day.parse(f[2]).getTime();
				} catch (java.text.ParseException e) {
					throw new IOException("bad date in seed: " + line);
				}
				n.title = f[3];
				n.body = f[4];
				notices.add(n);
			} else if (t.equals("weather")) {
				weather.put(f[1], f);
			} else {
				throw new IOException("unknown seed record: " + line);
			}
		}
	}

	App appByPackage(String pkg) {
		for (App a : apps.values()) {
			if (a.pkg.equals(pkg)) {
				return a;
			}
		}
		return null;
	}

	/** A new version gets a new APK (its bytes name the package and version). */
	static void setVersion(App a, String version) throws IOException {
		a.version = version;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		String[][] entries = { { "AndroidManifest.xml", "<manifest package=\"" + a.pkg + "\" android:versionName=\"" + version + "\"/>\n" },
				{ "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: stubserver\n" } };
		for (String[] e : entries) {
			ZipEntry z = new ZipEntry(e[0]);
			z.setTime(0);
			zip.putNextEntry(z);
			zip.write(e[1].getBytes(UTF8));
			zip.closeEntry();
		}
		zip.close();
		a.apk = bos.toByteArray();
	}

	/** Stamps grow strictly, so a config list asked with an earlier serverTime sees every later change. */
	long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	void setConf(String appId, String key, String value) {
		Conf c = null;
		for (Conf x : confs) {
			if (x.appId.equals(appId) && x.key.equals(key)) {
				c = x;
			}
		}
		if (c == null) {
			c = new Conf();
			c.appId = appId;
			c.key = key;
			confs.add(c);
		}
		c.value = value;
		c.stamp = stamp();
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A square PNG of one colour (RGB, 8 bits). */
	static byte[] png(int rgb, int size) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream hdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(hdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", hdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF8));
		crc.update(data);
		o.writeInt(data.length);
		o.write(type.getBytes(UTF8));
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
