/*
 * Lets the signed-in user link (activate) a claim account, either by typing a card number or by
 * picking one of the unlinked accounts fetched for their phone. onCreate wires the views, attaches
 * the custom soft keyboard to the card-number field, builds the list adapter and starts the
 * unlinked-account query. Linking branches on card type: a real card asks for a payment password
 * in a SercurityDialog and calls bindCard, while a virtual card hands off to PaymentPwdActivity. A
 * successful bindCard returns RESULT_OK to the caller and closes this screen.
 */
package com.pelrifen.health.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrifen.health.base.BaseActivity;
import com.pelrifen.health.bean.BindCardBean;
import com.pelrifen.health.bean.CardType;
import com.pelrifen.health.bean.UnboundEntity;
import com.pelrifen.health.common.CommonAdapter;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.common.ViewHolder;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.utils.EncryptionUtil;
import com.pelrifen.health.utils.api.ApiUtil;
import com.pelrifen.health.utils.api.Request;
import com.pelrifen.health.view.SercurityDialog;
import com.pelrifen.health.view.XlistView;
import com.google.gson.Gson;
import com.hr.nipurem.softinput.AutoPopLayout;
import com.hr.nipurem.softinput.SoftInputBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联激活账户
 */
public class AssAccountAcitivty extends BaseActivity {
    /**
     * List view showing the unlinked accounts held in list, through adapter.
     */
    private XlistView cardlist;
    private AutoPopLayout auto_pop;
    /**
     * EditTexts handed to AutoPopLayout; only cardno is added, in onCreate.
     */
    private List<EditText> listedit;
    private CommonAdapter<UnboundEntity.DatalistBean> adapter;
    /**
     * Backing data of adapter; getNobindCard appends to this same instance and then notifies the
     * adapter, so the field must keep pointing at the list the adapter was built with.
     */
    private List<UnboundEntity.DatalistBean> list;
    private BindCardBean bindCardBean;
    private UnboundEntity unboundEntity;

