package com.baidu.bdgame.sdk.pay;

public class StatEventIds {

    public static LogTag newTag(int id) {
        return LogTag.newTag(id);
    }

    public static LogTag tag(int id) {
        return LogTag.newTag(id);
    }

    public static LogTag getEventId(int id) {
        return LogTag.newTag(id);
    }
}
