/*
 * One tab of the news category bar. A tap passes this tab to the AllNewsActivity host through
 * updateType, and select switches the marker view and text colour; typeFlg carries the category
 * flag that updateType can read.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.app.AllNewsActivity;

/**
 * 新闻分类
 */
public class NewsTab extends LinearLayout {

    private String tabName;

    private TextView tabText;

    private TextView selected;

    private String typeFlg;

    public NewsTab(Context context, String tabName, String typeFlg) {
        super(context);
        this.tabName = tabName;
        this.typeFlg = typeFlg;
        init();
    }

    /**
     * XML-built tabs run init with tabName null, so they show no text and have no typeFlg.
     */
    public NewsTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.news_tab, this);
        tabText = (TextView) findViewById(R.id.tab_text);
        tabText.setText(tabName);
        selected = (TextView) findViewById(R.id.tab_selected);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                display();
            }
        });
    }

    public void display() {
        // The host must be an AllNewsActivity, or the cast fails on tap.
        AllNewsActivity mContext = (AllNewsActivity) getContext();
        mContext.updateType(this);
    }

    public void select(boolean s) {
        if (s) {
            selected.setVisibility(View.VISIBLE);
            tabText.setTextColor(getResources().getColor(R.color.title_background));
        } else {
            // INVISIBLE, not GONE, keeps the marker's space so the tab height does not change when
            // switching tabs.
            selected.setVisibility(View.INVISIBLE);
            tabText.setTextColor(getResources().getColor(R.color.hs));
        }
    }

    public String getTypeFlg() {
        return typeFlg;
    }
}
