package com.bridetra.platform.ui.game;

import com.bridetra.platform.bean.Announcement;
import com.bridetra.platform.bean.NoticeInfo;
import com.bridetra.platform.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the announcement request (request type 110): the notices ("notices") and the action
 * notices ("actions"). A list the reply leaves out is empty.
 */
public class AnnouncementList extends Response {

	private List<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	private List<Announcement> actionList = new ArrayList<Announcement>();

	public AnnouncementList(JSONObject json) throws JSONException {
		JSONArray notices = json.optJSONArray("notices");
		if (notices != null) {
			for (int i = 0; i < notices.length(); i++) {
				noticeList.add(new NoticeInfo(notices.getJSONObject(i)));
			}
		}
		JSONArray actions = json.optJSONArray("actions");
		if (actions != null) {
			for (int i = 0; i < actions.length(); i++) {
				actionList.add(new Announcement(actions.getJSONObject(i)));
			}
		}
	}

	public List<NoticeInfo> getNoticeList() {
		return noticeList;
	}

	public List<Announcement> getActionList() {
		return actionList;
	}
}
