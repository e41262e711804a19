package com.gardavex;

/**
 * 消息
 * 
 */
public class DcMessage {

	/**
	 * 用户消息列表
	 * 
	 * @param status
	 *            消息状态
	 * 
	 * 同步消息
	 * 
	 * 默认返回格式
	 * 
	 */
	public static String getMessageList(int status) {
		// The status is sent as its decimal string; the reply envelope is returned unparsed.
		String retStr = DcCore.invoke("DcMessage.getMessageList", new String[] { String.valueOf(status) });
		return retStr;
	}

	/**
	 * 确认收到数据
	 * 
	 * 
	 * 
	 * @param messageID
	 * 
	 *            消息ID 成功回调:{ret:0,msg:'ok'}
	 * 
	 *            失败回调:{ret:1,msg:'fail'}
	 */
	public static String confirm(long messageID) {
		// The ID is sent as a decimal string, so 42 becomes "42".
		String retStr = DcCore.invoke("DcMessage.confirm", new String[] { String.valueOf(messageID) });
		return retStr;
	}

	/**
	 * 回复消息
	 * 
	 * @param messageID
	 */
	public static String reply(long messageID) {
		String retStr = DcCore.invoke("DcMessage.reply", new String[] { String.valueOf(messageID) });
		return retStr;
	}
}
