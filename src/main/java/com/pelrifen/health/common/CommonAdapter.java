/*
 * Base list adapter over a caller-supplied list. getView obtains a recycled or new ViewHolder for
 * layoutId, passes it with the item to the subclass's convert, and returns the holder's row view.
 */
package com.pelrifen.health.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器，子类只需实现convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		// The list is held by reference, so changes to it show after notifyDataSetChanged.
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * 填充一行
	 * @param helper 行控件
	 * @param item 数据
	 */
	public abstract void convert(ViewHolder helper, T item);
}
