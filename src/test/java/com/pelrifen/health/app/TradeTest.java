/*
 * Robolectric tests of the transaction list and transaction detail screens, run against a local
 * HealthServer that each test restarts. trades() opens the wallet with two cards, clicks the first
 * card's detail button and launches the TradeActivity that starts. rows() then blocks until the
 * list adapter reaches an expected count, so paging, refresh and filtering are all checked by row
 * totals. The polling helpers come from WalletTest through the static import.
 */
package com.pelrifen.health.app;

import static com.pelrifen.health.app.WalletTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.pelrifen.health.Host;
import com.pelrifen.health.server.HealthServer;
import com.pelrifen.health.sharepreference.SPModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    @Before
    public void reset() {
        // Stopping before starting gives each test fresh server data, so card edits made by an
        // earlier test do not carry over.
        HealthServer.stop();
        Host.server();
        SPModel.setPhone("13800000001");
    }

    static ListView rows(TradeActivity t, int n) {
        ListView l = t.findViewById(R.id.tradelist);
        // The count must match exactly: 10 is the first page and 12 is the list after load-more. A
        // count that never matches fails through until.
        until(() -> l.getAdapter().getCount() == n);
        return l;
    }

    static TradeActivity trades() {
        DirectPaymentActivity a = wallet(2);
        // Row 0 is card C1; started() skips component-less intents before returning the detail
        // intent.
        row(a, 0).findViewById(R.id.detailed).performClick();
        return (TradeActivity) Host.launch(started(a));
    }

    // 交易明细：第一页 10 条，上拉加载其余，下拉刷新回到第一页；无交易显示暂无数据
    @Test
    public void tradesRefreshedAndPaged() {
        TradeActivity t = trades();
        ListView l = rows(t, 10);
        assertEquals(C1, text(t, R.id.cardnnmber));
        View r = l.getAdapter().getView(0, null, l);
        assertEquals("2019-06-20", text(r, R.id.tradedate));
        assertEquals("消费-解放碑大药房", text(r, R.id.companyname));
        XRefreshView x = t.findViewById(R.id.tradexf);
        // Load-more appends the remaining 2 rows, giving 12. Refresh then resets the list to the
        // first page of 10.
        x.startLoadMore();
        rows(t, 12);
        x.startRefresh();
        rows(t, 10);
        // A card number with no trades, opened directly with extras, must show the empty view.
        TradeActivity e = start(TradeActivity.class, "cardno", "6228000000000005", "name", "李四");
        until(() -> e.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // With the server stopped, the first load fails with a toast. After a restart, load-more
        // still yields 10 rows, the first page.
        HealthServer.stop();
        TradeActivity f = start(TradeActivity.class, "cardno", C1, "name", "张三");
        toast("网络请求失败");
        Host.server();
        ((XRefreshView) f.findViewById(R.id.tradexf)).startLoadMore();
        rows(f, 10);
    }

    // 加载下一页后筛选“消费”从头列出，取消后回到全部
    @Test
    public void filterAndCancel() {
        TradeActivity t = trades();
        rows(t, 10);
        ((XRefreshView) t.findViewById(R.id.tradexf)).startLoadMore();
        rows(t, 12);
        // The filter button's label turns to the cancel text, and its popup grid offers the
        // consume filter first.
        t.findViewById(R.id.fiter).performClick();
        assertEquals("取消", text(t, R.id.fiter));
        android.widget.GridView g = popup().getContentView().findViewById(R.id.filtergrid);
        assertEquals("消费", text(g.getAdapter().getView(0, null, g), R.id.filtertext));
        g.performItemClick(null, 0, 0);
        HomeTest.idle(50);
        ListView l = t.findViewById(R.id.tradelist);
        assertTrue(l.getChildCount() <= l.getAdapter().getCount());
        // The filtered list restarts from the top with 9 rows. Clicking the button again returns
        // to the full first page of 10.
        rows(t, 9);
        t.findViewById(R.id.fiter).performClick();
        rows(t, 10);
        assertEquals("筛选", text(t, R.id.fiter));
    }

    // 交易详情，图标按账户类型
    @Test
    public void tradeDetail() {
        TradeActivity t = trades();
        rows(t, 10).performItemClick(null, 0, 0);
        Intent i = started(t);
        // The first trade passes account type "1" to the detail screen; the icon chosen for it is
        // only checked for being non-null.
        assertEquals("1", i.getStringExtra("acctype"));
        TradeDetailActivity d = (TradeDetailActivity) Host.launch(i);
        until(() -> text(d, R.id.money).equals("-35.50"));
        assertEquals("交易机构: 解放碑大药房", text(d, R.id.tradeorgan));
        assertEquals("系统参考号: T0012", text(d, R.id.systemnumber));
        assertEquals("交易流水号: C190620001", text(d, R.id.tradenumber));
        until(() -> ((ImageView) d.findViewById(R.id.tradeimage)).getDrawable() != null);
    }
}
