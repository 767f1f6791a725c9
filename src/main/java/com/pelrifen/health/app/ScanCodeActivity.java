/*
 * Shows a payment code screen in which the card number joined with the decrypted dynamic password
 * is drawn as text, as a barcode and as a QR code, and either image opens CodeActivity full size.
 * The update button refreshes that password. The user may first pick a voucher in a wheel dialog,
 * then types the payment password in a SercurityDialog, and payment() posts it to the server. On
 * success the encrypted pwd field and the voucher header are replaced and cratecode() redraws both
 * codes. directPayEntity and position locate the card whose vouchers and card number are used.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.DirectPayEntity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.EncodingHandler;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.FormatDateUtil;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.ScreenTools;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.pelrifen.health.view.SercurityDialog;
import com.pelrifen.health.wheelview.BottomDialog;
import com.pelrifen.health.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeActivity extends BaseActivity {
    /**
     * Encrypted dynamic password; it is decrypted with Global.KEY each time it is shown or
     * encoded, and a successful payment() replaces it.
     */
    private String pwd;
    private TextView update,name,money,bright,cardnotv;
    private ImageView barcode,qrcode;
    private LinearLayout top;
    private BottomDialog bottomDialog;
    private DirectPayEntity directPayEntity;
    private int position;//父集合中的下标
    /**
     * When true the voucher wheel lists only vouchers whose type is "1"; otherwise it lists every
     * voucher of the card.
     */
    private boolean istype=false;
    private String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.scancode);
        setToptitle("线下服务");
        MKAppUtil.setLight(ScanCodeActivity.this,255);
        top=findViewById(R.id.top);
        name=findViewById(R.id.name);
        money=findViewById(R.id.money);
        bright=findViewById(R.id.bright);
        update=findViewById(R.id.update);
        barcode=findViewById(R.id.barcode);
        qrcode=findViewById(R.id.qrcode);
        cardnotv=findViewById(R.id.cardnotv);
        String neme=getIntent().getStringExtra("name");
        String money_t=getIntent().getStringExtra("money");
        cardNo=getIntent().getStringExtra("cardNo");
        pwd=getIntent().getStringExtra("pwd");
        istype=getIntent().getBooleanExtra("istype",false);
        directPayEntity= (DirectPayEntity) getIntent().getSerializableExtra("directPayEntity");
        position=getIntent().getIntExtra("parentposition",-1);
        // The visible code text is cardNo plus the decrypted pwd, the same string that cratecode()
        // encodes and that the image clicks pass to CodeActivity.
        cardnotv.setText(cardNo+ EncryptionUtil.decrypt(pwd, Global.KEY));
        // The voucher header row is shown only when both the name and money extras are non-empty;
        // otherwise it is hidden.
        if (neme!=null&&!neme.equals("")&&money_t!=null&&!money_t.equals("")){
            name.setText(neme);
            money.setText("￥"+money_t);
        }else {
            top.setVisibility(View.GONE);
        }
        cratecode();
        update.setOnClickListener(this);
        barcode.setOnClickListener(this);
        qrcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.update:
                // Vouchers of the card at the parent-list index passed in the intent.
                List<DirectPayEntity.DatalistBean.VoucherListBean> voucherListBeans=directPayEntity.getDatalist().get(position).getVoucherList();
                // With no vouchers there is nothing to pick, so the password dialog opens directly
                // and payment() gets 0, meaning no voucher.
                if (voucherListBeans.size()==0){
                    final SercurityDialog dialog=new SercurityDialog(ScanCodeActivity.this);
                    dialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                        @Override
                        public void inputComplete(String pwd) {
                            // The typed password is encrypted before it is sent; the card number
                            // comes from the entity rather than the cardNo extra.
                            payment(directPayEntity.getDatalist().get(position).getCardNo(), EncryptionUtil.encrypt(pwd,Global.KEY),0);
                        }
                    });
                    dialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                        @Override
                        public void forgetpwd() {
                            Intent toform=new Intent(ScanCodeActivity.this,FindPaymentPwd.class);
                            toform.putExtra("cardNo",cardNo);
                            startActivity(toform);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    buttomdialog(position);
                }
                break;
            case R.id.barcode:
            case R.id.qrcode:
                // Both images open the same screen; the "flag" extra tells it whether to show the
                // QR code or the barcode.
                Intent qrcode=new Intent(this,CodeActivity.class);
                qrcode.putExtra("flag",v.getId()==R.id.qrcode?"qrcode":"barcode");
                qrcode.putExtra("code",cardNo+EncryptionUtil.decrypt(pwd, Global.KEY));
                startActivity(qrcode);
                break;
        }
    }

    /**
     * Makes the QR view a square half the screen width, for example 540×540 px on a 1080 px wide
     * screen. It then encodes the current cardNo plus decrypted pwd into both images, so it must
     * run again whenever pwd changes.
     */
    private void cratecode() {
        //二维码的宽高
        int qa_coode= ScreenTools.getScreenWidthPx(ScanCodeActivity.this)/2;
        ViewGroup.LayoutParams qr_code_df=qrcode.getLayoutParams();
        qr_code_df.width=qa_coode;
        qr_code_df.height=qa_coode;
        qrcode.setLayoutParams(qr_code_df);
        //生成条形码
        barcode.setImageBitmap(EncodingHandler.creatBarcode(this, cardNo+ EncryptionUtil.decrypt(pwd, Global.KEY),ScreenTools.dip2px(this,ScreenTools.getScreenWidth(this)), 200, false));
        //生成二维码
        Bitmap qrimg= EncodingHandler.generateBitmap(cardNo+EncryptionUtil.decrypt(pwd, Global.KEY),qa_coode,qa_coode);
        // The app logo is drawn over the generated QR bitmap before it is shown.
        qrcode.setImageBitmap(EncodingHandler.addLogo(qrimg, BitmapFactory.decodeResource(getResources(), R.drawable.logo)));
    }

    /***
     * 优惠券
     */
    private void buttomdialog(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.coupon,null);
        final WheelView wheel_view = view.findViewById(R.id.wheel_view);
        TextView cancel=view.findViewById(R.id.cancel);
        TextView confirm=view.findViewById(R.id.confirm);

        List<String> items = new ArrayList<>();
        // Maps wheel row k (k ≥ 1) to the voucher-list index voucherIndex[k-1], because row 0 is
        // "no voucher" and filtered lists skip entries.
        final List<Integer> voucherIndex = new ArrayList<>();
        items.add("不使用券");
        // Only vouchers of type "1" are offered when istype is set; the others are skipped but
        // keep their original list indices.
        if (istype){
            for (int i = 0; i < directPayEntity.getDatalist().get(position).getVoucherList().size(); i++) {
                if(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getType().equals("1")){
                    voucherIndex.add(i);
                    items.add(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getName() + "  " + directPayEntity.getDatalist().get(position).getVoucherList().get(i).getMoney() + "  " + FormatDateUtil.formattime(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getEnDate())+"到期");
                }
            }
        }else {
            for (int i = 0; i < directPayEntity.getDatalist().get(position).getVoucherList().size(); i++) {
                voucherIndex.add(i);
                items.add(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getName() + "  " + directPayEntity.getDatalist().get(position).getVoucherList().get(i).getMoney() + "  " + FormatDateUtil.formattime(directPayEntity.getDatalist().get(position).getVoucherList().get(i).getEnDate())+"到期");
            }
        }

        wheel_view.setItems(items, 1);
        // If the dialog is already showing, the newly inflated view is dropped, so repeated taps
        // do not stack dialogs.
        if (null != bottomDialog && bottomDialog.isShowing()){
            return;
        }else {
            bottomDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
        }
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
                // The wheel dialog closes before the password dialog opens; the wheel selection is
                // read only once the password has been typed.
                bottomDialog.dismiss();
                final SercurityDialog dialog=new SercurityDialog(ScanCodeActivity.this);
                dialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                    @Override
                    public void inputComplete(String pwd) {
                        int selectposition=wheel_view.getSelectedPosition();//第0项为“不使用券”，券列表下标需减去1
                        // Turns the wheel row into a 1-based index into the full voucher list.
                        // Example: types ["2","1","1"] with istype give voucherIndex [1,2]; row 2
                        // becomes 2+1=3, and payment() then reads voucher 3-1=2.
                        if (selectposition>0) selectposition=voucherIndex.get(selectposition-1)+1;
                        // selectposition is 0 for no voucher, otherwise the 1-based index into the
                        // voucher list.
                        payment(directPayEntity.getDatalist().get(position).getCardNo(), EncryptionUtil.encrypt(pwd,Global.KEY),selectposition);
                    }
                });
                dialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                    @Override
                    public void forgetpwd() {
                        Intent toform=new Intent(ScanCodeActivity.this,FindPaymentPwd.class);
                        toform.putExtra("cardNo",cardNo);
                        startActivity(toform);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 获取八位动态密码
     */
    private void payment(String cardNo, String pwd, final int selectposition) {
        // Fills the shared static ApiUtil.params with phone, card number and encrypted password;
        // the string from ApiUtil.getApi() is appended to the service URL.
        ApiUtil.getParams();
        ApiUtil.params.put("phone", SPModel.getPhone());
        ApiUtil.params.put("cardNo",cardNo);
        ApiUtil.params.put("cardPwd",pwd);
        final String api = ApiUtil.getApi();
        final String url = Global.SERVICE_URL + Global.CREATE_PWD + api;
        Log.e("获取八位动态密码", Global.SERVICE_URL + Global.CREATE_PWD);
        new Request(){
            @Override
            public void getdata(boolean issuccess, String msg) {
                // A failed request, any other retcode or rettext, and malformed JSON all leave the
                // screen unchanged; JSON errors are only printed.
                if (issuccess) {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        String retcode = obj.getString("retcode");
                        String rettext = obj.getString("rettext");
                        if (retcode.equals("0") && rettext.equals("成功")) {
                            String newpwd=obj.getString("pwd");
                            // Storing the new encrypted password in the field makes later
                            // code-image taps and cratecode() use it.
                            ScanCodeActivity.this.pwd=newpwd;

                            // 0 hides the voucher header; otherwise the chosen voucher is read at
                            // selectposition-1 because the index is 1-based.
                            if (selectposition==0){
                                top.setVisibility(View.GONE);
                            }else {
                                top.setVisibility(View.VISIBLE);
                                name.setText(directPayEntity.getDatalist().get(position).getVoucherList().get(selectposition-1).getName());
                                money.setText("￥"+directPayEntity.getDatalist().get(position).getVoucherList().get(selectposition-1).getMoney());
                            }
                            cardnotv.setText(directPayEntity.getDatalist().get(position).getCardNo()+EncryptionUtil.decrypt(newpwd, Global.KEY));
                            // Redraws both codes from the updated pwd field.
                            cratecode();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.request(url,this);
    }

}
