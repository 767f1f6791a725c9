/*
 * Offers two actions on one card, whose number and holder name come in as intent extras: changing
 * the card password and starting a direct payment. Submit checks that the old, new and
 * confirmation passwords are filled in and that the two new ones match, then encrypts both with
 * Global.KEY and sends them; a retcode of "0" closes the screen. The payment image gathers the
 * type "1" vouchers from SPModel.list and, when there are any, lets the user pick one from a
 * wheel. It then asks for the password in a SercurityDialog. payment requests a dynamic code and
 * opens ScanCodeActivity with it.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.DirectPayEntity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.FormatDateUtil;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.pelrifen.health.view.SercurityDialog;
import com.pelrifen.health.wheelview.BottomDialog;
import com.pelrifen.health.wheelview.WheelView;
import com.hr.nipurem.softinput.AutoPopLayout;
import com.hr.nipurem.softinput.SoftInputBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {


    private TextView username;
    private TextView cardno;
    private EditText oldpwd;
    private EditText newpwd;
    private TextView submit;
    private AutoPopLayout autopop;
    /*
    * 软键盘的数组
    * */
    private List<EditText> list;
    private EditText oknewpwd;
    private BottomDialog bottomDialog;
    private String cardNo;
    private ImageView smzfimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.report);
        setToptitle("挂失");
        username=findViewById(R.id.username);
        cardno=findViewById(R.id.cardno);
        oldpwd=findViewById(R.id.oldpwd);
        newpwd=findViewById(R.id.newpwd);
        oknewpwd=findViewById(R.id.oknewpwd);
        submit=findViewById(R.id.submit);
        autopop=findViewById(R.id.autopop);
        smzfimage=findViewById(R.id.smzfimage);
        username.setText(getIntent().getStringExtra("name")+":");

        cardNo = getIntent().getStringExtra("cardNo");
        cardno.setText(cardNo);
        // These three password fields are handed to AutoPopLayout for the SoftInputBoard.
        list=new ArrayList<>();
        list.add(oldpwd);
        list.add(newpwd);
        list.add(oknewpwd);
        SoftInputBoard softInputBoard= new SoftInputBoard(this);
        autopop.hideSoftInputMethod(list,new WeakReference<Activity>(this));
        autopop.initSoftInputBoard(softInputBoard);
        submit.setOnClickListener(this);
        smzfimage.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            /*
            * 修改卡密码 updatecardpwd
            * 参数名称	最大长度	类型	备注
            cardNo	Y	String	卡号_
            cardPwd	Y	String	卡密码_
            newPwd	Y	String	新密码_
            * */
            case R.id.smzfimage://直接支付
                // This local list hides the list field and keeps only vouchers whose type is "1".
                // SPModel.list is read directly, so it must be non-null here.
                List<DirectPayEntity.DatalistBean.VoucherListBean> list =new ArrayList<>();
                for (int i = 0; i <  SPModel.list.size(); i++) {
                    if( SPModel.list.get(i).getType().equals("1")) {
                        list.add(SPModel.list.get(i));
                    }
                }
                // With no such voucher the wheel is skipped and the password dialog opens
                // directly.
                if (list.size() != 0) {
                    buttomdialog(list);
                } else {
                    /*
                     * 密码输入弹框*/
                    SercurityDialog dialog = new SercurityDialog(
                            this);
                    dialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                        @Override
                        public void inputComplete(String password) {
                             // Passing 0 as the selection means no voucher, so payment never reads
                             // the empty list passed with it. This path trims the password before
                             // encrypting it.
                             payment (cardNo, EncryptionUtil.encrypt(password.trim(),
                                   Global.KEY), SPModel.position, 0,dialog,list);
                        }
                    });
                    dialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                        @Override
                        public void forgetpwd() {
                            // Closes the dialog before opening password recovery for this card.
                            dialog.dismiss();
                            Intent intent_pwd = new Intent(ReportActivity.this,
                                    FindPaymentPwd.class); // 设置密码
                            intent_pwd.putExtra("cardNo", cardNo);
                            startActivity(intent_pwd);
                        }
                    });
                    dialog.show();

                }
                break;
            case R.id.submit:
                // Each field is trimmed, so input that is only whitespace counts as empty. The
                // checks run in order and only the first failure is toasted.
                String old = oldpwd.getText().toString().trim();
                String new1 = newpwd.getText().toString().trim();
                String new2 = oknewpwd.getText().toString().trim();
                if (old == null || old.equals("")) {
                    setToast("请输入原密码");
                } else if (new1 == null || new1.equals("")) {
                    setToast("请输入新密码");
                } else if (new2 == null || new2.equals("")) {
                    setToast("请输入确认新密码");
                } else if (!new1.equals(new2)) {
                    setToast("两次密码不一致");
                } else {
                    // An exception from encryption or from updatepwd is only printed, and the
                    // screen stays as it is.
                    try {
                        updatepwd(EncryptionUtil.encrypt(old,  Global.KEY),EncryptionUtil.encrypt(new1,  Global.KEY));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Sends the phone number from SPModel with the card, the encrypted old password and the
     * encrypted new password. The reply is parsed without checking isSuc; a body that is not valid
     * JSON ends in the caught JSONException.
     */
    private void updatepwd(String old, String new1) {
        ApiUtil.getParams();
        ApiUtil.params.put("phone", SPModel.getPhone());
        ApiUtil.params.put("cardNo",cardNo);
        ApiUtil.params.put("cardPwd",old);
        ApiUtil.params.put("newPwd",new1);
        String url = Global.SERVICE_URL + Global.UPDATE_TRADE_PWD+ ApiUtil.getApi();
        Log.e("修改支付密码",Global.SERVICE_URL + Global.UPDATE_TRADE_PWD);
        new Request(){

            @Override
            public void getdata(boolean isSuc, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String rettext = jsonObject.getString("rettext");
                    String retcode = jsonObject.getString("retcode");
                    // retcode "0" closes the screen, and rettext is toasted in every parsed case.
                    if (retcode.equals("0")) {
                        finish();
                    }
                    setToast(rettext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.request(url, ReportActivity.this);
    }

    /**
     * 点击底部
     *
     * @param voucherlist
     */
    private void buttomdialog(List<DirectPayEntity.DatalistBean.VoucherListBean> voucherlist) {
        // Inflated without a parent, so the layout becomes the dialog's own content.
        View view = LayoutInflater.from(this).inflate(R.layout.coupon, null);
        final WheelView wheel_view = view.findViewById(R.id.wheel_view);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView confirm = view.findViewById(R.id.confirm);
        // Index 0 of the wheel is always the no-voucher entry, so wheel index i maps to
        // voucherlist index i - 1. Each later entry joins the voucher's name, money and formatted
        // end date.
        List<String> manlist = new ArrayList<>();
        manlist.add("不使用券");
        for (int i = 0; i < voucherlist.size(); i++) {
            String vouchername = voucherlist.get(i).getName();
            String vouchermoeny = voucherlist.get(i).getMoney();
            String voucherendate = FormatDateUtil.formattime(voucherlist.get(i).getEnDate());
            manlist.add(vouchername + "  " + vouchermoeny + "  " + voucherendate + "到期");
        }
        // Opens with the no-voucher entry selected.
        wheel_view.setItems(manlist, 0);

        // A new dialog and its listeners are built only when none is showing. While one is
        // showing, the view inflated above is left unused.
        if (bottomDialog == null || !bottomDialog.isShowing()) {
            bottomDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
            bottomDialog.setContentView(view);
            bottomDialog.show();
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                    /*
                     * 密码输入弹框*/
                    SercurityDialog dialog = new SercurityDialog(
                            ReportActivity.this);
                    dialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                        @Override
                        public void inputComplete(String password) {
                            // Read once the password is complete; 0 means no voucher was chosen.
                            final int selectposition = wheel_view.getSelectedPosition();
                            Log.e("selectposition", selectposition + "====");
                            // This path encrypts the password as entered, without trim().
                            payment(cardNo, EncryptionUtil.encrypt(password, Global.KEY), SPModel.position, selectposition,dialog,voucherlist);

                        }
                    });
                    dialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                        @Override
                        public void forgetpwd() {
                            Intent intent_pwd = new Intent(ReportActivity.this,
                                    FindPaymentPwd.class); // 设置密码
                            intent_pwd.putExtra("cardNo", cardNo);
                            startActivity(intent_pwd);

                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                }
            });
        }
    }
    /*
     * 请求获取付款码
     *
     * */
    private void payment(String cardNo, String pwd, int position, int selectposition, final SercurityDialog dialog, final List<DirectPayEntity.DatalistBean.VoucherListBean> listvouch) {
        // Asks the server for a dynamic payment code for the card. The password dialog stays open
        // until a reply with retcode "0" arrives; other codes toast rettext while it stays open,
        // and a failed request changes nothing.
        ApiUtil.getParams();
        ApiUtil.params.put("phone", SPModel.getPhone());
        ApiUtil.params.put("cardNo",cardNo);//卡号
        ApiUtil.params.put("cardPwd",pwd);//卡密码
        String url = Global.SERVICE_URL + Global.CREATE_PWD + ApiUtil.getApi();
        Log.e("获取八位动态密码",Global.SERVICE_URL + Global.CREATE_PWD);
        new Request(){

            @Override
            public void getdata(boolean isSuc, String data) {
                if(isSuc) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String retcode = jsonObject.getString("retcode");
                        String rettext = jsonObject.getString("rettext");
                        if(retcode.equals("0")){
                            dialog.dismiss();
                            // The code from the reply's pwd field is forwarded with the card,
                            // SPModel's position and entity, and istype set to true.
                            String pwd = jsonObject.getString("pwd");
                            Intent intent = new Intent( ReportActivity.this, ScanCodeActivity.class);
                            intent.putExtra("cardNo", cardNo);
                            intent.putExtra("parentposition", position);
                            intent.putExtra("istype",true);
                            intent.putExtra("directPayEntity", SPModel.directPayEntity);
                            Log.e("selectposition",selectposition+"====");
                            // Example: selectposition 2 picks listvouch.get(1), the second
                            // voucher. selectposition 0 adds no name or money extras.
                            if(selectposition!=0){
                                intent.putExtra("name",listvouch.get(selectposition-1).getName());
                                intent.putExtra("money",listvouch.get(selectposition-1).getMoney());
                            }
                            intent.putExtra("pwd", pwd);
                            startActivity(intent);
                        }else {
                            setToast(rettext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url, ReportActivity.this);
    }

}
