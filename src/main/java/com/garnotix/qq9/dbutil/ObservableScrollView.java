/*
 * A ScrollView that passes every scroll-position change to one optional ScrollViewListener, after
 * the base class has handled it.
 */
package com.garnotix.qq9.dbutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * 滚动监听器
     */
    private ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滚动接口
     *
     * @param scrollListener
     */
    public void setScrollViewListener(ScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so the listener sees the view already at the new position (x,
        // y), with oldx and oldy as the previous position.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
