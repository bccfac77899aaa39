package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of the paged record screens. An adapter that listens to scrolling (the paged adapters)
 * is made the list's scroll listener, so it hears where the list is and calls back
 * updateHeaderView with the first visible row.
 */
public class AmazingListView extends ListView {

    private int headerPosition = -1;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AbsListView.OnScrollListener) {
            setOnScrollListener((AbsListView.OnScrollListener) adapter);
        }
    }

    /**
     * Keeps the row at the top of the list. The list draws no pinned header of its own, so the
     * position is only kept, and the list is redrawn when it changes.
     */
    public void updateHeaderView(int firstVisibleItem) {
        if (firstVisibleItem != headerPosition) {
            headerPosition = firstVisibleItem;
            invalidate();
        }
    }
}
