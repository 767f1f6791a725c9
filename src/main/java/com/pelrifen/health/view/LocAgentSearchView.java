/*
 * Search header for the nearby-agent screen. It sizes the search box to the screen width, loads
 * agent categories from the server through a LoaderManager loader, and lays them out as a
 * three-column grid of selectable buttons. A keyword search and a category tap both end in
 * findAgent. findAgent hides the grid and starts LocAgentTask with the keyword, the category id
 * looked up in nameVal by the text of hiddenType, and the activity's current position. Only the
 * one-argument constructor inflates the layout, sets activity and calls init.
 */
package com.pelrifen.health.view;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.pelrifen.health.R;
import com.pelrifen.health.app.LocAgentActivity;
import com.pelrifen.health.asyncTask.LocAgentTask;
import com.pelrifen.health.bean.AgentType;
import com.pelrifen.health.bean.ServerRes;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.HttpClientServer;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索抬头
 */
public class LocAgentSearchView extends LinearLayout implements LoaderManager.LoaderCallbacks<List<AgentType>> {

    /**
     * 当前类别
     */
    private TextView curTypeBut;
    /**
     * 查询关键字
     */
    private EditText searchKey;
    /**
     * Host screen; it supplies the loader manager, the title, the current position and the context
     * for LocAgentTask. It is set only by the one-argument constructor.
     */
    private LocAgentActivity activity;
    /**
     * Category grid; a touch on the search box shows it, and hideType hides it.
     */
    private LinearLayout typeView;
    /**
     * Holds the display name of the selected category, which findAgent turns into an id through
     * nameVal; the search button clears it so that a keyword search normally runs without a
     * category id.
     */
    private TextView hiddenType;
    /**
     * Category display name to category id, filled in onLoadFinished; if two categories share a
     * name, the later id wins.
     */
    private Map<String, String> nameVal = new HashMap();

    /**
     * The cast fails unless the context is a LocAgentActivity; the layout must be inflated before
     * init because init finds its children by id.
     */
    public LocAgentSearchView(Context context) {
        super(context);
        activity = (LocAgentActivity) context;
        LayoutInflater.from(context).inflate(R.layout.search, this);
        init();
    }

