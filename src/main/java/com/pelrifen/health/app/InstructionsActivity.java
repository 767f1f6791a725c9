/*
 * Shows the instructions screen: sets its layout, shows the inherited bar, hides the menu view and
 * titles the page.
 */
package com.pelrifen.health.app;

import android.os.Bundle;
import android.view.View;

public class InstructionsActivity extends TitleActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        bar.show();
        menu.setVisibility(View.INVISIBLE);
        title.setText("使用指南");
    }




}