    private TextView username, usercard, relation, nocardnumber;
    private EditText cardno;
    private LinearLayout topliner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_assaccount);
        setToptitle("关联激活账户");

        cardlist = (XlistView) findViewById(R.id.cardlist);
        username = (TextView) findViewById(R.id.username);
        usercard = (TextView) findViewById(R.id.usercard);
        cardno = (EditText) findViewById(R.id.cardno);
        auto_pop = (AutoPopLayout) findViewById(R.id.auto_pop);
        relation = (TextView) findViewById(R.id.relation);
        nocardnumber = (TextView) findViewById(R.id.nocardnumber);
        topliner = (LinearLayout) findViewById(R.id.topliner);

        // Colours part of usercard's layout text using the fixed offsets in updateFontColor; the
        // text is rewritten and recoloured once the unlinked count arrives.
        updateFontColor(usercard, 4, 5);
        list = new ArrayList<>();

        listedit = new ArrayList<>();
        listedit.add(cardno);
        // The card-number field is passed to the AutoPopLayout with a weak reference to this
        // activity, and then the SoftInputBoard is installed, so input for cardno goes through
        // that custom board.
        SoftInputBoard softInputBoard = new SoftInputBoard(this);
        auto_pop.hideSoftInputMethod(listedit, new WeakReference<>(this));
        auto_pop.initSoftInputBoard(softInputBoard);

        // adapter() runs before getNobindCard because the response callback calls
        // adapter.notifyDataSetChanged(), which needs the adapter to exist already.
        adapter();
        getNobindCard();
        cardno.setOnClickListener(this);
        relation.setOnClickListener(this);
        nocardnumber.setOnClickListener(this);
        username.setText("用户名:" +SPModel.getPhone());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cardno:
                cardno.setFocusable(true);
                break;
            case R.id.relation:
                // Links whatever is typed; an empty field is rejected inside inputBind without a
                // request.
                inputBind(cardno.getText().toString());
                break;
            case R.id.nocardnumber:
                // Info dialog for users who have no card number; its single button only dismisses
                // it.
                final Dialog bankdialog = new Dialog(this, R.style.Dialog);
                View banke = LayoutInflater.from(this).inflate(R.layout.bankprompt, null);
                TextView okbank = banke.findViewById(R.id.okbank);
                TextView text = banke.findViewById(R.id.text);
                text.setText("请与贵公司HR确认是否有购买哟？");
                bankdialog.setContentView(banke);
                bankdialog.show();
                okbank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bankdialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * 根据输入的理赔账户关联
     */
    private void inputBind(final String card) {
        // Null or empty input only shows a toast and sends nothing.
        if (card == null || card.equals("")) {
            setToast("请输入您的理赔账户");
            return;
        }
        // Each request in this class follows the same order: ApiUtil.getParams(), then keys put
        // into the static ApiUtil.params map, then ApiUtil.getApi() appended to the URL.
        ApiUtil.getParams();
        ApiUtil.params.put("cardNo", card);
        String url = Global.SERVICE_URL + Global.CARD_TYPE_QUERY + ApiUtil.getApi();
        Log.e("查询关联的卡是实卡还是虚卡",url);
        new Request() {
            @Override
            public void getdata(boolean bln, String rs) {
                // bln false means the request itself failed and only a generic toast follows;
                // otherwise the server's isReal answer decides between the real and virtual card
                // paths.
                if (bln) {
                    Gson gson = new Gson();
                    final CardType cardType = gson.fromJson(rs, CardType.class);
                    if (cardType.isSucc()) {
                        // Real card: the password typed in SercurityDialog is encrypted with
                        // EncryptionUtil and Global.KEY and passed to bindCard as cardPwd.
                        if (cardType.isReal()) { //说明是实卡
                            SercurityDialog drawDialog = new SercurityDialog(AssAccountAcitivty.this);
                            drawDialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                                @Override
                                public void inputComplete(String pwd) {
                                    bindCard(card, EncryptionUtil.encrypt(pwd, Global.KEY));//需要传paymentPwd；
                                }
                            });
                            // Forgot-password closes the dialog and opens FindPaymentPwd for the
                            // same card number.
                            drawDialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                                @Override
                                public void forgetpwd() {
                                    drawDialog.dismiss();
                                    Intent intent = new Intent(AssAccountAcitivty.this, FindPaymentPwd.class);
                                    intent.putExtra("cardNo", card);
                                    startActivity(intent);
                                }
                            });
                            drawDialog.show();

                        } else {//虚卡
                            // Virtual card: no password is asked here; PaymentPwdActivity receives
                            // the card number, isBind true and the success message to show.
                            Intent intent = new Intent(AssAccountAcitivty.this, PaymentPwdActivity.class);
                            intent.putExtra("cardNo", card);
                            intent.putExtra("isBind", true);
                            intent.putExtra("msg", "关联成功");
                            startActivity(intent);
                        }

                    } else {
                        // The server answered but isSucc is false: its rettext is appended in
                        // parentheses to the failure toast.
                        setToast("查询理赔账户信息失败，请稍后再试（" + cardType.getRettext() + "）");
                    }
                } else {
                    setToast("查询理赔账户信息失败，请稍后再试");
                }
            }
        }.request(url, this);
    }

    /**
     * 查询未关联的卡
     */

    private void getNobindCard() {
        // Queries the accounts still unlinked for the stored phone number.
        ApiUtil.getParams();
        ApiUtil.params.put("phone", SPModel.getPhone());
        String url = Global.SERVICE_URL + Global.NO_BIND_CARD + ApiUtil.getApi();
        Log.e("查询未关联的卡", url);

        new Request() {
            @Override
            public void getdata(boolean bln, String rs) {
                if (bln) {
                    Gson gson = new Gson();
                    unboundEntity = gson.fromJson(rs, UnboundEntity.class);
                    // Copies each returned entry into list; nothing here clears list, so it holds
                    // a single copy because this query runs once, from onCreate.
                    for (int i = 0; i < unboundEntity.getDatalist().size(); i++) {
                        list.add(unboundEntity.getDatalist().get(i));
                    }
                    // An empty result hides the whole top block; otherwise the header shows the
                    // count, e.g. 3 gives "未关联理赔账户 3 个", which is recoloured, and the list is
                    // refreshed.
                    if (list.size() == 0) {
                        topliner.setVisibility(View.GONE);
                    } else {
                        topliner.setVisibility(View.VISIBLE);
                        usercard.setText("未关联理赔账户 " + list.size() + " 个");
                        updateFontColor(usercard, 4, 5);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }.request(url, this);


    }

    /**
     * 关联
     */
    private void bindCard(final String cardno, String cardPwd) {
        // Sends phone, card number and the already-encrypted password to the bind endpoint.
        ApiUtil.getParams();
        ApiUtil.params.put("phone", SPModel.getPhone());
        ApiUtil.params.put("cardNo", cardno);
        ApiUtil.params.put("cardPwd", cardPwd);
        String url = Global.SERVICE_URL + Global.BIND_CARD + ApiUtil.getApi();
        Log.e("关联实卡", Global.SERVICE_URL + Global.BIND_CARD);
        new Request() {
            @Override
            public void getdata(boolean bln, String rs) {
                if (bln) {
                    Gson gson = new Gson();
                    bindCardBean = gson.fromJson(rs, BindCardBean.class);
                    // retcode "0" counts as success: the intent from
                    // DirectPaymentActivity.goWebView becomes the RESULT_OK data and the activity
                    // finishes; whatever the retcode, the server's rettext is still shown as a
                    // toast.
                    if (bindCardBean.getRetcode().equals("0")) {
                        Intent intent =DirectPaymentActivity.goWebView(AssAccountAcitivty.this);
                        AssAccountAcitivty.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                    setToast(bindCardBean.getRettext());
                }
            }
        }.request(url, this);


    }

    /**
     * 列表适配器
     */
    private void adapter() {
        // Each row shows the user name and card number, and its relation button links that row's
        // card.
        adapter = new CommonAdapter<UnboundEntity.DatalistBean>(this, list, R.layout.unbounditem) {

            @Override
            public void convert(ViewHolder helper, UnboundEntity.DatalistBean item) {
                TextView username = helper.getView(R.id.username);
                TextView cardno = helper.getView(R.id.cardno);
                TextView relation = helper.getView(R.id.relation);
                username.setText(item.getUserName());
                username.setText(item.getUserName());
                cardno.setText(item.getCardNo());
                relation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike inputBind, the type comes from the row itself: "1" is real, "0"
                        // virtual, anything else only toasts; the virtual path also passes the
                        // user name as "name".
                        if (item.getCardType().equals("1")) {//表示实卡
                            SercurityDialog drawDialog = new SercurityDialog(AssAccountAcitivty.this);
                            drawDialog.setOnInputCompleteListener(new SercurityDialog.InputCompleteListener() {
                                @Override
                                public void inputComplete(String pwd) {
                                    bindCard(item.getCardNo(), EncryptionUtil.encrypt(pwd, Global.KEY));//需要传paymentPwd；

                                }
                            });
                            drawDialog.setForget_pwdListener(new SercurityDialog.ForgetpwdListener() {
                                @Override
                                public void forgetpwd() {
                                    drawDialog.dismiss();
                                    Intent intent = new Intent(AssAccountAcitivty.this, FindPaymentPwd.class);
                                    intent.putExtra("cardNo", item.getCardNo());
                                    startActivity(intent);
                                }
                            });
                            drawDialog.show();
                        } else if(item.getCardType().equals("0")) {
                            Intent intent = new Intent(AssAccountAcitivty.this, PaymentPwdActivity.class);
                            intent.putExtra("cardNo", item.getCardNo());
                            intent.putExtra("name", item.getUserName());
                            intent.putExtra("isBind", true);
                            intent.putExtra("msg", "关联成功");
                            startActivity(intent);
                        }else{
                            AssAccountAcitivty.this.setToast("理赔账户类型不对");
                        }

                    }
                });
            }
        };
        cardlist.setAdapter(adapter);
    }

    /**
     * The span is placed from length-4 to length-2, independent of first and end. For "未关联理赔账户 3
     * 个" (11 chars) that covers indices 7 and 8, the space and the 3; with a count of 12 (12
     * chars) it covers indices 8 and 9, the two digits.
     */
    private void updateFontColor(TextView text, int first, int end) {
        SpannableStringBuilder style = new SpannableStringBuilder(text.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.RED), text.getText().toString().length() - 4, text.getText().toString().length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(style);
    }


}
