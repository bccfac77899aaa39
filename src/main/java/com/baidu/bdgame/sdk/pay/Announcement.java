/*
 * Data holder for one system announcement, filled by AnnouncementList.parse; beginTime and endTime
 * are millisecond times parsed from text, which getActiveNotices compares against a current time.
 */
package com.baidu.bdgame.sdk.pay;

/**
 * 系统公告对象
 */
public class Announcement {

	/** 公告的id */
    private String id;
    /** 公告的内容 */
    private String content;
    /** 公告的地址 */
    private String url;
    /** 公告的开始时间 */
    private long beginTime;
    /** 公告的结束时间 */
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // A null url prints as an empty string, but a null id or content prints as null.
        return "Announcement [id:" + id + ", content:" + content + ", url:" + (url == null ? "" : url) + "]";
    }

}
