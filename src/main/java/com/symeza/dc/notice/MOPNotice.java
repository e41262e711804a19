/*
 * Holds one notice's id, title and publish date. The constructor turns a millisecond timestamp
 * string into a yyyy-MM-dd date, and the detail URL is the server base address with the id
 * appended.
 */
package com.symeza.dc.notice;

import com.symeza.config.MOPConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MOPNotice
{

	private int nId;
	private String nTitle;//公告标题
	private String nTime;//发布时间
	public static final String NOTICE_URL_DETAIL = MOPConfig.SERVER_IP_ADDR + "/api/notice?contentId=";

	public MOPNotice(int id, String title, String time){
		this.nId = id;
		this.nTitle = title;
		this.setUpdateTime(time);
	}


	private void setUpdateTime(String time){
		SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd");
		// time must parse as a long of epoch milliseconds, or the NumberFormatException escapes
		// the constructor; formatting uses the device's default time zone.
		this.nTime = fomatter.format(new Date(Long.valueOf(time)));
	}

	public int getNoticeId() {
		return this.nId;
	}

	public String getNoticeTitle() {
		return this.nTitle;
	}

	//获取特定公告的内容地址
	public String getNoticeUrl() {
		return NOTICE_URL_DETAIL + String.valueOf(this.nId);
	}

	public String getUpdateTime()
	{
		return this.nTime;
	}
}
