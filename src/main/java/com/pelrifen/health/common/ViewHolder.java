/*
 * Caches a row's inflated view and its child views. A new holder inflates the layout and stores
 * itself as the row's tag, and a recycled row hands back the holder from that tag. getView looks
 * each id up once, then answers from a SparseArray.
 */
package com.pelrifen.health.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用适配器的行控件缓存
 */
public class ViewHolder {

	private SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// This works only for rows this class inflated, since only they carry a ViewHolder tag.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * 按id取行内控件
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}
}
