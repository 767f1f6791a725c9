/*
 * Renders one expandable card row per DirectPayEntity item. Each row shows user name, card number,
 * a status label or update button, and a panel with insurance, voucher and wallet tabs plus an ad
 * slider. At most one row is expanded through isplaycount: a row tap flips it and calls
 * notifyDataSetChanged, so getView redraws every row. Buttons do not act themselves. They post
 * Messages with what codes such as 1, 2, 3 or 7 to the supplied Handler, which owns the real
 * handling. Expanding a row also writes its voucher list and position into static SPModel fields.
 */
package com.pelrifen.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.pelrifen.health.R;
import com.pelrifen.health.bean.DirectPayEntity;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.sharepreference.SPModel;
import com.pelrifen.health.view.XlistView;

import java.util.List;

public class DirectPayAdapter extends BaseAdapter {
    private Context context;
    private List<DirectPayEntity.DatalistBean> list;
    private Handler mHandler;
    /**
     * Position of the expanded row, or -1 when none is expanded; only the row click listener
     * changes it.
     */
    private int isplaycount = -1;
    /**
     * Starts at 1 and grows on each row tap. While it is still 1, a single-item list is drawn
     * expanded.
     */
    private int count = 1;

    /**
     * The handler receives every action message, and each listener calls obtainMessage on it.
     */
    public DirectPayAdapter(Context context, List<DirectPayEntity.DatalistBean> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DirectPayViewHoler holer;
        // Child views are looked up only when a row is inflated; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holer = new DirectPayViewHoler();
            convertView = LayoutInflater.from(context).inflate(R.layout.directitem, null);
            holer.username = (TextView) convertView.findViewById(R.id.username);
            holer.cardnumber = (TextView) convertView.findViewById(R.id.cardnumber);
            holer.payment = (TextView) convertView.findViewById(R.id.payment);
            holer.detailed = (TextView) convertView.findViewById(R.id.detailed);
            holer.bank = (TextView) convertView.findViewById(R.id.bank);
            holer.setup = (TextView) convertView.findViewById(R.id.setup);
            holer.insurance = (TextView) convertView.findViewById(R.id.insurance);
            holer.mikiquan = (TextView) convertView.findViewById(R.id.mikiquan);
            holer.wallet = (TextView) convertView.findViewById(R.id.wallet);
            holer.adimage = (InfiniteIndicatorLayout) convertView.findViewById(R.id.adimage);
            holer.arrowtip = (ImageView) convertView.findViewById(R.id.arrowtip);
            holer.isdisplay = (LinearLayout) convertView.findViewById(R.id.isdisplay);
            holer.item = (LinearLayout) convertView.findViewById(R.id.item);
            holer.insurancelist = (XlistView) convertView.findViewById(R.id.insurancelist);
            holer.nodata = (LinearLayout) convertView.findViewById(R.id.nodata);
            holer.blance = (TextView) convertView.findViewById(R.id.blance);
            holer.insu = (LinearLayout) convertView.findViewById(R.id.insu);
            holer.wa = (LinearLayout) convertView.findViewById(R.id.wa);
            holer.updatecard = (TextView) convertView.findViewById(R.id.updatecard);
            holer.cardstatus = (TextView) convertView.findViewById(R.id.cardStatus);
            holer.recharge = (TextView) convertView.findViewById(R.id.recharge);
            holer.deposit = (TextView) convertView.findViewById(R.id.deposit);
            convertView.setTag(holer);
        } else {
            holer = (DirectPayViewHoler) convertView.getTag();
        }
        holer.username.setText(list.get(position).getUserName() + ": ");
        holer.cardnumber.setText(list.get(position).getCardNo());
        // Both status views are hidden first, because a recycled row may carry the visibility left
        // by another item.
        holer.updatecard.setVisibility(View.GONE);
        holer.cardstatus.setVisibility(View.GONE);
        // A non-empty card status wins: it is shown and updatecard stays hidden. Only without a
        // status does changeSign "1" show the update button. For example, status "" with
        // changeSign "1" shows updatecard.
        if (list.get(position) != null && list.get(position).getCardStatus() != null && !"".equals(list.get(position).getCardStatus())) {
            holer.cardstatus.setText(list.get(position).getCardStatus());
            holer.cardstatus.setVisibility(View.VISIBLE);
        } else {
            if (list.get(position).getChangeSign() != null) {
                if (list.get(position).getChangeSign().equals("1")) {
                    holer.updatecard.setVisibility(View.VISIBLE);
                } else {
                    holer.updatecard.setVisibility(View.GONE);
                }
            }
        }
        // Only the row matching isplaycount opens, with a default tab and freshly loaded ads.
        // Every other row collapses, which also resets panels left open in recycled views.
        if (isplaycount == position) {
            clickitem(holer, position);
            setAdImage(holer, position);
            holer.arrowtip.setImageResource(R.mipmap.up);
        } else {
            holer.isdisplay.setVisibility(View.GONE);
            holer.arrowtip.setImageResource(R.mipmap.down);
        }
        // Listeners are set again on each bind, so the captured holder and position match the item
        // now shown in this row.
        holer.insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insuran(holer, position);
            }
        });
        holer.mikiquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickmiki(holer, position);
            }
        });
        holer.wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickwallet(holer, position);
            }
        });
        // Tapping an open panel sets isplaycount to -1 and collapses it. Tapping a closed one
        // makes this the only expanded row. count++ also ends the single-item auto-expand.
        holer.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                isplaycount = holer.isdisplay.getVisibility() == View.VISIBLE ? -1 : position;
                notifyDataSetChanged();


            }
        });
        holer.payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 carries the position in obj as an Integer. Codes 2, 4 and 6 use arg1,
                // while 3, 9 and 10 carry nothing.
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = position;
                msg.sendToTarget();

            }
        });
        holer.detailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = position;
                msg.sendToTarget();
            }
        });
        holer.bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                msg.sendToTarget();
            }
        });
        holer.setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides posting code 4, this collapses the panel directly without changing
                // isplaycount. If this row was the expanded one, the next redraw opens it again.
                Message msg = mHandler.obtainMessage();
                msg.what = 4;
                msg.arg1 = position;
                msg.sendToTarget();
                holer.isdisplay.setVisibility(View.GONE);
                holer.arrowtip.setImageResource(R.mipmap.down);
            }
        });
        holer.updatecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage();
                msg.what = 6;
                msg.arg1 = position;
                msg.sendToTarget();
            }
        });
        holer.recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage();
                msg.what = 9;
                msg.sendToTarget();
            }
        });
        holer.deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = mHandler.obtainMessage();
                msg.what = 10;
                msg.sendToTarget();
            }
        });
        // A single-item list is auto-expanded while count is 1, but isplaycount stays -1. The
        // first tap therefore finds the panel visible, sets -1 and collapses it, and count is now
        // 2. The second tap sets 0 and expands it.
        if (list.size() == 1) {
            if (count == 1) {
                clickitem(holer, position);
                setAdImage(holer, position);
                holer.arrowtip.setImageResource(R.mipmap.up);
            }
        }
        return convertView;
    }

    /**
     * Picks the default tab: insurance if the item has policies, else wallet if the balance is not
     * "0", else vouchers if any exist, else insurance in its empty state. For example, no policies
     * with balance "12.5" opens the wallet.
     */
    private void clickitem(DirectPayViewHoler holer, int position) {
        // These static SPModel fields are overwritten whenever a row is drawn expanded, so they
        // follow the last expanded bind.
        SPModel.list=list.get(position).getVoucherList();
        SPModel.position=position;
        if (list.get(position).getInsuranceList().size() != 0) {
            insuran(holer, position);
        } else if (!list.get(position).getBalance().equals("0")) {
            clickwallet(holer, position);
        } else {
            if (list.get(position).getVoucherList().size() != 0) {
                clickmiki(holer, position);
            } else {
                insuran(holer, position);
            }
        }
    }

    /**
     * Highlights the insurance tab white and greys the others. It shows the shared list area insu,
     * hides the wallet area, and swaps in nodata when there are no policies. A new
     * InsuranceAdapter is set on each call.
     */
    private void insuran(DirectPayViewHoler holer, int position) {
        holer.insurance.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holer.wallet.setBackgroundColor(Color.parseColor("#d2d2d2"));
        holer.mikiquan.setBackgroundColor(Color.parseColor("#d2d2d2"));
        holer.isdisplay.setVisibility(View.VISIBLE);
        holer.insu.setVisibility(View.VISIBLE);
        holer.wa.setVisibility(View.GONE);
        if (list.get(position).getInsuranceList().size() == 0) {
            holer.nodata.setVisibility(View.VISIBLE);
            holer.insurancelist.setVisibility(View.GONE);
        } else {
            holer.nodata.setVisibility(View.GONE);
            holer.insurancelist.setVisibility(View.VISIBLE);
        }
        holer.insurancelist.setAdapter(new InsuranceAdapter(context, list.get(position).getInsuranceList()));
    }

    /**
     * Uses the same layout steps as insuran, but the shared XlistView gets a MiKiVoucherAdapter
     * that is also given the handler and this row's position.
     */
    private void clickmiki(DirectPayViewHoler holer, int position) {
        holer.insurance.setBackgroundColor(Color.parseColor("#d2d2d2"));
        holer.wallet.setBackgroundColor(Color.parseColor("#d2d2d2"));
        holer.mikiquan.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holer.isdisplay.setVisibility(View.VISIBLE);
        holer.insu.setVisibility(View.VISIBLE);
        holer.wa.setVisibility(View.GONE);
        if (list.get(position).getVoucherList().size() == 0) {
            holer.nodata.setVisibility(View.VISIBLE);
            holer.insurancelist.setVisibility(View.GONE);
        } else {
            holer.nodata.setVisibility(View.GONE);
            holer.insurancelist.setVisibility(View.VISIBLE);
        }
        holer.insurancelist.setAdapter(new MiKiVoucherAdapter(context, list.get(position).getVoucherList(), mHandler, position));
    }

    /**
     * Shows the wallet pane with the balance string as given, e.g. "12.5" is shown as ￥12.5元.
     */
    private void clickwallet(DirectPayViewHoler holer, int position) {
        holer.insurance.setBackgroundColor(Color.parseColor("#d2d2d2"));
        holer.mikiquan.setBackgroundColor(Color.parseColor("#d2d2d2"));
        holer.wallet.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holer.isdisplay.setVisibility(View.VISIBLE);
        holer.insu.setVisibility(View.GONE);
        holer.wa.setVisibility(View.VISIBLE);
        holer.blance.setText("￥" + list.get(position).getBalance() + "元");
    }

    /**
     * With ads, clears the old slides and adds one per ad, storing each ad's index under "extra"
     * in its bundle. Without ads, shows a static banner whose click posts code 8.
     */
    private void setAdImage(DirectPayViewHoler holer, final int position) {
        if (list.get(position).getAdList().size() != 0) {
            holer.adimage.removeSlider();
            for (int i = 0; i < list.get(position).getAdList().size(); i++) {
                DefaultSliderView sliderView = new DefaultSliderView(context);
                sliderView.image(Global.INDEX_AD_IMG_URL + list.get(position).getAdList().get(i).getImage())
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView baseSliderView) {
                                // The bundle index picks the ad. A non-empty link is sent with
                                // arg1 0, else a non-empty image2 with arg1 1, else "" with arg1
                                // -1. For example, image2 "x.jpg" with link "" sends x.jpg and
                                // arg1 1.
                                Bundle b = baseSliderView.getBundle();
                                int position2 = b.getInt("extra");
                                String image2 = list.get(position).getAdList().get(position2).getImage2();
                                String link = list.get(position).getAdList().get(position2).getLink();
                                int agrs = 0;
                                String uri = "";
                                if (!image2.equals("") && !link.equals("")) {
                                    uri = link;
                                    agrs = 0;
                                } else if (!image2.equals("") && link.equals("")) {
                                    uri = image2;
                                    agrs = 1;
                                } else if (image2.equals("") && !link.equals("")) {
                                    uri = link;
                                    agrs = 0;
                                } else {
                                    uri = "";
                                    agrs = -1;
                                }
                                Message msg = mHandler.obtainMessage();
                                msg.arg1 = agrs;
                                msg.obj = uri;
                                msg.what = 7;
                                msg.sendToTarget();
                            }
                        });
                // The listener reads this index only at click time, so storing it after the
                // listener is attached still works.
                sliderView.getBundle().putInt("extra", i);
                holer.adimage.addSlider(sliderView);
                // These layout-wide settings run once per slide inside the loop, not once per
                // layout.
                holer.adimage.setInfinite(true);
                holer.adimage.startAutoScroll();
                holer.adimage.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
            }
        } else {
            holer.adimage.setBackgroundResource(R.mipmap.banner);
            holer.adimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad list size is read again at click time, when it may differ from bind
                    // time.
                    if (list.get(position).getAdList().size() == 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 8;
                        msg.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views; one instance lives in the tag of each inflated row.
     */
    class DirectPayViewHoler {
        public TextView username;
        public TextView cardnumber;
        public TextView payment;
        public TextView detailed;
        public TextView bank;
        public TextView setup;
        public TextView insurance;
        public TextView mikiquan;
        public TextView wallet;
        public InfiniteIndicatorLayout adimage;
        public ImageView arrowtip;
        public LinearLayout isdisplay;
        public LinearLayout item;
        public XlistView insurancelist;
        public LinearLayout nodata;
        public TextView blance;
        public LinearLayout insu;
        public LinearLayout wa;
        public TextView updatecard;
        public TextView cardstatus;
        public TextView recharge;
        public TextView deposit;
    }
}
