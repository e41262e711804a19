/*
 * Serves three DcMessage commands over the dc_e_msg table: listing an application's messages by
 * read state, marking one as read, and finding whom to reply to. Each command reads its arguments
 * from params by position. Each answers with a RetFactory success or failure string.
 */
package com.gardavex.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.factory.RetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 该类描述 DcMessage的接口服务实现类，消息保存在dc_e_msg表中（由推送广播写入）
 */
public class MessageService extends AbstractDcService {

	@Override
	public String execute(Context context, DcSQLiteDatabase db, String cmdName,
			String[] params) {
		if(cmdName.equals("DcMessage.getMessageList")){
			return this.getMessageList(db, params);
		}else if(cmdName.equals("DcMessage.confirm")){
			return this.confirm(db, params);
		}else if(cmdName.equals("DcMessage.reply")){
			return this.reply(db, params);
		}
		// Command names are matched exactly. Any other name fails with code 1.
		return RetFactory.createFail(1, "no method for "+cmdName);
	}

	/**
	 * 调用应用的消息列表：status 0 未读，1 已读
	 */
	public String getMessageList(DcSQLiteDatabase db, String[] params){
		// params[0] is the application id. params[1] of "1" selects read rows (Y); any other
		// value, including "0", selects unread rows (N).
		List<Map<String,String>> rs=db.find(DcSqlFactory.getSql("dc_sql_select_dc_e_msg_by_application_id_and_is_read"),
				new String[]{params[0], "1".equals(params[1])?"Y":"N"});
		return RetFactory.createOK(JSON.toJSONString(rs));
	}

	/**
	 * 确认收到消息（id为列表中的id）：标记为已读
	 */
	public String confirm(DcSQLiteDatabase db, String[] params){
		String[] args=new String[]{params[0], params[1]};
		// Checking first gives the caller code 2 for an unknown id, instead of an update that
		// silently matches nothing.
		if(db.findOne(DcSqlFactory.getSql("dc_sql_select_dc_e_msg_by_application_id_and_id"), args).size()==0){
			return RetFactory.createFail(2, "no message");
		}
		db.execSQL(DcSqlFactory.getSql("dc_sql_update_dc_e_msg_read_by_application_id_and_id"), args);
		return RetFactory.createSimpleOK();
	}

	/**
	 * 回复消息：返回消息发送人（回复对象），系统消息没有发送人
	 */
	public String reply(DcSQLiteDatabase db, String[] params){
		Map<String,String> msg=db.findOne(DcSqlFactory.getSql("dc_sql_select_dc_e_msg_by_application_id_and_id"),
				new String[]{params[0], params[1]});
		if(msg.size()==0){
			return RetFactory.createFail(2, "no message");
		}
		// Only an explicit "N" counts as a user message. A null or any other value is treated as a
		// system message and fails with code 3.
		if(!"N".equals(msg.get("isSystem"))){
			return RetFactory.createFail(3, "system message has no sender");
		}
		Map<String,String> to=new HashMap<String,String>();
		to.put("userId", msg.get("userId"));
		to.put("userName", msg.get("userName"));
		return RetFactory.createOK(JSON.toJSONString(to));
	}
}
