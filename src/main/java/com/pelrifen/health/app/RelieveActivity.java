/*
 * Unlinks a card from the account. The holder name and card number arrive as intent extras, and
 * the payment password is typed through an in-app SoftInputBoard. On submit, the encrypted
 * password is sent with the card number. A retcode of "0" opens the page built by
 * DirectPaymentActivity.goWebView and closes this screen, and the server's rettext is toasted in
 * either case. The forget link opens FindPaymentPwd for the same card.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.hr.nipurem.softinput.AutoPopLayout;
import com.hr.nipurem.softinput.SoftInputBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RelieveActivity extends BaseActivity {

    private TextView username;
    private TextView cardno;
    private TextView forgetpwd;
    private TextView submit;
    private EditText paymentpwd;
    private AutoPopLayout autopop;
    /*
    * 软键盘的数组
    * */
    private List<EditText> list;
    private String name;
    private String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.relieve);
        setToptitle("解除关联");
        paymentpwd=findViewById(R.id.paymentpwd);
        forgetpwd=findViewById(R.id.forgetpwd);
        submit=findViewById(R.id.submit);
        username=findViewById(R.id.name);
        cardno=findViewById(R.id.cardno);
        autopop=findViewById(R.id.autopop);
        cardNo = getIntent().getStringExtra("cardNo");
        name = getIntent().getStringExtra("name");
        forgetpwd.setOnClickListener(this);
        submit.setOnClickListener(this);
        // Lists the fields handed to AutoPopLayout.hideSoftInputMethod; here that is only the
        // payment password.
        list=new ArrayList<>();
        list.add(paymentpwd);
      SoftInputBoard softInputBoard= new SoftInputBoard(this);
        autopop.hideSoftInputMethod(list,new WeakReference<Activity>(this));
        autopop.initSoftInputBoard(softInputBoard);
        username.setText(name+":");
        cardno.setText(cardNo);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            /*
            * 解除关联cardNo	Y	String	卡号_
            cardPwd	Y	String	卡密码
            * */
            case R.id.forgetpwd://忘记密码
               startActivity(new Intent(this,FindPaymentPwd.class).putExtra("cardNo",cardNo));
                break;
            case R.id.submit:
                String pwd = paymentpwd.getText().toString();
                // Only an empty string is rejected. Any other input is encrypted with Global.KEY
                // before it leaves this screen.
                if(pwd==null||pwd.equals("")){
                    setToast("请输入支付密码");
                }else {
                    relieve(EncryptionUtil.encrypt(pwd,  Global.KEY));
                }
                break;
        }
    }

    /**
     * Expects an already encrypted password. The parameters go into the static ApiUtil.params map
     * after getParams() and before getApi() is appended to the URL, so keep that order.
     */
    private void relieve(String pwd) {
        ApiUtil.getParams();
        ApiUtil.params.put("cardNo",cardNo);
        ApiUtil.params.put("cardPwd",pwd);
        String url = Global.SERVICE_URL + Global.RELEVE + ApiUtil.getApi();
        Log.e("解除卡关联",Global.SERVICE_URL + Global.RELEVE);
        new Request(){

            @Override
            public void getdata(boolean isSuc, String data) {
                // When isSuc is false nothing happens, and a body that cannot be parsed only
                // prints its stack trace; in both cases the screen stays open.
                if(isSuc) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        String retcode = jsonObject.getString("retcode");
                        String rettext = jsonObject.getString("rettext");
                        // On success this screen is replaced. The toast below still runs, so
                        // rettext is shown in both outcomes.
                        if(retcode.equals("0")){
                            startActivity(DirectPaymentActivity.goWebView(RelieveActivity.this));
                            finish();
                        }
                        setToast(rettext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url, RelieveActivity.this);
    }
}
