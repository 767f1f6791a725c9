/*
 * Menu button built from a JSON FunParam. When tapped, it closes MainActivity's popup and opens
 * either an app screen named in the data or FunctionActivity on a web page, always for result with
 * request code 10. Only the (Context, String) constructor parses the data and sets the click
 * handler; the other constructors leave funParam null.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.MainActivity;
import com.pelrifen.health.bean.FunParam;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;
import com.google.gson.Gson;

public class MenuButton extends AppCompatButton {

	private MainActivity context;
	private FunParam funParam;

	public MenuButton(Context context) {
		super(context);
	}

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The param string must parse into a FunParam, and the click handler casts the context to
	 * MainActivity.
	 */
	public MenuButton(final Context context, String param) {
		super(context, null, 0);
		Gson gson = new Gson();
		funParam = gson.fromJson(param, FunParam.class);
		setText(funParam.getName());
		setGravity(Gravity.CENTER);
		setMenuBackground(null);
		setPadding(MKAppUtil.dpTopx(20), MKAppUtil.dpTopx(5), MKAppUtil.dpTopx(20), MKAppUtil.dpTopx(5));
		this.context = (MainActivity) context;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity mContext = (MainActivity) context;
				mContext.popupWindowDismiss();
				Intent intent;
				// Link type 1 means url holds a simple class name under com.pelrifen.health.app,
				// so a url of Foo loads com.pelrifen.health.app.Foo. Any other link type opens the
				// url as a page.
				if (funParam.getLinktype() == 1) {
					try {
						intent = new Intent(mContext, Class
								.forName("com.pelrifen.health.app." + funParam.getUrl()));
					} catch (Exception e) {
						// 类加载失败时提示下载新版本
						MKAppUtil.alert(mContext, "当前版本不支持此功能，请到应用市场下载新的版本");
						// After alerting, the handler returns without starting any activity.
						Log.e("MenuButton", "com.pelrifen.health.app." + funParam.getUrl() + "类加载失败");
						return;
					}
				} else {

					intent = new Intent(mContext, FunctionActivity.class);
					// getHttpUrl combines the page base address with the item's url, and the name
					// becomes the page title.
					intent.putExtra("url", MKAppUtil.getHttpUrl(Global.SERVICE_PAGE_URL, funParam.getUrl()));
					intent.putExtra("title", funParam.getName());
				}
				mContext.startActivityForResult(intent, 10);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void setMenuBackground(Drawable draw) {
		MKAppUtil.setViewBackground(this, draw);
	}

	public FunParam getFunParam() {
		return funParam;
	}
}
