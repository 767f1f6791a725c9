/*
 * Static helper that shows a Dialog styled with R.style.Dialog, with the given layout resource as
 * its only content; this code wires no buttons or dismiss handler.
 */
package com.pelrifen.health.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrifen.health.R;

public class PromptDialog {

	/**
	 * 显示弹窗
	 */
	public static void showdialog(Context context, int resource) {

		final Dialog dialog = new Dialog(context, R.style.Dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's own root is the dialog content.
		View v = inflater.inflate(resource, null);
		dialog.setContentView(v);
		dialog.show();
	}
}
