/*
 * Positional source of label and value strings that a scrolling marquee reads by index.
 */
package com.baidu.bdgame.sdk.pay;

public abstract class MarqueeDataSource {
    public abstract int getCount();
    public abstract boolean hasValue(int position);
    public abstract String getLabel(int position);
    public abstract String getValue(int position);
}
