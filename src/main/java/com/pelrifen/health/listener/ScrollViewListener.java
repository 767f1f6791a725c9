package com.pelrifen.health.listener;

import android.widget.ScrollView;

/**
 * ScrollView 滚动监听
 */
public interface ScrollViewListener {
    /**
     * 滚动回调
     */
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
