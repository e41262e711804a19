/*
 * Receives the show-notification broadcast, saves the message to the local message table and posts
 * a notification for it. The XML in the data extra is parsed down to a "userId,userName" text. A
 * non-empty result marks a user message; anything else is handled as a system message, titled with
 * the launcher label of the app named by the application ID. The context from onReceive is kept in
 * a field so that getSysInfo can create the shared PackageManager on first use.
 */
package com.symeza.dc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.service.DcCoreService;
import com.gardavex.util.DatabaseUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 实现接收广播，并完成消息通知
 */
public class ReceiverMessageCast extends BroadcastReceiver {

	private final String LOGTAG = "ReceiverMessageCast";
	private Context context;
	/**
	 * Static, so it is shared by every receiver instance. It is set on the first getSysInfo call
	 * and reused after that.
	 */
	private static PackageManager pManager;

	public ReceiverMessageCast() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context = context;
		Log.d(LOGTAG, "ReceiverMessageCast.onReceive()...");
		Log.d(LOGTAG, "action=" + action);
		if("com.gardavex.pm.pnclient.SHOW_NOTIFICATION".equals(action)) {
			String notificationId = intent.getStringExtra("NOTIFICATION_ID");
			String msgId = intent.getStringExtra("MESSAGE_ID");
			String title = intent.getStringExtra("NOTIFICATION_TITLE");
			String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
			String applicationID = intent.getStringExtra("APPLICATION_ID");
			String userInfo = intent.getStringExtra("NOTIFICATION_DATA");
			// analyisXml returns null when parsing fails and "" when the root has no children.
			// Both cases fall through to the system-message path below.
			userInfo = analyisXml(userInfo);
			String isSystem = "Y";
			String userId = "";
			String userName = "";
			if(userInfo!=null && !userInfo.equals("")) { //判断userInfo是否为系统消息
				// For example, "7,ops" gives userId "7" and userName "ops". A bare "7" gives
				// userId "7" and userName "".
				String[] user = userInfo.split(",");
				isSystem = "N";
				userId = user[0];
				userName = user.length > 1 ? user[1] : "";
			}
			String extend = intent.getStringExtra("NOTIFICATION_EXTEND");
			String uri = intent.getStringExtra("NOTIFICATION_URI");
			// The order must match the placeholders of dc_sql_insert_dc_e_msg. The constants "F"
			// and "N" fill the eighth and ninth slots.
			String[] params = {msgId,title,message,applicationID,
					userId,userName,isSystem,"F","N",extend,uri};
			// The core service is initialized with this context before the insert runs.
			DcCoreService.initalize(context);
			DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_e_msg"),params);
			Log.d(LOGTAG, "notificationId="+ notificationId);
			Log.d(LOGTAG, "applicationID="+ applicationID);
			Log.d(LOGTAG, "title="+ title);
			Log.d(LOGTAG, "message="+ message);
			Log.d(LOGTAG, "extend="+ extend);
			Log.d(LOGTAG, "applicationID=" + applicationID);
			Log.d(LOGTAG, "userId="+ userId);
			Log.d(LOGTAG, "userName="+ userName);
			Notifier notifier = new Notifier(context);
			String id="";
			String replyTo="";
			if(isSystem.equals("Y")) {
				// getSysInfo depends on the context stored at the top of onReceive.
				ResolveInfo ri = getSysInfo(applicationID);
				id = applicationID;
				// Falls back to the raw application ID when the package has no launcher activity.
				title = ri != null ? ri.loadLabel(pManager).toString() : applicationID;
				replyTo = "com.symeza.dc.ListMessageDetailsysActivity" ;
			}else {
				// For user messages the id is the whole "userId,userName" text, not just the
				// userId.
				id = userInfo;
				title = userName;
				replyTo = "com.symeza.dc.ListMessageDetailActivity";
			}
			notifier.notify(notificationId, id, title, message, replyTo,extend,isSystem);
		}
	}

	/**解析通过PMC传输过来的系统参数
	 */
	private String analyisXml(String xmldata) {
		// A null argument is appended as the text "null", which fails to parse and makes the
		// method return null.
		StringBuffer sBuffers = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sBuffers.append(xmldata);
		
		String str="";
		String returnInfo="";
		try {
			 str = sBuffers.toString();
			Log.d(LOGTAG, "******获取推送DATA******="+str);
			InputStream is = new ByteArrayInputStream(str.getBytes("utf-8"));			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects DOCTYPE declarations where the parser supports this feature. Parsers
				// that don't support it go on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			Document document = db.parse(is);
			Element rootElement = document.getDocumentElement();
			if (rootElement.hasChildNodes()) {
				// Only the first child's value is returned. For "<d>7,ops</d>" this gives "7,ops".
				// If the first child is an element, its node value is null.
				returnInfo = rootElement.getFirstChild().getNodeValue();
			}
		} catch (Exception ex) {
			Log.e(LOGTAG, "saveGpiEReport:" + ex.getMessage());
			// Any failure, such as malformed XML or an unsupported encoding, yields null instead
			// of an exception.
			return null;
		}
		return returnInfo;
	}
	
	/**获取系统信息，通过APPLICATION_ID
	 */
	private ResolveInfo getSysInfo(String packageName) {
		if(pManager == null) {//初始化PackageManager
			pManager = context.getPackageManager();
		}
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageName);
        List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
        // Returns the first launcher activity, or null when the package has none or is not
        // installed.
        return apps.isEmpty() ? null : apps.iterator().next();
	}
}
