/*
 * Shows a voucher list row by row and reports a tapped voucher to the owning screen through a
 * Handler. Each row shows the name, a usage-type icon loaded with Glide, the amount and the
 * validity range. A tap posts a message with what 5, the parent position from the constructor in
 * arg1, the row index in arg2 and the voucher code in obj. The receiver can then tell which
 * voucher of which parent entry was picked.
 */
package com.pelrifen.health.adapter;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.pelrifen.health.R;
import com.pelrifen.health.bean.DirectPayEntity;
import com.pelrifen.health.utils.FormatDateUtil;

import java.util.List;

public class MiKiVoucherAdapter extends BaseAdapter {
    private Context context;
    private List<DirectPayEntity.DatalistBean.VoucherListBean> list;
    private Handler handler;
    /**
     * Index of the enclosing entry that this voucher list belongs to. It is echoed back in arg1 of
     * every click message.
     */
    private int parentposition;

    /**
     * Stored in the row's tag. Its fields are looked up again with findViewById on every getView
     * call.
     */
    class MikiViewHolder {
        public TextView quanname;
        public ImageView usetypeimage;
        public TextView quanprice;
        public TextView quandate;
        public TextView quanuse;
        public LinearLayout item;
    }

    public MiKiVoucherAdapter(Context context, List<DirectPayEntity.DatalistBean.VoucherListBean> list,Handler handler,int parentposition) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.parentposition = parentposition;
    }
    @Override
    public int getCount() {
        // A null list is shown as an empty list.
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
        MikiViewHolder mikiViewHolder;
        if (convertView == null) {
            mikiViewHolder = new MikiViewHolder();
            // Inflated with no parent, so the layout root's params are not resolved against the
            // ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.mikivoucheritem, null);
            convertView.setTag(mikiViewHolder);
        } else{
            mikiViewHolder = (MikiViewHolder) convertView.getTag();
        }
        mikiViewHolder.quanname = (TextView)convertView.findViewById(R.id.quanname);
        mikiViewHolder.usetypeimage = (ImageView) convertView.findViewById(R.id.usetypeimage);
        mikiViewHolder.quanprice = (TextView) convertView.findViewById(R.id.quanprice);
        mikiViewHolder.quandate = (TextView) convertView.findViewById(R.id.quandate);
        mikiViewHolder.quanuse = (TextView)convertView.findViewById(R.id.quanuse);
        mikiViewHolder.item = (LinearLayout)convertView.findViewById(R.id.item);
        // Only a use type equal to "1" gets the healthy icon. Every other value gets the chain
        // icon.
        if(list.get(position).getUseType().equals("1")){
            Glide.with(context).load(R.mipmap.healthy).into(mikiViewHolder.usetypeimage);
        }else{
            Glide.with(context).load(R.mipmap.chain).into(mikiViewHolder.usetypeimage);
        }
        mikiViewHolder.quanname.setText(list.get(position).getName());
        mikiViewHolder.quanprice.setText("￥"+list.get(position).getMoney()+"元");
        // Both dates go through FormatDateUtil.formattime and are joined with a hyphen after the
        // label.
        mikiViewHolder.quandate.setText("有效期: "+ FormatDateUtil.formattime(list.get(position).getStDate())+"-"+ FormatDateUtil.formattime(list.get(position).getEnDate()));
        // The listener is replaced on each bind, so a recycled row reports its current position
        // and code.
        mikiViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("code",list.get(position).getCode());
                // The receiving Handler has to branch on what 5 to recognise a voucher pick.
                msg.what=5;
                msg.arg1 = parentposition;
                msg.arg2 = position;
                msg.obj = list.get(position).getCode();
                msg.sendToTarget();//发送Message
            }
        });
        return convertView;
    }
 
}
