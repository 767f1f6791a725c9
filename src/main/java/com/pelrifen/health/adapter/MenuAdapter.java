/*
 * Turns a string-array resource of menu titles into an adapter of ready-made MenuButton views,
 * keeping only the titles that match a tag in the supplied Button list. getView returns the stored
 * button itself, so nothing is inflated or recycled.
 */
package com.pelrifen.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelrifen.health.bean.Button;
import com.pelrifen.health.view.MenuButton;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
	/**
	 * Filled once in the constructor, in the order of the title array. It stays empty when param
	 * is null or empty, which gives a count of zero.
	 */
	List<MenuButton> list = new ArrayList<MenuButton>();

	/**
	 * 初始化菜单按钮
	 * 
	 * @param context
	 * @param menu
	 * @param param
	 */
	public MenuAdapter(Context context, int menu, List<Button> param) {
		if (param == null || param.size() == 0) {
			return;
		}
		
		String[] menuTitle = context.getResources().getStringArray(menu);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		// 初始化该页所有标签到页集
		for (int i = 0; i < menuTitle.length; i++) {
			MenuButton tipBut = new MenuButton(context, menuTitle[i]);

			/**
			 * 循环所有功能参数,对比是否存在于该页侧功能,
			 * 如果存在即表示后台有该功能提供，则将其按钮显示并加入按钮组
			 */
			for (Button button : param) {
				String text = tipBut.getText().toString();

				// A non-null alias replaces the button's text for matching. For example, a button
				// labelled Y with alias X matches a Button tagged X, not Y.
				if (tipBut.getFunParam().getAlias() != null) {
					text = tipBut.getFunParam().getAlias();
				}
	
				if (text.equals(button.getTag()) || tipBut.getFunParam().isItem(button.getTag())) {
					tipBut.setLayoutParams(layoutParams);

					list.add(tipBut);
					// Stops at the first matching Button so that each title is added at most once.
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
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
		// convertView is ignored and the stored button is returned as the row.
		return list.get(position);
	}
}
