/*
 * Lists the insurance policies of one DirectPayEntity item, one row per policy with its code,
 * product name, validity text and three amounts. DirectPayAdapter builds it for the expanded row's
 * insurance tab. Dates go through FormatDateUtil: the end date, turned into a millisecond stamp
 * string, decides between the expired text and the validity text.
 */
package com.pelrifen.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.bean.DirectPayEntity;
import com.pelrifen.health.utils.FormatDateUtil;

import java.util.List;

public class InsuranceAdapter extends BaseAdapter {
    private Context context;
    private List<DirectPayEntity.DatalistBean.InsuranceListBean> list;

    public InsuranceAdapter(Context context, List<DirectPayEntity.DatalistBean.InsuranceListBean> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        InsuranViewHolder holder = null;
        if (convertView == null) {
            holder = new InsuranViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.insuranceitem, null);
            convertView.setTag(holder);
        } else {
            holder = (InsuranViewHolder) convertView.getTag();
        }
        // Views are found again on every bind; the holder put in the tag is never filled when the
        // row is first created.
        holder.insurannumber = (TextView) convertView.findViewById(R.id.insurannumber);
        holder.product = (TextView) convertView.findViewById(R.id.product);
        holder.validdate = (TextView) convertView.findViewById(R.id.validdate);
        holder.balance = (TextView) convertView.findViewById(R.id.balance);
        holder.frozenmoney = (TextView) convertView.findViewById(R.id.frozenmoney);
        holder.usablemoney = (TextView) convertView.findViewById(R.id.usablemoney);
        holder.insurannumber.setText("保险单号: " + list.get(position).getCode());
        holder.product.setText("保险产品: " + list.get(position).getName());
        // A policy is treated as expired once now passes the end date's stamp. parseLong needs
        // dateToStamp to return digits, or it throws NumberFormatException.
        if (System.currentTimeMillis() > Long.parseLong(FormatDateUtil.dateToStamp(list.get(position).getEnDate()))) {
            holder.validdate.setText("已过期: " + FormatDateUtil.formattime(list.get(position).getEnDate()));
        } else {
            // An end year of 3000 is treated as having no end, so only the start date is shown.
            // Any other year gives start-end.
            if(FormatDateUtil.formatdate("yyyy",FormatDateUtil.dateToStamp(list.get(position).getEnDate())).equals("3000")){
                holder.validdate.setText("生效日期: " + FormatDateUtil.formattime(list.get(position).getStDate()));
            }else {
                holder.validdate.setText("有效期: " + FormatDateUtil.formattime(list.get(position).getStDate()) + "-" + FormatDateUtil.formattime(list.get(position).getEnDate()));
            }
        }
        // Total, frozen and available amounts are shown as given, with 元 appended.
        holder.balance.setText(list.get(position).getBalance() + "元");
        holder.frozenmoney.setText(list.get(position).getFBalance() + "元");
        holder.usablemoney.setText(list.get(position).getABalance() + "元");
        return convertView;
    }

    class InsuranViewHolder {
        public TextView insurannumber;
        public TextView product;
        public TextView validdate;
        public TextView balance;
        public TextView frozenmoney;
        public TextView usablemoney;
    }
}
