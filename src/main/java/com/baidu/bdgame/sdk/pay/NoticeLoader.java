/*
 * Gathers pay-center notices for a PayCenterPresenter host into one shared list. loadNotices sends
 * two requests through PayNoticeApi: plain notices are appended, while activity notices are
 * inserted at the front. The activity response's ActionBundle is also merged into the host's
 * bundle. Each non-empty addition asks the host to perform operation 9999. After clear the list is
 * null, so later results are dropped and hasNotices returns false.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class NoticeLoader {

    private PayCenterPresenter host;
    private List<LabelValue> notices = null;

    public NoticeLoader(PayCenterPresenter host) {
        this.host = host;
        notices = new ArrayList<LabelValue>();
    }

    public List<LabelValue> getNotices() {
        return notices;
    }

    public boolean hasNotices() {
        return notices != null && !notices.isEmpty();
    }

    public void loadNotices() {
        PayNoticeApi.requestNotices(host.getContext(), new ResultCallback4<List<LabelValue>>() {
            @Override
            public void onResult(int resultCode, String msg, List<LabelValue> data) {
                addNotices(data);
            }
        });

        PayNoticeApi.requestActivityNotices(host.getContext(), new ResultCallback4<ActivityListResult>() {
            @Override
            public void onResult(int resultCode, String msg, ActivityListResult data) {
                if (resultCode == 0 && data != null) {
                    addTopNotices(data.getValidActivities());
                    applyCoupon(data.getActivityInfo());
                }
            }
        });
    }

    private void addNotices(List<LabelValue> items) {
        if (notices == null || items == null || items.isEmpty()) {
            return;
        }
        notices.addAll(items);
        host.performOperation(9999);
    }

    private void addTopNotices(List<ActivityDetail> items) {
        if (notices == null || items == null || items.isEmpty()) {
            return;
        }

        // Inserting at index 0 puts activity notices ahead of every notice already held.
        notices.addAll(0, items);
        host.performOperation(9999);

        RecordManager.report(host.getContext(), LogTag.newTag(40));
    }

    private void applyCoupon(ActionBundle bundle) {
        if (bundle == null) {
            return;
        }

        // An empty bundle is created first so the merge always has a target.
        if (host.getPayChannel() == null) {
            host.setPayChannel(new ActionBundle());
        }

        host.getPayChannel().merge(bundle);
    }

    public void clear() {
        if (notices != null) {
            notices.clear();
            notices = null;
        }
    }
}
