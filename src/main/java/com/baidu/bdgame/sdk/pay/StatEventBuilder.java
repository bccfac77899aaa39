package com.baidu.bdgame.sdk.pay;

/**
 * Timing tags (PerformanceTag) under the name some screens build them by:
 * StatEventBuilder.newPerformanceTag(id).withState(ok).
 */
public class StatEventBuilder extends PerformanceTag {

    private StatEventBuilder(int id) {
        super(id);
    }
}
