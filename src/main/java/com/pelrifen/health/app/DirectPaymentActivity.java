/*
 * Shows the signed-in user's direct-pay claim accounts, fetched from the server by phone number,
 * in a list whose adapter is given mHandler so rows can post numbered messages back to this
 * activity. The handler sends each message code to a screen, a dialog or a popup. The payment path
 * runs from a row tap, through an optional coupon wheel and a payment-password dialog, to a
 * request for a one-time password that then opens the scan screen. The fetched DirectPayEntity is
 * kept in a field and in SPModel and is indexed by the row position each message carries, so the
 * handler cases and payment steps depend on the data having loaded first. An OK result from the
 * account-linking or card-update screens triggers a refetch.
 */
package com.pelrifen.health.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelrifen.health.adapter.DirectPayAdapter;
import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.DirectPayEntity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.FormatDateUtil;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.ScreenTools;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.pelrifen.health.view.SercurityDialog;
import com.pelrifen.health.wheelview.BottomDialog;
import com.pelrifen.health.wheelview.WheelView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直付理赔
 */
public class DirectPaymentActivity extends BaseActivity {

    private TextView username, usercard;
    private ListView cardlist;
    /**
     * Parsed server response for this user; null until the first getDirectData call succeeds, and
     * replaced on every refresh.
     */
    private DirectPayEntity directPayEntity;
    private Handler mHandler;
    /**
     * Request code for the activation flow; onActivityResult refetches the list when this returns
     * RESULT_OK.
     */
    private int REQUESTCODE=0x123;
    /**
     * Request code for the card-update flow; kept distinct from REQUESTCODE, although both lead to
     * the same refresh.
     */
    private int REQUESTCODECARD=0x123456;
    private TextView relation,activation;
    /**
     * Shown only when the user has no claim accounts, as a prompt to link one; hidden otherwise.
     */
    private LinearLayout isguanlian;
    /**
     * Kept as a field so buttomdialog can tell whether a coupon sheet is already on screen and
     * avoid opening a second one.
     */
    private BottomDialog bottomDialog;

