/*
 * Lets the user reset the payment password for the card named in the launching intent: it shows a
 * masked phone number, requests an SMS code for that phone, and submits the encrypted new password
 * with the code. Both requests first call ApiUtil.getParams(), then put their keys into the shared
 * static ApiUtil.params map and append ApiUtil.getApi() to the endpoint URL. Each request runs
 * through an anonymous Request whose getdata callback receives a success flag and the response
 * text. The three input fields are registered with an AutoPopLayout that is given a
 * SoftInputBoard.
 */
package com.pelrifen.health.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.TimerCount;
import com.pelrifen.health.sharepreference.SPModel;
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

/**
 * 找回支付密码
 */
public class FindPaymentPwd extends BaseActivity {


    /**
     * The three editable fields, in the order handed to AutoPopLayout; filled once in onCreate.
     */
    private List<android.widget.EditText> list;

    private android.widget.EditText paymentpwd;
    private android.widget.EditText okpaymentpwd;
    private android.widget.EditText verifycode;
    private android.widget.TextView getverify;
    private TextView submit;
    private TextView phone;
    /**
     * Read from the "cardNo" intent extra and sent as cardNo in the reset request; null if the
     * extra is absent.
     */
    private String cardNo;//卡片号码

    private AutoPopLayout autoPopLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.findpaymentpwd);
        setToptitle("找回支付密码");


        this.paymentpwd = (EditText) findViewById(R.id.paymentpwd);//密码
        this.okpaymentpwd = (EditText) findViewById(R.id.okpaymentpwd);//确认密码
        this.verifycode = (EditText) findViewById(R.id.verifycode);//验证码
        this.getverify = (TextView) findViewById(R.id.getverify);//获取验证码
        this.submit = (TextView) findViewById(R.id.submit);//提交
        this.phone = (TextView) findViewById(R.id.phone);//电话
        this.autoPopLayout = (AutoPopLayout) findViewById(R.id.autopop);


        list = new ArrayList<>();
        list.add(paymentpwd);
        list.add(okpaymentpwd);
        list.add(verifycode);

        final SoftInputBoard softInputBoard = new SoftInputBoard(this);

        // The fields are registered before the board is attached, and the activity is passed
        // inside a WeakReference so the layout holds no strong reference to it.
        autoPopLayout.hideSoftInputMethod(list, new WeakReference<>(this));

        autoPopLayout.initSoftInputBoard(softInputBoard);

        cardNo = getIntent().getStringExtra("cardNo");


        String ph = SPModel.getPhone();

        // SPModel.getPhone() must return at least 11 characters or substring throws; it keeps
        // characters 0 to 2 and 7 to 10, e.g. 12345678901 becomes 123****8901.
        phone.setText(ph.substring(0, 3) + "****" + ph.substring(7, 11));


        // Both buttons route to this activity's onClick, which calls BaseActivity's handler first.
        submit.setOnClickListener(this);
        getverify.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                String pwd = paymentpwd.getText().toString();//支付密码
                String okpwd = okpaymentpwd.getText().toString();//确认支付密码
                String code = verifycode.getText().toString();//验证码

                // Checks run in order, and the first failure shows a toast and breaks without
                // sending anything. An empty confirmation with a non-empty password fails at the
                // equality check.
                if (pwd == null || pwd.equals("")) {
                    setToast("请输入密码");
                    break;
                }

                if (!pwd.equals(okpwd)) {
                    setToast("两次密码不一致");
                    break;
                }

                if (code == null || code.equals("")) {
                    setToast("请输入验证码");
                    break;
                }

                // The password is passed on only in its form encrypted with Global.KEY; the code
                // is sent as typed.
                findpassword(EncryptionUtil.encrypt(pwd, Global.KEY), code);

                break;


            case R.id.getverify:
                // The code is requested for the full stored phone, not the masked text on screen.
                getVerify(SPModel.getPhone());

                break;

            default:
                break;
        }
    }

    /**
     * 找回密码
     *
     * @param pwd  加密后的新支付密码
     * @param code 短信验证码
     */
    private void findpassword(String pwd, String code) {
        // Runs before the puts on the shared static ApiUtil.params map that this request fills.
        ApiUtil.getParams();


        ApiUtil.params.put("cardNo", cardNo);//卡片号码
        ApiUtil.params.put("newPwd", pwd);//新密码
        ApiUtil.params.put("randCode", code);//验证码


        String url = Global.SERVICE_URL + Global.FIND_PAYMENT_PWD + ApiUtil.getApi();
        Log.e("找回支付密码", Global.SERVICE_URL + Global.FIND_PAYMENT_PWD);
        new Request() {
            @Override
            public void getdata(boolean state, String data) {
                // Nothing is shown when state is false. A retcode of "0" closes the screen, and
                // rettext is toasted for every parsed reply, success or not. A missing key throws
                // JSONException, which is only printed.
                if (state) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String retcode = jsonObject.getString("retcode");
                        String rettext = jsonObject.getString("rettext");
                        if (retcode.equals("0")) {
                            finish();
                        }
                        setToast(rettext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url, this);

    }


    /**
     * 获取验证码
     *
     * @param phone 接收验证码的手机号
     */
    private void getVerify(String phone) {

        ApiUtil.getParams();
        // After getParams, systype is removed from the shared map, so this SMS request is sent
        // without it.
        ApiUtil.params.remove("systype");

        ApiUtil.params.put("phone", phone);
        // msgType is sent as the literal "5".
        ApiUtil.params.put("msgType", "5");


        String url = Global.SERVICE_URL + Global.GET_SMS + ApiUtil.getApi();
        Log.e("获取短信验证码", url);
        new Request() {
            @Override
            public void getdata(boolean state, String data) {
                if (state) {
                    // A 120 s countdown (1000 * 120 ms, one tick each 1000 ms) is bound to the
                    // getverify view. It starts on any transport success, before the reply is
                    // parsed, so it runs even when retcode reports an error.
                    TimerCount timerCount = new TimerCount(1000 * 120L, 1000, getverify);
                    timerCount.start();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String retcode = jsonObject.getString("retcode");
                        String rettext = jsonObject.getString("rettext");
                        setToast(rettext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url, this);
    }


}
