/*
 * Account tab that, on its first resume, wires buttons in the host activity's view tree to
 * settings, customer service, direct payment and a privacy-policy page. It also fills in the
 * logged-in phone number.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

public class AccountFragment extends AbstractFragment {
	private ImageButton settingBut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a container, so the layout root's params are not resolved against the
		// parent.
		return inflater.inflate(R.layout.fragment_account, null);

	}

	/**
	 * Views are found through getActivity rather than the fragment's own view. These ids must
	 * therefore be reachable from the activity's hierarchy by the time the fragment first resumes.
	 */
	@Override
	public void init() {
		settingBut = (ImageButton) getActivity().findViewById(R.id.setting);
		settingBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingsActivity.class);
				// Started from the fragment with request code 0, so the result comes back to this
				// fragment's onActivityResult.
				startActivityForResult(intent, 0x00);
			}
		});

		//① 与客服聊天
		getActivity().findViewById(R.id.cs_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MKAppUtil.openCustomService(getActivity());
			}
		});
		//② 直接支付
		getActivity().findViewById(R.id.direct_payment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(DirectPaymentActivity.goWebView(getActivity()));
			}
		});
		//③ 隐私政策
		getActivity().findViewById(R.id.policy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RegAgreeActivity.class);
				// The policy page address is passed in the url extra.
				intent.putExtra("url", "https://www.health-app.example/appagreement/index.html");
				getActivity().startActivity(intent);
			}
		});
		//填充手机号
		TextView phoneTv = (TextView) getActivity().findViewById(R.id.phone);
		// With no login info, the phone field keeps whatever text the layout gives it.
		if (Global.LOGIN_INFO != null){
			phoneTv.setText(Global.LOGIN_INFO.getPhone());
		}
	}




}
