/*
 * Shows a news feed split into tabs and loaded page by page. On create it sizes a page from the
 * screen height, adds an all tab, starts LoadNewsGroupTask for the category tabs that addGroup
 * later receives, and calls display on the all tab. updateType clears the list for a chosen tab
 * and requests its first page. Reaching the bottom of the scroll view requests the next page
 * through scrollScreenLoadNews. addNews appends the results and stores the last item's addtime and
 * infoid in loadNewsMap as the cursor. The newsLoad and newsLast flags block a new request while
 * one is pending or after the last page.
 */
package com.pelrifen.health.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.asyncTask.LoadNewsGroupTask;
import com.pelrifen.health.asyncTask.LoadNewsTask;
import com.pelrifen.health.bean.News;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.listener.ScrollViewListener;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.view.MKScrollView;
import com.pelrifen.health.view.NewsItem;
import com.pelrifen.health.view.NewsTab;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AllNewsActivity extends TitleActivity implements LoadNewsTask.NewsLoaderCallbacks {

    /**
     * Tabs keyed by type name, in insertion order. The key check keeps a type name from getting a
     * second tab.
     */
    private Map<String, NewsTab> newsMap = new LinkedHashMap<String, NewsTab>();
    private NewsTab curr;
    private LinearLayout tabAll;
    /**
     * True while a LoadNewsTask is outstanding, so scrolling to the bottom does not start another.
     */
    private boolean newsLoad;
    /**
     * Set when a page comes back short or empty, and cleared whenever a tab is selected.
     */
    private boolean newsLast;
    /**
     * Request parameters shared between calls. Each task is given its own copy, so later edits do
     * not affect a request already handed off.
     */
    private LinkedHashMap<String, String> loadNewsMap = new LinkedHashMap<String, String>();

    /**
     * Rows per request. init recomputes it from the screen height.
     */
    private int pagesize = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_all_news);

        bar.show();
        menu.setVisibility(View.INVISIBLE);
        title.setText("健康资讯");

        init();
    }

    /**
     * 初始化信息页面
     * 头部菜单
     */
    public void init() {
        //根据屏幕高度计算每页加载条数
        pagesize = new Double(Global.CURRENT_SCREEN_HEIGHT / MKAppUtil.dpTopx(91)).intValue();
        
        // The all tab uses type flag "0".
        NewsTab newsAll = new NewsTab(AllNewsActivity.this, "全部", "0");
        newsMap.put("全部", newsAll);

        //初始化头部菜单标签
        tabAll = (LinearLayout) findViewById(R.id.head_tab);
        tabAll.addView(newsAll);

        //滚动监听
        ((MKScrollView) findViewById(R.id.content_scroll))
                .setListener(new ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ScrollView scrollView,
                                                int x, int y, int oldX, int oldY) {
                        View meta = scrollView.getChildAt(0);

                        int totalHeight = meta.getMeasuredHeight();
                        //滚动到末端
                        if (totalHeight <= scrollView.getHeight() + y) {
                            if (newsLoad) {
                                return;
                            }
                            //最后一项
                            if (newsLast) {
                                return;
                            }

                            //加载更多
                            scrollScreenLoadNews();
                        }
                    }
                });

        //菜单和新闻信息加载
        new LoadNewsGroupTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        newsMap.get("全部").display();
    }

    /**
     * add group list, after load group list
     */
    public void addGroup(List<News> group) {
        if (group == null || group.isEmpty()) {
            return;
        }
        LinearLayout head = (LinearLayout) findViewById(R.id.head_tab);

        //insert tip label list
        NewsTab tip;
        for (News typeNews : group) {
            // Skips type names that already have a tab, including one equal to the all tab's
            // label.
            if (newsMap.get(typeNews.getTypename()) == null) {
                tip = new NewsTab(this, typeNews.getTypename(),
                        typeNews.getInfotype());
                head.addView(tip);
                newsMap.put(typeNews.getTypename(), tip);
            }
        }
    }

    /**
     * 点击菜单栏对信息列表进行跟新，并加载信息
     * when label change, reload
     */
    public void updateType(NewsTab tab) {

        if (curr != null) {
            curr.select(false);
        }

        curr = tab;
        tab.select(true);


        LinearLayout newsContent = (LinearLayout) findViewById(R.id.index_news_layout);
        newsContent.removeAllViews();

        ProgressBar pb = (ProgressBar) findViewById(R.id.load_news_progress);
        pb.setVisibility(View.VISIBLE);


        TextView newsTip = (TextView) findViewById(R.id.news_tip);
        newsTip.setVisibility(View.GONE);

        // An empty addtime and infoid reset the cursor, so the request asks for the first page of
        // the new type.
        loadNewsMap.put("infotype", tab.getTypeFlg());
        loadNewsMap.put("addtime", "");
        loadNewsMap.put("infoid", "");
        loadNewsMap.put("pagesize", String.valueOf(pagesize));
        newsLoad = true;
        newsLast = false;

        // Runs on the thread-pool executor, so it can proceed alongside LoadNewsGroupTask.
        new LoadNewsTask(AllNewsActivity.this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new LinkedHashMap<String, String>(loadNewsMap));

    }

    @Override
    public void addNews(List<News> news) {
        newsLoad = false;

        //disable load news progress bar
        ProgressBar pb = (ProgressBar) findViewById(R.id.load_news_progress);
        pb.setVisibility(View.GONE);
        TextView newsTip = (TextView) findViewById(R.id.news_tip);
        newsTip.setVisibility(View.VISIBLE);


        // A null or empty result marks the end of the feed.
        if (news == null || news.size() <= 0) {
            newsLast = true;
            newsTip.setText("没有更多了");
            return;
        }

        // Results whose first item has a different type from the selected tab are dropped, such as
        // a late page for an earlier tab. Any exception during the comparison is ignored, and the
        // page is added.
        try {
            if (!news.get(0).getInfotype()
                    .equals(curr.getTypeFlg())) {
                return;
            }
        } catch (Exception e) {
        }

        LinearLayout newsContent = (LinearLayout) findViewById(R.id.index_news_layout);

        for (int i = 0; i < news.size(); i++) {
            News curr = news.get(i);

            newsContent.addView(new NewsItem(AllNewsActivity.this, curr));
        }
        //init load news params
        loadNewsMap.put("addtime", news.get(news.size() - 1).getAddtime());
        loadNewsMap.put("infoid", news.get(news.size() - 1).getInfoid());
        //set news tip
        if (pagesize == news.size()) {
            newsTip.setText("上拉查看更多");
        } else {
            newsLast = true;
            newsTip.setText("没有更多了");
        }
    }

    /**
     * 当屏幕滑动底部进行信息加载操作
     */
    public void scrollScreenLoadNews() {
        TextView newsTip = (TextView) findViewById(R.id.news_tip);
        newsTip.setVisibility(View.GONE);

        ProgressBar pb = (ProgressBar) findViewById(R.id.load_news_progress);
        pb.setVisibility(View.VISIBLE);
        newsLoad = true;
        // Uses execute, the default executor, with a copy of the current cursor parameters.
        new LoadNewsTask(AllNewsActivity.this)
                .execute(new LinkedHashMap<String, String>(loadNewsMap));
    }
}
