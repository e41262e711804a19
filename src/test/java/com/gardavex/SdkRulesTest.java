/*
 * Checks the rules the SDK jobs depend on: no database when startup is refused, error 999 before
 * the service binds, replacement and logout of both token types, the idle lock timeout, and that
 * every SQL name in the sources exists and compiles. idleSince prepares the lock minutes and
 * last-use time, and sources gathers all main Java text for the SQL name scan.
 */
package com.gardavex;

import static com.gardavex.SdkJobsTest.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.service.DcCoreService;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.TestEnv;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void licenceRefusesSoInitalizeLeavesNoDatabase() throws Exception {
		// Replaces the singleton with a new instance through the private constructor so initalize
		// runs from scratch; it must leave no database.
		Constructor<DcCoreService> fresh = DcCoreService.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		DcCoreService.coreService = fresh.newInstance();
		DcCoreService.initalize(RuntimeEnvironment.getApplication());
		assertNull(DcCoreService.getInstance().getDatabase());
	}

	@Test
	public void beforeTheServiceIsBoundCallsFailWith999() throws Exception {
		TestEnv.sdk();
		assertEquals(999, code(DcAuth.getAuthToken()));
		// Calls that return plain values rather than JSON fall back to null and false.
		assertNull(DcAuth.getToken());
		assertFalse(DcAuth.isTimeOut());
		assertEquals(999, code(DcMessage.getMessageList(0)));
	}

	@Test
	public void ssoTokenIsReplacedAndLoggedOut() throws Exception {
		TestEnv.connect();
		assertEquals("app not listed: no token type", 2, code(DcAuth.setUserToken("zhangsan")));
		// After TestEnv.login with "0", setUserToken replaces the token outright and logout leaves
		// none.
		TestEnv.login("zhangsan", "0");
		DcAuth.setUserToken("lisi");
		assertEquals("lisi", DcAuth.getToken());
		DcAuth.logOutUserToken();
		assertNull(DcAuth.getToken());
		DcAuth.setUserToken("zhangsan");
		assertEquals("zhangsan", DcAuth.getToken());
	}

	@Test
	public void perAppTokenIsReplacedAndLoggedOut() throws Exception {
		TestEnv.connect();
		TestEnv.login("lisi", "1");
		assertEquals("lisi", DcAuth.getToken());
		DcAuth.setUserToken("wangwu");
		assertEquals("switch of user", "wangwu", DcAuth.getToken());
		// Switching users keeps a single dc_e_token row.
		assertEquals(1, DatabaseUtil.find("select * from dc_e_token", null).size());
		SdkJobsTest.assertOk(DcAuth.logOutUserToken());
		assertEquals(5, code(DcAuth.getAuthToken()));
		DcAuth.setUserToken("lisi");
		assertEquals("lisi", DcAuth.getToken());
		// This login does not touch the request header, which stays on guest.
		assertTrue("per-app token is not the request header's user", DcCoreService.getInstance().getHeader().contains("\"guest\""));
	}

	@Test
	public void idleTimeoutFollowsTheUsersMinutesZeroAndNeverDisableIt() throws Exception {
		// Worked case: 4 minutes idle under a 5-minute lock is within the limit; 6 minutes is past
		// it, and that check restarts the idle clock so the next check is false.
		idleSince(4, "5");
		assertFalse(DcAuth.isTimeOut());
		idleSince(6, "5");
		assertTrue(DcAuth.isTimeOut());
		assertFalse("idle clock restarted", DcAuth.isTimeOut());
		// 0 and 1440 are special: 600 minutes idle with 0, or three days with 1440, never time
		// out.
		idleSince(600, "0");
		assertFalse("0 = lock disabled", DcAuth.isTimeOut());
		idleSince(3 * 1440, "1440");
		assertFalse("1440 = never expires", DcAuth.isTimeOut());
		// 11 minutes past a 10-minute lock: filter starts an activity carrying the caller's class
		// name as callBackAction.
		idleSince(11, "10");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DcSystem.filter(a);
		assertEquals(Activity.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra("callBackAction"));
	}

	@Test
	public void everyNamedSqlExistsAndCompilesAndAMissingKeyThrows() throws Exception {
		Application app = TestEnv.sdk();
		try {
			// A missing name must throw a RuntimeException whose message names the key.
			DcSqlFactory.getSql("dc_sql_no_such");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("dc_sql_no_such"));
		}
		Map<String, String> named = DcCoreService.getInstance().getResourceMap();
		// Every literal passed to getSql in the main sources must be a key of the resource map;
		// the regex captures the word characters inside the quotes.
		Matcher asked = Pattern.compile("getSql\\(\\s*\"(\\w+)\"").matcher(sources(new File("src/main/java")));
		while (asked.find()) {
			assertTrue(asked.group(1), named.containsKey(asked.group(1)));
		}
		// Opens the SDK database file directly so each statement compiles against the real schema;
		// a failure names its key.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("dc_dcloud.db").getPath(), null, 0);
		for (Map.Entry<String, String> sql : named.entrySet()) {
			try {
				db.compileStatement(sql.getValue()).close();
			} catch (RuntimeException e) {
				throw new AssertionError(sql.getKey() + ": " + e.getMessage());
			}
		}
		db.close();
	}

	/**
	 * Concatenates the text of every .java file under dir, depth first, read as UTF-8; other files
	 * add nothing.
	 */
	static String sources(File dir) throws Exception {
		StringBuilder code = new StringBuilder();
		for (File f : dir.listFiles()) {
			code.append(f.isDirectory() ? sources(f) : f.getName().endsWith(".java") ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "");
		}
		return code.toString();
	}

	/**
	 * A fresh start of the SDK, last used some minutes ago (the "dcloud" preference LAST_OPT_TIME), with the
	 * lock minutes stored as DcClientTabSettingSpszActivity stores them.
	 */
	static void idleSince(long minutes, String lockMinutes) throws Exception {
		// Each call reconnects, replaces the timeOut setting with lockMinutes and backdates
		// LAST_OPT_TIME by minutes × 60000 ms, e.g. 6 minutes = 360000 ms.
		Application app = TestEnv.connect();
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_t_paint_setting"));
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_t_paint_setting"), new String[] { "timeOut", lockMinutes });
		app.getSharedPreferences("dcloud", 0).edit().putLong("LAST_OPT_TIME", System.currentTimeMillis() - minutes * 60000).commit();
	}
}
