package com.gardavex;

/**
 * 输出日志
 * 
 */
public class DcLog {

	/**
	 * 关闭输出
	 */
	public final static int OFF = 0x01;

	/**
	 * 详细信息
	 */
	public final static int VERBOSE = 0x02;

	/**
	 * 调试消息
	 */
	public final static int DEBUG = 0x03;

	/**
	 * 情况记录
	 */
	public final static int INFO = 0x04;

	/**
	 * 警告
	 */
	public final static int WARN = 0x05;

	/**
	 * 错误
	 */
	public final static int ERROR = 0x06;

	/**
	 * 断言失败输出
	 */
	public final static int ASSERT = 0x07;

	/**
	 * 全部输出
	 */
	public final static int ALL = 0x08;

	/**
	 * Tag used by visit.
	 */
	public final static String VISIT_TAG = "visit";
	
	/**
	 * 输出VERBOSE级别日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		trace(VERBOSE, tag, msg, null);
	}

	/**
	 * 输出VERBOSE级别日志
	 * 
	 * @param tag
	 * @param msg
	 * @param dataJSONstr
	 */
	public static void v(String tag, String msg, String dataJSONstr) {
		trace(VERBOSE, tag, msg, dataJSONstr);
	}

	/**
	 * 输出DEBUG级别日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		trace(DEBUG, tag, msg, null);
	}

	/**
	 * 输出DEBUG级别日志
	 * 
	 * @param tag
	 * @param msg
	 * @param dataJSONstr
	 */
	public static void d(String tag, String msg, String dataJSONstr) {
		trace(DEBUG, tag, msg, dataJSONstr);
	}

	/**
	 * 输出INFO级别日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		trace(INFO, tag, msg, null);
	}

	/**
	 * 输出INFO级别日志
	 * 
	 * @param tag
	 * @param msg
	 * @param dataJSONstr
	 */
	public static void i(String tag, String msg, String dataJSONstr) {
		trace(INFO, tag, msg, dataJSONstr);
	}

	/**
	 * 输出WARN级别日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		trace(WARN, tag, msg, null);
	}

	/**
	 * 输出WARN级别日志
	 * 
	 * @param tag
	 * @param msg
	 * @param dataJSONstr
	 */
	public static void w(String tag, String msg, String dataJSONstr) {
		trace(WARN, tag, msg, dataJSONstr);
	}

	/**
	 * 输出ERROR级别日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		trace(ERROR, tag, msg, null);
	}

	/**
	 * 输出ERROR级别日志
	 * 
	 * @param tag
	 * @param msg
	 * @param dataJSONstr
	 */
	public static void e(String tag, String msg, String dataJSONstr) {
		trace(ERROR, tag, msg, dataJSONstr);
	}

	/**
	 * 输出ASSERT级别日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void a(String tag, String msg) {
		trace(ASSERT, tag, msg, null);
	}

	/**
	 * 输出ASSERT级别日志
	 * 
	 * @param tag
	 * @param msg
	 * @param dataJSONstr
	 */
	public static void a(String tag, String msg, String dataJSONstr) {
		trace(ASSERT, tag, msg, dataJSONstr);
	}
	
	/**
	 * 输出访问某Activty的日志
	 * 
	 * @param activityName
	 * 		Activty的类名
	 *
	 */
	public static void visit(String activityName) {
		// Logged at the ALL level under the "visit" tag, with the Activity name as the message.
		trace(ALL, VISIT_TAG, activityName, null);
	}

	/**
	 * 输出日志
	 * 
	 * @param type
	 *            日志类型
	 * @param tag
	 *            标识
	 * @param msg
	 *            信息
	 * @param dataJSONStr
	 *            数据,JSON字符串
	 */
	public static void trace(int type, String tag, String msg,
			String dataJSONStr) {
		// No level filtering happens here; every call is a remote invoke. The service receives the
		// package name, then the level as a decimal string, tag, msg and data, which may be null.
		// Example: e("x","y") sends {"com.app","6","x","y",null}. A failure of this call is not
		// logged again.
		DcCore.invoke("DcLog.trace", new String[] { String.valueOf(type), tag,
				msg, dataJSONStr });
	}

}
