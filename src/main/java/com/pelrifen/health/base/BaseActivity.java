/*
 * Base activity that registers each instance with ActivityManager on creation and builds its
 * content as a shared title bar stacked above a page layout. Subclasses must call initView before
 * setToptitle, since the title view is looked up only there.
 */
package com.pelrifen.health.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrifen.health.R;
import com.pelrifen.health.app.ActivityManager;

/**
 * 直付理赔页面的基类：顶部标题栏（后退、标题）加页面布局
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    private TextView toptitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets ActivityManager.finishAllActivity close this page along with the
        // others.
        ActivityManager.getAppManager().addActivity(this);
    }

    /**
     * 设置页面布局，上方加标题栏
     * @param layoutResID 页面布局
     */
    protected void initView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(getLayoutInflater().inflate(R.layout.title, root, false));
        // A height of zero with weight 1 makes the page layout fill whatever height the title bar
        // leaves.
        root.addView(getLayoutInflater().inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        toptitle = (TextView) findViewById(R.id.title_str);
        findViewById(R.id.title_back).setOnClickListener(this);
        // INVISIBLE hides the menu slot but keeps its space in the title bar.
        findViewById(R.id.title_menu).setVisibility(View.INVISIBLE);
    }

    public void setToptitle(String title) {
        toptitle.setText(title);
    }

    public void setToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        //标题栏后退
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }
}
