/*
 * Shows the support hotline screen, whose image starts a phone call when tapped.
 */
package com.pelrifen.health.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ServiceHotlineActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_service_hotline);
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		title.setText("客服热线");
		ImageView hotline = (ImageView)findViewById(R.id.hotline);
		hotline.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once but needs the CALL_PHONE grant; without that grant,
				// ACTION_DIAL only opens the dialer with the number filled in and needs no
				// permission.
				Intent intent = new Intent(checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
						? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
				startActivity(intent);
			}
		});
	}
}
