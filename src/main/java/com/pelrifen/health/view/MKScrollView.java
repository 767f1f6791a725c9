/*
 * ScrollView that passes every scroll-position change to an optional ScrollViewListener, after the
 * base class has handled it. With no listener set, it behaves like a plain ScrollView.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelrifen.health.listener.ScrollViewListener;

/**
 * 自定义的ScrollView
 *
 */
public class MKScrollView extends ScrollView {

    private ScrollViewListener listener;

    public MKScrollView(Context context) {
        super(context);

    }

    public MKScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MKScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every listener call passes this view with the new and old horizontal and vertical
        // offsets.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public ScrollViewListener getListener() {
        return listener;
    }

    public void setListener(ScrollViewListener listener) {
        this.listener = listener;
    }
}
