/*
 * Shows the transaction list for one card passed in by intent, with pull-to-refresh, load-more
 * paging and a type filter in a popup grid. Paging is cursor-based: the date, time and shipId of
 * the last received row are sent to fetch the next page of 10, and all three empty means the first
 * page. getTrade builds the request from these fields and type, and its callback uses the same
 * emptiness to decide whether to replace or append rows. filterPop must run before the grid
 * listener is attached, because it creates filtergrid and starts loading the filter options.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.pelrifen.health.adapter.TradeAdapter;
import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.FilterBean;
import com.pelrifen.health.bean.TradeEntity;
import com.pelrifen.health.common.CommonAdapter;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.ViewHolder;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.pelrifen.health.view.XGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TradeActivity extends BaseActivity {

    private String cardNo;

    private TextView name;
    private TextView cardnnmber;

    private TextView fiter;

    private ListView tradelist;

    private XRefreshView tradexf;
    private LinearLayout nodata;
    private TradeAdapter adapter;
    private List<TradeEntity.DatalistBean> list;
    private TradeEntity tradeEntity;

    /**
     * An empty string means not set; getTrade leaves such fields out of the request.
     */
    private String type="";
    private String date="";
    private String time="";
    private String shipId="";

    private LinearLayout showpop;
    private PopupWindow popupWindow;
    private XGridView filtergrid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.tradeactivity);
        setToptitle("交易明细");
        tradelist= (ListView) findViewById(R.id.tradelist);
        name= (TextView) findViewById(R.id.name);
        cardnnmber= (TextView) findViewById(R.id.cardnnmber);
        fiter= (TextView) findViewById(R.id.fiter);
        showpop= (LinearLayout) findViewById(R.id.showpop);
        tradexf= (XRefreshView) findViewById(R.id.tradexf);
        nodata= (LinearLayout) findViewById(R.id.nodata);
        //从交易明细列表传递数据   人员名字和人员卡号
        cardNo=getIntent().getStringExtra("cardno");
        name.setText(getIntent().getStringExtra("name")+"：");
        cardnnmber.setText(cardNo);

        list=new ArrayList<>();
        // The adapter holds this same list instance, so later clear and add calls followed by
        // notifyDataSetChanged update the view.
        adapter=new TradeAdapter(TradeActivity.this,list);
        tradelist.setAdapter(adapter);

        fiter.setOnClickListener(this);

        //获取交易明细列表
        getTrade();
        //获取筛选弹出界面
        filterPop();
        tradexf.setPullLoadEnable(true);
        tradexf.setPullRefreshEnable(true);
        tradexf.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                //下拉刷新  进行明细刷新list
                date="";
                // Only the cursor is reset; the chosen type filter stays in force for the
                // refreshed first page.
                time="";
                shipId="";
                getTrade();
            }

            @Override
            public void onRelease(float direction) {
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }

            @Override
            public void onLoadMore(boolean isSlience) {
                //上拉刷新获取下一页数据条件
                if (tradeEntity!=null&&tradeEntity.getDatalist().size()!=0){
                    date=tradeEntity.getDatalist().get(tradeEntity.getDatalist().size()-1).getDate();
                    time=tradeEntity.getDatalist().get(tradeEntity.getDatalist().size()-1).getTime();
                    shipId=tradeEntity.getDatalist().get(tradeEntity.getDatalist().size()-1).getShipId();
                }
                //上拉刷新  获取下一页明细数据
                getTrade();
            }
        });

        // filtergrid exists only after filterPop above. Taps can arrive only once its adapter is
        // set, which happens after filterBean is assigned, so index i maps into filterBean's list.
        filtergrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                type=filterBean.getDatalist().get(i).getCode();
                date="";
                time="";
                shipId="";
                popupWindow.dismiss();
                if (list!=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                //筛选框点击重新获取明细列表
                getTrade();
            }
        });

        tradelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(TradeActivity.this,TradeDetailActivity.class);
                //列表点击跳转到交易明细详情界面，传递特征码和账户类型
                intent.putExtra("shipId",list.get(i).getShipId());
                intent.putExtra("acctype",list.get(i).getAccType());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId()==R.id.fiter){
            // The button label doubles as toggle state. "筛选" opens the popup and becomes "取消";
            // "取消" clears rows and all conditions, closes the popup and reloads.
            if (fiter.getText().toString().equals("筛选")){
                //点击筛选
                fiter.setText("取消");
                popupWindow.setFocusable(true);
                //显示筛选框
                popupWindow.showAsDropDown(showpop);
            }else {
                //点击取消
                if (list!=null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                //还原全部筛选条件
                fiter.setText("筛选");
                type="";
                date="";
                time="";
                shipId="";
                //收起筛选项
                popupWindow.dismiss();
                //取消筛选刷新获取明细列表
                getTrade();
            }
        }
    }

    //获取交易明细列表
    private void getTrade(){
        // ApiUtil.params is a static map used by every screen. getParams is called first, then
        // this request's keys are added before getApi builds the query string.
        ApiUtil.getParams();
        ApiUtil.params.put("cardNo",cardNo);
        if (!type.equals("")){
            ApiUtil.params.put("type",type);
        }
        if (!date.equals("")){
            ApiUtil.params.put("date",date);
        }
        if (!time.equals("")){
            ApiUtil.params.put("time",time);
        }
        if (!shipId.equals("")){
            ApiUtil.params.put("shipId",shipId);
        }
        // Page size is fixed at 10 rows per request.
        ApiUtil.params.put("pagesize","10");
        String api= Global.SERVICE_URL+Global.TRADE_URL+ApiUtil.getApi();
        Log.e("查询交易明细",api);
        new Request(){

            @Override
            public void getdata(boolean issuc, String data) {

                if (issuc){
                    tradeEntity=new Gson().fromJson(data,TradeEntity.class);
                    // This is the same test that refresh and filter reset rely on. No cursor means
                    // a first-page load, so the refresh indicator stops and old rows are dropped;
                    // otherwise new rows are appended after the current ones.
                    if (date!=null&&date.equals("")&&time!=null&&time.equals("")&&shipId!=null&&shipId.equals("")){
                        //刷新获取第一页数据
                        tradexf.stopRefresh();
                        list.clear();
                    }else {
                        //上拉加载更多
                        tradexf.stopLoadMore();
                    }

                    for (int i=0;i<tradeEntity.getDatalist().size();i++){
                        list.add(tradeEntity.getDatalist().get(i));
                    }
                    // With zero rows, the refresh view is hidden and the empty placeholder shown;
                    // e.g. a filter with no matches on the first page.
                    if (list.size()==0){
                        //显示暂无数据
                        nodata.setVisibility(View.VISIBLE);
                        tradexf.setVisibility(View.GONE);
                    }else {
                        //显示明细列表
                        nodata.setVisibility(View.GONE);
                        tradexf.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }


                }else {
                    // On failure both indicators stop, so neither refresh nor load-more keeps
                    // spinning; the list is left as it was.
                    tradexf.stopRefresh();
                    tradexf.stopLoadMore();
                }

            }
        }.request(api,TradeActivity.this);
    }

    //筛选弹出框
    private void filterPop(){
        //初始化弹出框
        popupWindow=new PopupWindow(TradeActivity.this);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        View vp=LayoutInflater.from(TradeActivity.this).inflate(R.layout.filterpop,null);
        filtergrid=vp.findViewById(R.id.filtergrid);
        // Content is attached now, but the grid stays empty until filterData's callback sets its
        // adapter.
        popupWindow.setContentView(vp);

        //获取筛选条件
        filterData();
    }

    private FilterBean filterBean;
    //获取筛选条件
    private void filterData(){
        ApiUtil.getParams();
        String api= Global.SERVICE_URL+Global.TRADE_TYPE_URL+ApiUtil.getApi();
        Log.e("筛选条件",api);
        new Request(){

            @Override
            public void getdata(boolean issuc, String data) {
                if (issuc){
                    filterBean=new Gson().fromJson(data,FilterBean.class);
                    List<FilterBean.DatalistBean> filterlist=filterBean.getDatalist();
                    // Each option cell shows the option name; the code of the tapped one becomes
                    // type.
                    CommonAdapter<FilterBean.DatalistBean> filterAdapter=new CommonAdapter<FilterBean.DatalistBean>(TradeActivity.this,filterlist,R.layout.filteritem) {
                        @Override
                        public void convert(ViewHolder holder, FilterBean.DatalistBean bean) {
                            TextView filtertext=(TextView) holder.getView(R.id.filtertext);
                            filtertext.setText(bean.getName());
                        }
                    };
                    filtergrid.setAdapter(filterAdapter);
                }
            }
        }.request(api,TradeActivity.this);
    }
}
