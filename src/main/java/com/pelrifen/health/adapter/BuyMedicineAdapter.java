/*
 * Feeds a list widget with one row per store entry, showing its image, name, hotline and category.
 * getView reuses recycled rows through a holder kept in the view tag and binds the fields of the
 * item at that position. Images load through Glide from a path joined to a URL prefix held in
 * Global.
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
import com.pelrifen.health.bean.BuyMedicineBean;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.ImageTools;

import java.util.List;

public class BuyMedicineAdapter extends BaseAdapter {
    private Context context;
    private List<BuyMedicineBean.DatalistBean> list;
    public  BuyMedicineAdapter(Context context,List<BuyMedicineBean.DatalistBean> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        // A null list shows as zero rows; getItem and getView still index the list directly.
        return list==null?0:list.size();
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
        BuyMedicViewholder holder=null;
        if(convertView==null){
            holder=new BuyMedicViewholder();
            convertView= LayoutInflater.from(context).inflate(R.layout.buymedicineitem,null);
            convertView.setTag(holder);
        }else{
            holder=(BuyMedicViewholder) convertView.getTag();
        }
        // Views are looked up again on every bind, recycled or not, so the holder only carries
        // them within this call.
        holder.storeimage=(ImageView)convertView.findViewById(R.id.storeimage);
        holder.storename=(TextView)convertView.findViewById(R.id.storename);
        holder.storephone=(TextView)convertView.findViewById(R.id.storephone);
        holder.storedec=(TextView)convertView.findViewById(R.id.storedec);
        // ImageWH runs on every bind before the image load starts.
        ImageTools.ImageWH(context,1,2,1,holder.storeimage,8);
        // The item's relative image path is appended to Global.INDEX_AD_IMG_URL; Glide fetches the
        // image and sets it on the view.
        Glide.with(context).load(Global.INDEX_AD_IMG_URL+list.get(position).getImgurl()).into(holder.storeimage);
        holder.storename.setText(list.get(position).getUnitname());
        holder.storephone.setText(list.get(position).getHotline());
        holder.storedec.setText(list.get(position).getCategory());
        return convertView;
    }
    class BuyMedicViewholder{
        public ImageView storeimage;
        public TextView storedec;
        public TextView storename;
        public TextView storephone;
    }
}
