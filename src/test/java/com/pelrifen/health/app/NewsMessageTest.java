/*
 * Robolectric tests of the paged news and message lists, driven through the real activities. Each
 * test opens the main screen for a seeded phone with main from HomeTest. It reads rows through the
 * small view helpers below and asks for the next page by scrolling the content scroll view to its
 * bottom. Page loads finish asynchronously, so checks wait through Host.waitFor. settle is called
 * before titles are read, and the footer tip text serves as the signal of the paging state.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.HomeTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsMessageTest {
    /**
     * Reads the text of the view with this id inside each direct child of list, in child order. A
     * child lacking that view throws a NullPointerException.
     */
    static List<String> titles(ViewGroup list, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }

    /**
     * Clicks every tab whose subtree has a view that find matches by name. If no tab matches,
     * nothing is clicked.
     */
    static void tab(ViewGroup tabs, String name) {
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (find((ViewGroup) tabs.getChildAt(i), name) != null) tabs.getChildAt(i).performClick();
    }

    static void bottom(Activity a) {
        ScrollView s = a.findViewById(R.id.content_scroll);
        // Going to the top first makes the jump to the bottom a real change of position, even when
        // the view already sits at the bottom.
        s.scrollTo(0, 0);
        // 100000 px is more than the content height here, and ScrollView clamps it to the bottom.
        s.scrollTo(0, 100000);
    }

    static String tip(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitTip(Activity a, int id, String text) {
        // The failure message is the tip text read before the wait starts.
        assertTrue(tip(a, id), Host.waitFor(() -> text.equals(tip(a, id))));
    }

    // 首页资讯：5 条一页，上拉按游标加载下一页，到底"没有更多了"；点开资讯
    @Test
    public void homeNewsPages() {
        MainActivity m = main("13800000001");
        ViewGroup list = m.findViewById(R.id.index_news_layout);
        // The first page holds five items.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 5));
        assertEquals("上拉加载更多", tip(m, R.id.news_tip));
        bottom(m);
        waitTip(m, R.id.news_tip, "没有更多了");
        // A second scroll after "没有更多了" must add nothing: the list stays at 5 + 3 = 8 titles.
        bottom(m);
        settle();
        assertEquals(List.of("夏季饮食注意事项", "直付理赔怎么用", "中医养生小常识", "高温天气防中暑", "商业医疗保险的免赔额",
                "科学运动每天半小时", "理赔材料清单", "睡眠与免疫力"), titles(list, R.id.news_item_title));
        // Child 1 is "直付理赔怎么用". Its page is INDEX_AD_IMG_URL plus news/102.html, with title update
        // off.
        list.getChildAt(1).performClick();
        Intent i = next(m);
        assertEquals("直付理赔怎么用|" + Global.INDEX_AD_IMG_URL + "news/102.html", page(i));
        assertFalse(i.getBooleanExtra("updateTitle", true));
    }

    // 全部资讯：分类标签；整页后下一页为空即到底；切换中途的旧分类页被丢弃
    @Test
    public void allNewsByCategory() {
        MainActivity m = main("13800000001");
        m.findViewById(R.id.newsAll).performClick();
        Activity a = Host.next(m);
        ViewGroup tabs = a.findViewById(R.id.head_tab), list = a.findViewById(R.id.index_news_layout);
        // Three category tabs are expected.
        assertTrue(Host.waitFor(() -> tabs.getChildCount() == 3));
        waitTip(a, R.id.news_tip, "上拉查看更多");
        assertEquals(5, list.getChildCount());
        // The two tab switches come back to back, so the page for 健康资讯 can arrive after 保险知识 is
        // chosen. The three titles checked below show that this late page was dropped.
        tab(tabs, "健康资讯");
        tab(tabs, "保险知识");
        waitTip(a, R.id.news_tip, "没有更多了");
        settle();
        // 保险知识 has three items, fewer than a page of five, so the tip says there is no more
        // without any scrolling.
        assertEquals(List.of("直付理赔怎么用", "商业医疗保险的免赔额", "理赔材料清单"), titles(list, R.id.news_item_title));
        tab(tabs, "健康资讯");
        // 健康资讯 fills a full page of five, so another page may exist.
        waitTip(a, R.id.news_tip, "上拉查看更多");
        bottom(a);
        // The next page comes back empty, which ends the list while the count stays at 5.
        waitTip(a, R.id.news_tip, "没有更多了");
        assertEquals(5, list.getChildCount());
    }

    // 我的消息分页；一次滚动到底只请求一页（request 在滚动时置位）
    @Test
    public void messagesPageOncePerScroll() {
        // A screen height of 100dp makes the list taller than the view, so the scroll view can
        // actually scroll.
        RuntimeEnvironment.setQualifiers("h100dp");
        MainActivity m = main("13800000001");
        m.findViewById(R.id.index_head_mess_view).performClick();
        Activity a = Host.next(m);
        ViewGroup list = a.findViewById(R.id.message_all);
        waitTip(a, R.id.not_mess, "上拉查看更多");
        assertEquals(5, list.getChildCount());
        bottom(a);
        // Two scrolls to the bottom in a row. The six rows expected (5 + 1) show that only one
        // further page was requested.
        bottom(a);
        waitTip(a, R.id.not_mess, "没有更多了");
        settle();
        assertEquals(List.of("理赔到账通知", "理赔受理通知", "优惠券到账", "保单生效提醒", "系统升级公告", "欢迎使用"),
                titles(list, R.id.message_item_type));
        list.getChildAt(0).performClick();
        // The message page is INDEX_AD_IMG_URL plus msg/206.html.
        assertEquals("理赔到账通知|" + Global.INDEX_AD_IMG_URL + "msg/206.html", page(next(a)));
    }
}