    /**
     * Leaves the view bare: no layout is inflated, activity stays unset and init is not called.
     */
    public LocAgentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Same as the two-argument constructor: nothing is inflated and init is not called.
     */
    public LocAgentSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void init() {
        // 根据屏幕宽度设置搜索输入框宽度
        LinearLayout searchInput = (LinearLayout) findViewById(R.id.search_input);
        // Width is the screen width less dpTopx(65), truncated to int; for example, if dpTopx(65)
        // is 195 on a 1080-pixel screen, the box gets 885 pixels.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                new Double(Global.CURRENT_SCREEN_WIDTH
                        - MKAppUtil.dpTopx(65)).intValue(),
                LayoutParams.WRAP_CONTENT);
        // One margin value is used on all four sides.
        int margin = MKAppUtil.dpTopx(10);
        param.rightMargin = margin;
        param.topMargin = margin;
        param.leftMargin = margin;
        param.bottomMargin = margin;
        searchInput.setLayoutParams(param);

        // Loader id 0 with no arguments; startLoading reaches onStartLoading, which forces the
        // background request for the category list.
        activity.getLoaderManager().initLoader(0, null, this).startLoading();

        //类别展示view
        typeView = (LinearLayout) findViewById(R.id.typeView);

        searchKey = (EditText) findViewById(R.id.search_key);
        // 光标到输入框后，显示类别查询窗口
        searchKey.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the grid only on the press, not on move or release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    typeView.setVisibility(View.VISIBLE);
                }
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // places the cursor.
                return false;
            }
        });
        // 失去光标后隐藏键盘
        searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs after each clearFocus call in this class, so every search or category pick
                // also closes the keyboard.
                if (!hasFocus) {
                    InputMethodManager imm2 = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        hiddenType = (TextView) findViewById(R.id.hidden_type);

        ((TextView) findViewById(R.id.search_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //更改附近网点标记
                        activity.setTitle("附近网点");
                        // Clearing focus triggers the focus listener, which hides the keyboard.
                        searchKey.clearFocus();
                        // Drops any category so that only the keyword filters the search.
                        hiddenType.setText(null);
                        // Restores the normal look of the previously chosen category button.
                        if (curTypeBut != null) {
                            curTypeBut
                                    .setBackgroundResource(R.drawable.search_type_button);
                        }
                        findAgent();
                    }
                });
    }

    @Override
    public Loader<List<AgentType>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<List<AgentType>>(getContext()) {
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not start loading when it is started; without forceLoad,
                // loadInBackground would never run.
                forceLoad();
            }

            @Override
            public List<AgentType> loadInBackground() {
                HttpClientServer<ServerRes<AgentType>> clientServer = null;
                try {
                    clientServer = new HttpClientServer<ServerRes<AgentType>>(
                            Global.SERVICE_URL + Global.QUERY_AGENT_TYPE_URL) {
                    };

                    Log.d("SettingsActivity", "获取商户类型地址:"
                            + Global.SERVICE_URL + Global.QUERY_AGENT_TYPE_URL);

                    // Request parameters in insertion order; only systype is sent.
                    Map params = new LinkedHashMap();
                    params.put("systype", Global.SYSTYPE);

                    ServerRes<AgentType> response = clientServer.request(params,
                            null);

                    // Only a successful response yields a list, copied into a new ArrayList. A
                    // failed response, or any exception (including a null data list), returns
                    // null, which onLoadFinished ignores.
                    if (response.isSucc()) {
                        List<AgentType> agentTypeList = new ArrayList<AgentType>();
                        agentTypeList.addAll(response.getDatalist());
                        return agentTypeList;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<AgentType>> loader,
                               List<AgentType> data) {
        if (data != null) {
            // Builds rows of three cells. For example, seven categories give rows of 3, 3 and 1,
            // and the padding loop then adds two blanks to the last row.
            typeView = (LinearLayout) findViewById(R.id.typeView);
            typeView.removeAllViews();
            LinearLayout ll = null;
            for (AgentType agentType : data) {
                nameVal.put(agentType.getTypename(), agentType.getTypeid());
                // A new row starts before the first category and whenever the current row already
                // holds three cells.
                if (ll == null || ll.getChildCount() == 3) {
                    ll = new LinearLayout(getContext());
                    ll.setLayoutParams(new LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Weight sum 3 with weight 1 per cell gives each cell a third of the row
                    // width.
                    ll.setWeightSum(3);
                    typeView.addView(ll);
                }
                TextView tv = new TextView(getContext());
                tv.setText(agentType.getTypename());
                tv.setTextSize(12);
                tv.setBackgroundResource(R.drawable.search_type_button);
                float weight = (float) 1.0;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, weight);
                int margin = MKAppUtil.dpTopx(5);
                param.bottomMargin = margin;
                param.topMargin = margin;
                param.rightMargin = margin;
                param.leftMargin = margin;
                tv.setLayoutParams(param);
                tv.setGravity(Gravity.CENTER);
                // Selecting a category clears the keyword, marks this button with the disabled
                // background, records it as curTypeBut and stores its name in hiddenType for
                // findAgent.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tv = ((TextView) v);
                        // 改变上个类别
                        if (curTypeBut != null) {
                            curTypeBut
                                    .setBackgroundResource(R.drawable.search_type_button);
                        }
                        // 清空查询条件
                        searchKey.setText(null);
                        searchKey.clearFocus();
                        tv.setBackgroundResource(R.drawable.button_disabled);
                        curTypeBut = tv;
                        hiddenType.setText(tv.getText());

                        //更改附近网点标记
                        String agentActivityTxt = "附近网点 - "+tv.getText();
                        activity.setTitle(agentActivityTxt);

                        findAgent();
                    }
                });
                ll.addView(tv);
            }
            // 最后一行补足空白占位
            while (ll != null && ll.getChildCount() < 3) {
                // Placeholder with the same weight, margins and gravity as a category button, but
                // with no text, background or click handler.
                ll.addView(new TextView(getContext()) {
                    {
                        float weight = (float) 1.0;
                        LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, weight);
                        int margin = MKAppUtil.dpTopx(5);
                        tvparam.bottomMargin = margin;
                        tvparam.topMargin = margin;
                        tvparam.rightMargin = margin;
                        tvparam.leftMargin = margin;
                        setLayoutParams(tvparam);
                        setGravity(Gravity.CENTER);
                    }
                });
            }
        }
    }

    /**
     * Nothing is held from the loaded list, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<List<AgentType>> loader) {

    }

    /**
     * 查询商户
     */
    public void findAgent() {
        // Hides the grid first, even when no search can start.
        hideType();
        LatLng locPosition = activity.getLocPosition();
        // No search starts until the activity has a position.
        if (locPosition != null) {
            // With no category selected, the id lookup gives null, so the task gets a null
            // category.
            LocAgentTask task = new LocAgentTask(activity, searchKey.getText()
                    .toString(), nameVal.get(hiddenType.getText().toString()));

            // Latitude first, then longitude.
            task.execute(locPosition.latitude, locPosition.longitude);
        }
    }

    /**
     * 隐藏类别查询窗口
     */
    public void hideType() {
        typeView.setVisibility(View.GONE);
        // Clearing focus also triggers the focus listener that hides the keyboard.
        searchKey.clearFocus();
    }
}
