/*
 * Holds one first-open record as parsed by getFirstOpenAppTime: a plain mutable bean with a getter
 * and setter for each of its seven fields and no checks. Fields absent from the JSON arrive as 0
 * or an empty string.
 */
package com.elnenor.beautyaccount.firstopenapp.bean;

public class FirstOpenApp {
	private int id;//主键id
	private String deviceMark;//设备ID
	private long userId;//用户id
	private long firstTime;//首次打开app时间戳
	private long updateTime;//更新时间
	private String projectName;//项目名称
	private String appName;//app名称

	public String getAppName() {
		return appName;
	}

	public String getDeviceMark() {
		return deviceMark;
	}

	public long getFirstTime() {
		return firstTime;
	}

	public int getId() {
		return id;
	}

	public String getProjectName() {
		return projectName;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDeviceMark(String deviceMark) {
		this.deviceMark = deviceMark;
	}

	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Used by the logging in getFirstOpenAppTime; string fields are quoted, and a null one prints
	 * as null.
	 */
	@Override
	public String toString() {
		return "FirstOpenApp{" +
				"id=" + id +
				", deviceMark='" + deviceMark + '\'' +
				", userId=" + userId +
				", firstTime=" + firstTime +
				", updateTime=" + updateTime +
				", projectName='" + projectName + '\'' +
				", appName='" + appName + '\'' +
				'}';
	}
}
