/*
 * Static wrapper over one SharedPreferences file that stores phone, province and pay status, plus
 * static fields that hand direct-pay data between pages. newInstance must run before any getter or
 * setter, since sp stays null until then.
 */
package com.pelrifen.health.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrifen.health.bean.DirectPayEntity;

import java.util.List;

/**
 * 本地保存的用户数据，以及直付页面之间传递的数据
 */
public class SPModel {

	private static SharedPreferences sp;

	// 当前展开的理赔账户的优惠券
	public static List<DirectPayEntity.DatalistBean.VoucherListBean> list;
	// 当前展开的理赔账户位置
	public static int position;
	// 直付理赔数据
	public static DirectPayEntity directPayEntity;

	public static void newInstance(Context context) {
		sp = context.getSharedPreferences("SPModel", Context.MODE_PRIVATE);
	}

	public static String getPhone() {
		return sp.getString("phone", "");
	}

	public static void setPhone(String phone) {
		// commit writes synchronously and blocks the calling thread until the write finishes; the
		// setters below do the same.
		sp.edit().putString("phone", phone).commit();
	}

	public static String getProvince() {
		return sp.getString("province", "");
	}

	public static void setProvince(String province) {
		sp.edit().putString("province", province).commit();
	}

	public static boolean isPaystatus() {
		return sp.getBoolean("paystatus", false);
	}

	public static void setPaystatus(boolean paystatus) {
		sp.edit().putBoolean("paystatus", paystatus).commit();
	}
}
