package com.bridetra.platform.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetra.platform.bean.NoticeInfo;
import com.bridetra.platform.util.ResourceUtil;

import java.util.List;

/**
 * The notices of the announcement dialog, one row each: title, time and text.
 */
public class NoticeListAdapter extends BaseAdapter {

	private Activity activity;
	private List<NoticeInfo> notices;

	public NoticeListAdapter(Activity activity, List<NoticeInfo> notices) {
		this.activity = activity;
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					ResourceUtil.getLayoutId(activity, "dk_notice_item"), parent, false);
		}
		NoticeInfo notice = notices.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getId(activity, "dk_tv_notice_title")))
				.setText(notice.getTitle());
		((TextView) convertView.findViewById(ResourceUtil.getId(activity, "dk_tv_notice_time")))
				.setText(notice.getTime());
		((TextView) convertView.findViewById(ResourceUtil.getId(activity, "dk_tv_notice_content")))
				.setText(notice.getContent());
		return convertView;
	}
}
