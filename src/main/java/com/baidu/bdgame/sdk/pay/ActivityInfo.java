/*
 * Mutable holder for one activity entry with its id, expired flag, begin and end time strings and
 * raw info JSON. ActivityDispatcher parses the times with yyyy-MM-dd HH:mm:ss and may fill in
 * missing ones, and PayChannelList reads the info.
 */
package com.baidu.bdgame.sdk.pay;

public class ActivityInfo {
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	
	public boolean isExpired() {
		return expired;
	}
	
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	public String getBeginTime() {
		return beginTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public String getEndTime() {
		return endTime;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getInfo() {
		return info;
	}

	private String id;
	private boolean expired;
	private String beginTime;
	private String endTime;
	private String info;
}