    /**
     * Builds, without starting, an intent that opens the card-list web page from the service page
     * host in FunctionActivity, titled "offline services".
     */
    public static Intent goWebView(Context context) {

        Intent intent=new Intent(context,FunctionActivity.class);
        intent.putExtra("url", MKAppUtil.getHttpUrl(Global.SERVICE_PAGE_URL,  "/account/listCard.shtml"));
        intent.putExtra("title","线下服务");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView is called before any findViewById so that the layout's views exist when they
        // are looked up.
        initView(R.layout.activity_payment);
        setToptitle("直付理赔");
        username=(TextView)findViewById(R.id.username);
        usercard=(TextView)findViewById(R.id.usercard);
        relation=(TextView)findViewById(R.id.relation);
        activation=(TextView)findViewById(R.id.activation);
        cardlist=(ListView)findViewById(R.id.cardlist);
        isguanlian=(LinearLayout)findViewById(R.id.isguanlian);
        updateColor();
        relation.setOnClickListener(this);
        activation.setOnClickListener(this);
        // The user name line shows the phone number stored in SPModel, which is the same key
        // getDirectData sends to the server.
        username.setText("用户名:"+SPModel.getPhone());
        mHandler=new Handler()
        {
            public void handleMessage(Message msg)
            {

                // Message codes: 1 pay, 2 trade records, 3 bank notice, 4 setup, 5 coupon
                // explanation, 6 card update, 7 link or image, 8 default image, 9 and 10 "coming
                // soon" notices for recharge and withdrawal.
                switch (msg.what)
                {
                    case 1:
                        // For the pay action the row position travels in msg.obj as a boxed
                        // Integer, unlike most other cases, which use arg1.
                        if(msg!=null&&msg.obj!=null)
                        {
                            final int position=(int)msg.obj;
                            // If the server marks the card with isPayPwd, the user is sent to set
                            // a payment password (isBind false) instead of paying.
                            if(directPayEntity.getDatalist().get(position).isPayPwd())
                            {
                                Intent intent=new Intent(DirectPaymentActivity.this,PaymentPwdActivity.class);
                                intent.putExtra("name",directPayEntity.getDatalist().get(position).getUserName());
                                intent.putExtra("cardNo",directPayEntity.getDatalist().get(position).getCardNo());
                                intent.putExtra("isBind",false);
                                intent.putExtra("msg","设置成功");
                                startActivity(intent);
                            }
                            else
                            {
                                // A card with at least one voucher goes through the coupon wheel
                                // first; the password dialog is then opened from that sheet's
                                // confirm button.
                                if(directPayEntity.getDatalist().get(position).getVoucherList().size()!=0)
                                {
                                    buttomdialog(position);
                                    return;
                                }
                                // With no vouchers the password dialog opens at once and payment
                                // runs with selection 0, meaning no coupon.
                                final SercurityDialog dialog=new SercurityDialog(DirectPaymentActivity.this);
                                dialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                                    @Override
                                    public void inputComplete(String input) {
                                        // The typed password is trimmed and then encrypted with
                                        // Global.KEY before it is sent; the dialog is passed along
                                        // so payment can close it only on success.
                                        payment(directPayEntity.getDatalist().get(position).getCardNo(),
                                                EncryptionUtil.encrypt(input.trim(), Global.KEY),position,0,dialog);
                                    }
                                });
                                dialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                                    @Override
                                    public void forgetpwd() {
                                        dialog.dismiss();
                                        // Forgetting the password closes the dialog and opens
                                        // password recovery for this card number.
                                        startActivity(new Intent(DirectPaymentActivity.this,FindPaymentPwd.class).putExtra("cardNo",directPayEntity.getDatalist().get(position).getCardNo()));
                                    }
                                });
                                dialog.show();
                            }
                        }
                        break;
                    case 2:
                        Intent intent1=new Intent(DirectPaymentActivity.this,TradeActivity.class);
                        intent1.putExtra("name",directPayEntity.getDatalist().get(msg.arg1).getUserName());
                        intent1.putExtra("cardno",directPayEntity.getDatalist().get(msg.arg1).getCardNo());
                        Log.e("cardno",directPayEntity.getDatalist().get(msg.arg1).getCardNo());
                        startActivity(intent1);
                        break;
                    case 3://弹窗
                        final Dialog bankdialog=new Dialog(DirectPaymentActivity.this,R.style.Dialog);
                        View bankview= LayoutInflater.from(DirectPaymentActivity.this).inflate(R.layout.bankprompt,null);
                        TextView okbank=(TextView)bankview.findViewById(R.id.okbank);
                        bankdialog.setContentView(bankview);
                        bankdialog.show();
                        okbank.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                bankdialog.dismiss();
                            }
                        });
                        break;
                    case 4:
                        Intent intent=new Intent(DirectPaymentActivity.this,SetupActivity.class);
                        intent.putExtra("cardNo",directPayEntity.getDatalist().get(msg.arg1).getCardNo());
                        intent.putExtra("name",directPayEntity.getDatalist().get(msg.arg1).getUserName());
                        // SetupActivity gets the voucher list and row index through static SPModel
                        // fields rather than intent extras.
                        SPModel.list=directPayEntity.getDatalist().get(msg.arg1).getVoucherList();
                        SPModel.position=msg.arg1;
                        startActivity(intent);
                        break;
                    case 5:
                        if(msg!=null&&msg.obj!=null)
                        {
                            // For the coupon explanation the voucher code arrives in msg.obj and
                            // the row position in arg1.
                            String vcode=(String)msg.obj;
                            int position=msg.arg1;
                            seeuse(vcode,position);
                        }
                        break;
                    case 6:
                        int upposition=msg.arg1;
                        Intent intent2=new Intent(DirectPaymentActivity.this,UpdateCardActivity.class);
                        intent2.putExtra("oldcardno",directPayEntity.getDatalist().get(upposition).getCardNo());
                        // Started for a result so that a successful card change brings the user
                        // back to a refreshed list.
                        startActivityForResult(intent2,REQUESTCODECARD);
                        break;
                    case 7:
                        final String url=(String)msg.obj;
                        int onclickposition=msg.arg1;
                        // arg1 selects the action: 0 opens the URL in FunctionActivity with a
                        // title taken from the page, and 1 shows it as a full-screen image.
                        if(onclickposition==0)//打开链接
                        {
                            Intent okintent=new Intent(DirectPaymentActivity.this, FunctionActivity.class);
                            okintent.putExtra("updateTitle",true);
                            okintent.putExtra("url",url);
                            startActivity(okintent);
                        }
                        else if(onclickposition==1)//显示图片
                        {
                            imagepopwindow(username,url);
                        }

                        break;
                    case 8:
                        // An empty string makes imagepopwindow load the bundled banner in place of
                        // a remote image.
                        imagepopwindow(username,"");
                        break;
                    case 9://点击充值
                        final Dialog rechdialog=new Dialog(DirectPaymentActivity.this,R.style.Dialog);
                        // The recharge and withdrawal notices reuse the bank notice layout and
                        // only change its text.
                        View rechview=LayoutInflater.from(DirectPaymentActivity.this).inflate(R.layout.bankprompt,null);
                        TextView text1=(TextView)rechview.findViewById(R.id.text);
                        text1.setText("充值功能尚在开发中，敬请关注");
                        TextView okrech=(TextView)rechview.findViewById(R.id.okbank);
                        rechdialog.setContentView(rechview);
                        rechdialog.show();
                        okrech.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rechdialog.dismiss();
                            }


                        });
                        break;
                    case 10://点击提现
                        final Dialog depdialog=new Dialog(DirectPaymentActivity.this,R.style.Dialog);
                        View depview=LayoutInflater.from(DirectPaymentActivity.this).inflate(R.layout.bankprompt,null);
                        TextView textdep=(TextView)depview.findViewById(R.id.text);
                        textdep.setText("提现功能尚在开发中，敬请关注");
                        TextView okdep=(TextView)depview.findViewById(R.id.okbank);
                        depdialog.setContentView(depview);
                        depdialog.show();
                        okdep.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                depdialog.dismiss();
                            }
                        });
                        break;
                }

            }
        };
        getDirectData();
    }
    public void onClick(View view)
    {
        // The base class handles its own clicks first; only the two link buttons are handled here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.relation:
                startActivity(new Intent(DirectPaymentActivity.this,AssAccountAcitivty.class));
                break;
            case R.id.activation:
                // Only this entry waits for a result; the relation button opens the same screen
                // without a refresh on return.
                startActivityForResult(new Intent(DirectPaymentActivity.this,AssAccountAcitivty.class),REQUESTCODE);
                break;
        }
    }
    private void updateColor()
    {
        // Colors the characters from length-4 up to length-2 in red; for "我的理赔账户 12 个" (length 11)
        // that is indexes 7 and 8, the count "12". A one-digit count such as 3 gives a length of
        // 10, so the span covers the space and the digit.
        SpannableStringBuilder style=new SpannableStringBuilder(usercard.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.RED),usercard.getText().toString().length()-4,
                usercard.getText().toString().length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usercard.setText(style);
    }
    private void getDirectData()
    {
        // ApiUtil keeps its query parameters in the static ApiUtil.params map; getApi() is called
        // after the puts so the URL it builds can include them.
        ApiUtil.getParams();
        ApiUtil.params.put("phone",SPModel.getPhone());
        String url= Global.SERVICE_URL+Global.DIRECTPAY_URL+ApiUtil.getApi();
        Log.e("直付理赔",url);
        new Request()
        {
            // Runs with flag false when the request fails, in which case the list is left as it
            // was.
            public void getdata(boolean flag,String result)
            {
                if(flag)
                {
                    try{
                        Gson gson=new Gson();
                        // Any parse or null-access failure in this block, including a missing
                        // datalist, is caught and shown as a "data parse error" toast.
                        directPayEntity=gson.fromJson(result,DirectPayEntity.class);
                        SPModel.directPayEntity=directPayEntity;
                        // A new adapter is built on every refresh and given mHandler, which is how
                        // row actions reach the switch in onCreate.
                        cardlist.setAdapter(new DirectPayAdapter(DirectPaymentActivity.this,directPayEntity.getDatalist(),mHandler));
                        if(directPayEntity.getDatalist().size()==0)
                        {
                            isguanlian.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            isguanlian.setVisibility(View.GONE);
                            // The text is rebuilt before updateColor, since the red span is
                            // computed from the current text's length.
                            usercard.setText("我的理赔账户 "+directPayEntity.getDatalist().size()+" 个");
                            updateColor();
                        }
                    }catch (Exception e)
                    {
                        Toast.makeText(DirectPaymentActivity.this,"数据解析异常",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.request(url,DirectPaymentActivity.this);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both request codes lead to the same refetch; any other result code, such as a cancel,
        // leaves the list unchanged.
        if(requestCode==REQUESTCODE&&resultCode==RESULT_OK)
        {
            getDirectData();
        }
        if(requestCode==REQUESTCODECARD&&resultCode==RESULT_OK)//刷新页面
        {
            getDirectData();
        }
    }
    /**
     * Shows a voucher's usage text in a popup centered on the given view, at full width minus
     * 60dp.
     */
    private void seecoupon(View view,String vexplain,final int position)
    {
        PopupWindow pop=new PopupWindow(DirectPaymentActivity.this);
        View popview=LayoutInflater.from(DirectPaymentActivity.this).inflate(R.layout.couponusage,null);
        TextView explain=(TextView)popview.findViewById(R.id.explaintv);
        explain.setText(vexplain);
        pop.setWidth(ScreenTools.getScreenWidth(DirectPaymentActivity.this)-ScreenTools.dip2px(this,60));
        pop.setBackgroundDrawable(null);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        // The window is dimmed to 70% opacity while the popup is open; both the close button and
        // the dismiss listener put it back to 1.
        params.alpha=0.7f;
        getWindow().setAttributes(params);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView closedialog=(TextView)popview.findViewById(R.id.closedialog);
        TextView use=(TextView)popview.findViewById(R.id.use);
        pop.setContentView(popview);
        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
                pop.dismiss();
            }
        });
        // "Use" closes the explanation and opens the coupon wheel for the same row.
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                buttomdialog(position);
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });
        pop.showAtLocation(view, Gravity.CENTER,0,0);
    }
    /**
     * Fetches a voucher's usage text by its code and shows it in the popup when the server reports
     * success.
     */
    private void seeuse(String vcode, final int position)
    {
        ApiUtil.getParams();
        ApiUtil.params.put("vcode",vcode);
        String url= Global.SERVICE_URL+Global.EXPLAIN+ApiUtil.getApi();
        Log.e("查看券使用说明",url);
        new Request()
        {
            public void getdata(boolean flag,String result)
            {
                if(flag)
                {
                    try{
                        JSONObject jsonObject=new JSONObject(result);
                        String retcode=jsonObject.getString("retcode");
                        String rettext=jsonObject.getString("rettext");
                        String explain=jsonObject.getString("explain");
                        // Success requires retcode "0" and also rettext "成功"; any other reply
                        // shows rettext as a toast.
                        if(retcode.equals("0")&&rettext.equals("成功"))
                        {
                           seecoupon(username,explain,position);
                        }
                        else
                        {
                            setToast(rettext);
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url,this);
    }

    /**
     * 选择优惠券的底部弹窗
     */
    private void buttomdialog(final int position)
    {
        // Builds the wheel before the showing check, so a second tap while the sheet is open
        // returns without changing it.
        View bottomview= LayoutInflater.from(DirectPaymentActivity.this).inflate(R.layout.coupon,null);
        final WheelView wheel_view=(WheelView)bottomview.findViewById(R.id.wheel_view);
        TextView cancel=(TextView)bottomview.findViewById(R.id.cancel);
        TextView confirm=(TextView)bottomview.findViewById(R.id.confirm);
        List<String> items=new ArrayList<>();
        // Index 0 is the "no coupon" entry, so wheel index n matches voucher n-1; three vouchers
        // give four wheel items.
        items.add("不使用券");
        for(int i=0;i<directPayEntity.getDatalist().get(position).getVoucherList().size();i++)
        {
            // Each label is the voucher's name, amount and formatted end date, followed by "到期"
            // (expires).
            items.add(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getName()+"  "+
            directPayEntity.getDatalist().get(position).getVoucherList().get(i).getMoney() + "  " +
                    FormatDateUtil.formattime(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getEnDate()) + "到期");
        }
        // The wheel starts on index 0, so pressing confirm without scrolling pays with no coupon.
        wheel_view.setItems(items,0);

        if(bottomDialog!=null&&bottomDialog.isShowing())
        {
             return;
        }
        else
        {
            bottomDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
            bottomDialog.setContentView(bottomview);
            bottomDialog.show();
        }
        // Listeners are attached only after a new sheet is shown; the early return above skips
        // them.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                bottomDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                bottomDialog.dismiss();
                final SercurityDialog dialog=new SercurityDialog(DirectPaymentActivity.this);
                dialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                    @Override
                    public void inputComplete(String input) {
                        // The wheel position is read when the password is finished, not when
                        // confirm is pressed.
                        int selectposition=wheel_view.getSelectedPosition();
                        Log.e("selectposition",selectposition+"====");
                        payment(directPayEntity.getDatalist().get(position).getCardNo(),
                                EncryptionUtil.encrypt(input, Global.KEY),position,selectposition,dialog);
                    }
                });
                dialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                    @Override
                    public void forgetpwd() {
                        dialog.dismiss();
                        Intent intent=new Intent(DirectPaymentActivity.this,FindPaymentPwd.class);
                        intent.putExtra("cardNo",directPayEntity.getDatalist().get(position).getCardNo());
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 获取八位数动态密码
     */
    private void payment(String CardNo,String cardpwd,final int position,int selectposition,final SercurityDialog dialog)
    {
        // Sends phone, card number and encrypted card password; selectposition is not part of the
        // request and is only used to add coupon extras to the scan screen intent.
        ApiUtil.getParams();
        ApiUtil.params.put("phone",SPModel.getPhone());
        ApiUtil.params.put("cardNo",CardNo);
        ApiUtil.params.put("cardPwd",cardpwd);
        String url=Global.SERVICE_URL+Global.CREATE_PWD+ApiUtil.getApi();
        new Request()
        {
            @Override
            public void getdata(boolean flag, String result) {
                if(flag)
                {
                    try{
                        JSONObject jsonObject=new JSONObject(result);
                        String retcode=jsonObject.getString("retcode");
                        String rettext=jsonObject.getString("rettext");
                        // Only retcode "0" counts as success here; rettext is not checked, and on
                        // failure the password dialog stays open while rettext is shown as a
                        // toast.
                        if(retcode.equals("0"))
                        {
                            dialog.dismiss();
                            String pwd=jsonObject.getString("pwd");
                            Intent intent=new Intent(DirectPaymentActivity.this,ScanCodeActivity.class);
                            intent.putExtra("cardNo",directPayEntity.getDatalist().get(position).getCardNo());
                            // Passing the whole entity as an extra requires DirectPayEntity to be
                            // Serializable or Parcelable, since putExtra accepts only those object
                            // types.
                            intent.putExtra("directPayEntity",directPayEntity);
                            intent.putExtra("parentposition",position);
                            intent.putExtra("istype",false);
                            Log.e("selectposition",selectposition+"====");
                            // With selectposition 2 the second voucher (index 1) is sent by name
                            // and amount; with 0 no coupon extras are added.
                            if(selectposition!=0)//选择了优惠券
                            {
                                intent.putExtra("name",directPayEntity.getDatalist().get(position).getVoucherList().get(selectposition-1).getName());
                                intent.putExtra("money",directPayEntity.getDatalist().get(position).getVoucherList().get(selectposition-1).getMoney());
                            }
                            intent.putExtra("pwd",pwd);
                            startActivity(intent);
                        }
                        else
                        {
                            setToast(rettext);
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url,DirectPaymentActivity.this);
    }

    /**
     * 全屏图片弹窗，url为空时显示默认图片
     */
    private void imagepopwindow(View view,String url)
    {
        // The popup fills the screen; url must be non-null, as it is compared with an empty
        // string, and an empty url shows the bundled banner.
        PopupWindow pop=new PopupWindow(DirectPaymentActivity.this);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View popview=LayoutInflater.from(DirectPaymentActivity.this).inflate(R.layout.imagepopwindow,null);
        ImageView imageView=(ImageView)popview.findViewById(R.id.image);
        TextView closepop=(TextView)popview.findViewById(R.id.closepop);
        pop.setContentView(popview);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(null);
        if(!url.equals(""))
        {
            // Non-empty values are treated as paths relative to Global.INDEX_AD_IMG_URL, not as
            // complete URLs.
            Glide.with(DirectPaymentActivity.this).load(Global.INDEX_AD_IMG_URL+url).into(imageView);
        }
        else
        {
            Glide.with(DirectPaymentActivity.this).load(R.mipmap.banner).into(imageView);
        }

        // The popup is shown before its listeners are set; both the close text and a tap on the
        // image dismiss it.
        pop.showAtLocation(view,Gravity.CENTER,0,0);
        closepop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
    }
}
