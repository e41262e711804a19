/*
 * Holds the fields of one app entry: identifiers, display fields, version, package and a local
 * file path. Values come in through one of the constructors, each filling a different subset, or
 * through setters. Any field not set stays null, except actionDown. Two getters derive values
 * instead of returning fields as stored.
 */
package com.symeza.dc.pojo;

public class AppRowVD {
	private String fileID;
	private String fileUrl;
	private String appID;// 软件ID
	private String appName;// 软件名称
	private String iconUrl;// 软件图标URL
	private String iconImageName;// 软件图标文件名
	private String authorName;// 软件作者
	private String appVer;// 当前版本号
	private String minSDKVer;// 最低支持SDK版本号
	/**
	 * Stored as given; only getFileSize adds the display label.
	 */
	private String fileSize;// 安装包大小
	private String downTimes;// 下载次数
	private String softLevel;// 软件级别
	private String globalMark;
	private String appSummary;// 应用描述
	/**
	 * Starts at -1 and changes only through setActionDown.
	 */
	private int actionDown = -1;
	private String createTime;
	private String appPackage;
	private String absolutePath;

	public AppRowVD() {
	}

	/**
	 * Fills only appVer and appPackage; every other String field stays null.
	 */
	public AppRowVD(String appVer, String appPackage) {
		super();
		this.appVer = appVer;
		this.appPackage = appPackage;
	}
	/**
	 * Argument order differs from the field order: version and package come first and the id last,
	 * so swapped String arguments still compile.
	 */
	public AppRowVD(String appVer, String appPackage,String appName, String absolutePath,String appId) {
		super();
		this.appVer = appVer;
		this.appPackage = appPackage;
		this.appName = appName;
		this.absolutePath = absolutePath;
		this.appID = appId;
		
	}	

	
	/**
	 * Leaves fileID, fileUrl, authorName, minSDKVer, downTimes, appSummary and createTime null.
	 */
	public AppRowVD(String appID, String appName, String iconUrl,
			String iconImageName, String appVer, String fileSize,
			String appPackage, String softLevel, String globalMark,
			String absolutePath) {
		super();
		this.appID = appID;
		this.appName = appName;
		this.iconUrl = iconUrl;
		this.iconImageName = iconImageName;
		this.appVer = appVer;
		this.fileSize = fileSize;
		this.appPackage = appPackage;
		this.softLevel = softLevel;
		this.globalMark = globalMark;
		this.absolutePath = absolutePath;
	}

	public void setActionDown(int _actiondown) {
		this.actionDown = _actiondown;
	}

	public int getActionDown() {
		return actionDown;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppNameWithVersion() {
		// Builds a file name with no separator, e.g. appName "Foo" and appVer "2.0" give
		// "Foo2.0.apk"; a null part becomes the text "null".
		return new StringBuilder(String.valueOf(appName)).append(getAppVer()).append(".apk").toString();
	}	
	
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconImageName() {
		return iconImageName;
	}

	public void setIconImageName(String iconImageName) {
		this.iconImageName = iconImageName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getMinSDKVer() {
		return minSDKVer;
	}

	public void setMinSDKVer(String minSDKVer) {
		this.minSDKVer = minSDKVer;
	}

	public String getFileSize() {
		// Not the raw field: wraps fileSize in a Chinese label, so "3M" reads "新版大小：3M" and a null
		// size shows "null".
		return String.format("新版大小：%s", fileSize);
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getSoftLevel() {
		return softLevel;
	}

	public void setSoftLevel(String softLevle) {
		this.softLevel = softLevle;
	}

	public String getDownTimes() {
		return downTimes;
	}

	public void setDownTimes(String downTimes) {
		this.downTimes = downTimes;
	}

	public String getAppSummary() {
		return appSummary;
	}

	public void setAppSummary(String appSummary) {
		this.appSummary = appSummary;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getGlobalMark() {
		return globalMark;
	}

	public void setGlobalMark(String globalMark) {
		this.globalMark = globalMark;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

}
