/*
 * Loads and displays one transaction chosen in TradeActivity, keyed by the shipId intent extra.
 * onCreate binds the views, sizes the image and starts getTradeDetail. Its callback parses the
 * JSON into TradeDetailBean and fills each field with a labelled value.
 */
package com.pelrifen.health.app;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.TradeDetailBean;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.ImageTools;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class TradeDetailActivity extends BaseActivity {

    private TextView tradeorgan,payaccount,productname,tradetype,tradetime,tradenumber,systemnumber,type,money;

    private ImageView tradeimage;

    private String shipId;
    private String accType;
    private TradeDetailBean tradeDetailBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.tradedetail);
        setToptitle("交易详情");
        tradeorgan= (TextView) findViewById(R.id.tradeorgan);
        payaccount= (TextView) findViewById(R.id.payaccount);
        productname= (TextView) findViewById(R.id.productname);
        tradetype= (TextView) findViewById(R.id.tradetype);
        tradetime= (TextView) findViewById(R.id.tradetime);
        tradenumber= (TextView) findViewById(R.id.tradenumber);
        systemnumber= (TextView) findViewById(R.id.systemnumber);
        tradeimage= (ImageView) findViewById(R.id.tradeimage);
        type= (TextView) findViewById(R.id.type);
        money= (TextView) findViewById(R.id.money);

        ImageTools.ImageWH(this,6,1,1,tradeimage,0);
        shipId=getIntent().getStringExtra("shipId");
        accType=getIntent().getStringExtra("acctype");
        //账户类型图标（0 券，1 保，2 钱包），与明细列表一致
        int[] icons={R.mipmap.quan,R.mipmap.bao,R.mipmap.qianbao};
        int acc=Integer.parseInt(accType);
        Glide.with(this).load(acc>=0&&acc<icons.length?icons[acc]:R.mipmap.title_logo).into(tradeimage);
        //进行交易详情获取
        getTradeDetail();
    }

    private void getTradeDetail(){
        // Uses ApiUtil's static params map like every request here: getParams first, then shipId,
        // then getApi builds the query.
        ApiUtil.getParams();
        ApiUtil.params.put("shipId",shipId);
        String api=Global.SERVICE_URL+Global.TRADE_DETAIL+ApiUtil.getApi();
        Log.e("获取交易详情",api);
        new Request(){

            @Override
            public void getdata(boolean issuc, String data) {

                // On failure nothing is filled in, and the views keep their layout defaults.
                if (issuc){
                    tradeDetailBean=new Gson().fromJson(data,TradeDetailBean.class);
                    // The type name appears twice: bare in the header next to the amount, and
                    // labelled in the list below.
                    type.setText(tradeDetailBean.getTypeName());
                    money.setText(tradeDetailBean.getMoney());
                    tradeorgan.setText("交易机构: "+tradeDetailBean.getInstName());
                    payaccount.setText("付款账户: "+tradeDetailBean.getCardNo());
                    productname.setText("产品名称: "+tradeDetailBean.getGoodsName());
                    tradetype.setText("交易类型: "+tradeDetailBean.getTypeName());
                    tradetime.setText("交易时间: "+tradeDetailBean.getDatetime());
                    tradenumber.setText("交易流水号: "+tradeDetailBean.getCid());
                    // The system reference number shown is the same shipId used to request this
                    // page.
                    systemnumber.setText("系统参考号: "+tradeDetailBean.getShipId());
                }

            }
        }.request(api,TradeDetailActivity.this);
    }
}
