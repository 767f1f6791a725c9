/*
 * Base activity that locks portrait orientation and installs a custom action bar view holding
 * back, title and menu controls. Subclasses get these as protected fields and may override
 * initTitle. Calling setContentView hides the bar again, so subclasses show full screen by
 * default.
 */
package com.pelrifen.health.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 标题栏
 * 注意：默认复合此标题栏的Activity为全屏展示
 */
public class TitleActivity extends AppCompatActivity {
    private String TAG = "TitleActivity";
    //全局公用页面标题控件，后退按钮，标题文字控件
    protected Button back;
    protected TextView title;
    protected Button menu;
    protected ActionBar bar;
    private TitleActivity titleActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // bar must be set before any setContentView call, since the override below uses it;
        // subclasses therefore call super.onCreate first.
        bar = getSupportActionBar();
        bar.setCustomView(R.layout.title);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        back = (Button) bar.getCustomView().findViewById(R.id.title_back);
        title = (TextView) bar.getCustomView().findViewById(R.id.title_str);
        menu = (Button) bar.getCustomView().findViewById(R.id.title_menu);
        titleActivity = this;
        // Called last, after all three controls are found, so overriding versions can rely on
        // them.
        initTitle();
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        bar.hide();
    }
    /**
     * 初始化公用标题栏信息
     */
    protected void initTitle() {
        //默认实现点击任意界面后退按钮结束当前Activity功能
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default back action finishes whichever subclass instance this is.
                titleActivity.finish();
            }
        });
    }
    //设置title的名称
    public TextView getTitleTextView() {
        return title;
    }
}
