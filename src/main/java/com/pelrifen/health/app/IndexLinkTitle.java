/*
 * Pairs a title TextView with an optional index TextView.
 */
package com.pelrifen.health.app;

import android.widget.TextView;

class IndexLinkTitle {

    public IndexLinkTitle(TextView title) {
        this.title = title;
    }

    public TextView title;

    public TextView index;


}
