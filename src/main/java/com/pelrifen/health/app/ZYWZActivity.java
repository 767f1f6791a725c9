/*
 * Shows the 中医问诊 screen by inflating its layout, showing the inherited bar, hiding its menu and
 * setting the heading.
 */
package com.pelrifen.health.app;

import android.os.Bundle;
import android.view.View;

public class ZYWZActivity extends TitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zywz);
		
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		title.setText("中医问诊");
	}

}
