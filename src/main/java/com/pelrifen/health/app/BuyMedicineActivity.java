/*
 * Shows an online-pharmacy list fetched for the user's phone, and on tapping an entry asks in a
 * dialog before opening that entry's link in FunctionActivity. The click handler reads from
 * buyMedicineBean, which the request callback fills at the same moment it installs the adapter, so
 * rows only exist once that data is there.
 */
package com.pelrifen.health.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrifen.health.adapter.BuyMedicineAdapter;
import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.BuyMedicineBean;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.ScreenTools;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.google.gson.Gson;

/**
 * 在线购药
 */
public class BuyMedicineActivity extends BaseActivity {
    private ListView medicinelist;
    private BuyMedicineBean buyMedicineBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.medicine);
        setToptitle("网上药房");

        medicinelist = (ListView) findViewById(R.id.medicinelist);


        getMedicineList();
        // The clicked position maps straight to the datalist index, since the adapter is built
        // from that same list.
        medicinelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog(buyMedicineBean.getDatalist().get(position).getUnitname(),buyMedicineBean.getDatalist().get(position).getLinkurl());

            }
        });

    }

    /**
     * 购买列表
     */

    private void getMedicineList(){
        // Same request pattern as elsewhere: prepare the ApiUtil params, add the phone, append
        // getApi() to the URL.
        ApiUtil.getParams();
        ApiUtil.params.put("phone", SPModel.getPhone());

        String url = Global.SERVICE_URL+ Global.BUYMEDICINE_URL+ApiUtil.getApi();
        Log.e("网上药房",url);
        new Request() {
            @Override
            public void getdata(boolean bln, String rs) {
                // On a failed request nothing is shown and the list stays empty.
                if (bln){
                    Gson gson = new Gson();
                    buyMedicineBean = gson.fromJson(rs,BuyMedicineBean.class);
                    medicinelist.setAdapter(new BuyMedicineAdapter(BuyMedicineActivity.this,buyMedicineBean.getDatalist()));
                }
            }
        }.request(url,this);
    }

    /**
     * 跳转内嵌
     */
    private void dialog(final String title, final String url) {

        final Dialog dialog = new Dialog(this, R.style.Dialog);
        View dia = LayoutInflater.from(this).inflate(R.layout.buymedicinepop, null);
        ImageView mkusname = dia.findViewById(R.id.mkusname);
        // The logo depends only on an exact match of the link against one fixed address; any other
        // link gets the second image.
        if(url.equals("http://www.0618.com/")){
            Glide.with(this)
                    .load(R.mipmap.mkcountlogin)
                    .into(mkusname);
        }else {
            Glide.with(this)
                    .load(R.mipmap.countlogint)
                    .into(mkusname);
        }

        TextView yes = dia.findViewById(R.id.ok);
        TextView no = dia.findViewById(R.id.closedg);

        dialog.setContentView(dia);

        // Sizes the dialog after setContentView: width is the screen width minus 100 dp, height a
        // fixed 190 dp; if getScreenWidth reports 1080 and dip2px(100) gives 300, the width is
        // 780.
        Window dialogWindow = dialog.getWindow();
        int screenWidth = ScreenTools.getScreenWidth(BuyMedicineActivity.this);
        WindowManager.LayoutParams dialogp = dialogWindow.getAttributes();
        dialogp.width = screenWidth - ScreenTools.dip2px(BuyMedicineActivity.this, 100);
        dialogp.height = ScreenTools.dip2px(BuyMedicineActivity.this, 190);
        dialogWindow.setAttributes(dialogp);

        // Confirm dismisses the dialog first, then opens the link with the entry's unit name as
        // title; cancel only dismisses.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BuyMedicineActivity.this, FunctionActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
