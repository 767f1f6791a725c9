/*
 * Shows the welcome pages in a ViewPager whose adapter also acts as the page change listener, and
 * registers the activity with ActivityManager. statMain posts a zero-delay task to the calling
 * thread's looper that opens the login screen and closes this page, so the switch runs after the
 * current event has finished.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelrifen.health.adapter.NavigationPagerAdapter;

/**
 * 欢迎页
 *
 */
public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        ActivityManager.getAppManager().addActivity(this);
        getSupportActionBar().hide();
        init();
    }

    public void init(){
        ViewPager viewPager = findViewById(R.id.nav_page);
        NavigationPagerAdapter adapter = new NavigationPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
    }

    /**
     * 进入主页
     */
    public void statMain(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(NavigationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 0);
    }
}
