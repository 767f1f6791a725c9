/*
 * Shows the personal settings screen under the shared title bar with its menu hidden, registers it
 * with ActivityManager, and opens CancelActivity when the cancel account row is tapped.
 */
package com.pelrifen.health.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 个人设置
 *
 */
public class PersonalSettingsActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_personal_settings);
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		title.setText("个人设置");
		findViewById(R.id.cancel_account).setOnClickListener((v) -> startActivity(new Intent(this, CancelActivity.class)));
	}
}
