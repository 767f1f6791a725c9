/*
 * Binds trade records to ListView rows, showing the weekday, date, amount, type and institution
 * names, and an icon chosen by account type. Rows reuse the holder stored in the view's tag, but
 * the holder's views are looked up again on every bind.
 */
package com.pelrifen.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrifen.health.R;
import com.pelrifen.health.bean.TradeEntity;

import java.util.List;

public class TradeAdapter extends BaseAdapter {

    private Context context;
    private List<TradeEntity.DatalistBean> list;

    class TradeViewHolder {
        public TextView week;
        public TextView tradedate;
        public TextView tradeprice;
        public TextView companyname;
        public ImageView tradeimage;
    }

    public TradeAdapter(Context context, List<TradeEntity.DatalistBean> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list counts as empty.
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
        TradeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TradeViewHolder();
            // Inflated with no parent, so the root's layout params are not resolved against the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.tradeitem, null);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (TradeViewHolder) convertView.getTag();
        }
        viewHolder.week = (TextView)convertView.findViewById(R.id.week);
        viewHolder.tradedate = (TextView) convertView.findViewById(R.id.tradedate);
        viewHolder.tradeprice = (TextView) convertView.findViewById(R.id.tradeprice);
        viewHolder.companyname = (TextView)convertView.findViewById(R.id.companyname);
        viewHolder.tradeimage = (ImageView) convertView.findViewById(R.id.tradeimage);

        viewHolder.week.setText(list.get(position).getWeek());
        viewHolder.tradedate.setText(list.get(position).getDate());
        // The amount string is shown as given, with no currency symbol added.
        viewHolder.tradeprice.setText(list.get(position).getMoney());
        // For example, type name A and institution name B display as A-B.
        viewHolder.companyname.setText(list.get(position).getTypeName()+"-"+list.get(position).getInstName());
        // The account type string is parsed as an int. Text that is not a number throws
        // NumberFormatException, and numbers other than 0, 1 and 2 fall to the default logo.
        switch (Integer.parseInt(list.get(position).getAccType())){
            case 0:
                Glide.with(context).load(R.mipmap.quan).into(viewHolder.tradeimage);
                break;
            case 1:
                Glide.with(context).load(R.mipmap.bao).into(viewHolder.tradeimage);
                break;
            case 2:
                Glide.with(context).load(R.mipmap.qianbao).into(viewHolder.tradeimage);
                break;
            default:
                Glide.with(context).load(R.mipmap.title_logo).into(viewHolder.tradeimage);
        }
        return convertView;
    }
}
