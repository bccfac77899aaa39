/*
 * Turns the AnnounceList array of a server JSON response into Announcement objects, then filters
 * them by time into label/value notices. parse checks every entry and rejects the whole list when
 * any required field is missing, parseTime converts the text times to milliseconds, and
 * getActiveNotices keeps the entries whose window contains a given time.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公告列表
 */
public class AnnouncementList {

	/** 公告列表 */
    private List<Announcement> announcements;

    private AnnouncementList() {
    }
    
    /**
     * Returns null when AnnounceList is absent or not an array, or when any entry fails a check or
     * cannot be read; an empty array yields a list with no announcements. optString gives an empty
     * string for missing keys, so the TextUtils checks catch absent fields too.
     */
    public static AnnouncementList parse(JSONObject jsonObject) {

        AnnouncementList announcementList = null;
        JSONArray array = jsonObject.optJSONArray("AnnounceList");
        // 公告列表字段[AnnounceList]非空
        if (array != null) {

            List<Announcement> announcements = new ArrayList<Announcement>();

            for (int i = 0; i < array.length(); i++) {

                try {
                    JSONObject obj = array.getJSONObject(i);

                    // 公告id[AnnounceId]非空
                    String id = obj.optString("AnnounceId");
                    if (TextUtils.isEmpty(id)) {
                        return null;
                    }

                    // 公告内容[content]非空
                    String content = obj.optString("Content");
                    if (TextUtils.isEmpty(content)) {
                        return null;
                    }

                    // 公告链接[url]无需非空
                    String url = obj.optString("LinkUrl");

                    // 公告开始时间[BeginTime]非空
                    String beginTime = obj.optString("BeginTime");
                    if (TextUtils.isEmpty(beginTime)) {
                        return null;
                    }

                    // 公告结束时间[EndTime]非空
                    String endTime = obj.optString("EndTime");
                    if (TextUtils.isEmpty(endTime)) {
                        return null;
                    }

                    Announcement ancmt = new Announcement();
                    ancmt.setId(id);
                    ancmt.setContent(content);
                    // A missing LinkUrl is stored as an empty string, which getActiveNotices
                    // passes through as the notice value.
                    ancmt.setUrl(url);
                    ancmt.setBeginTime(parseTime(beginTime));
                    ancmt.setEndTime(parseTime(endTime));
                    announcements.add(ancmt);

                }
                catch (JSONException e) {
                    return null;
                }
            }

            announcementList = new AnnouncementList();
            announcementList.setAnnouncements(announcements);
        }
        return announcementList;
    }

    @SuppressLint("SimpleDateFormat")
    private static long parseTime(String date) {

        // Parsing uses the device's default time zone; text that does not match the pattern leaves
        // time at 0 after printing the stack trace, so such an end time makes the announcement
        // inactive for any positive current time.
        long time = 0;
        // 将时间字符串转换为yyyy-MM-dd HH:mm:ss格式解析
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date tmp = format.parse(date);
            time = tmp.getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * 根据当前时间，过滤不在有效期内的公告
     * 
     * @return 在有效期内的公告列表
     */
    public List<LabelValue> getActiveNotices(long currentTime) {

        List<LabelValue> notices = new ArrayList<LabelValue>(2);

        if (announcements == null) {
            return notices;
        }

        for (int i = 0; i < announcements.size(); i++) {

            Announcement announcement = announcements.get(i);
            // Both bounds are inclusive: with begin 100 and end 200, currentTime 200 is kept and
            // 201 is dropped. The content becomes the label and the link the value.
            if (announcement.getBeginTime() <= currentTime && announcement.getEndTime() >= currentTime) {
                LabelValue notice = new LabelValue();
                notice.setLabel(announcement.getContent());
                notice.setValue(announcement.getUrl());
                notices.add(notice);
            }
        }

        return notices;
    }

    private void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }

}
