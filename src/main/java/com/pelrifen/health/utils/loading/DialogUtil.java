/*
 * Builds a loading dialog with the given message, shows it at once and returns it; because it
 * cannot be cancelled, the caller must dismiss it.
 */
package com.pelrifen.health.utils.loading;

import android.app.Dialog;
import android.content.Context;

import com.pelrifen.health.R;

public class DialogUtil {

    public static Dialog createLoadingDialog(Context context, String msg) {
        MyDialog loadingDialog = new MyDialog(context, R.style.dialog, msg);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        return loadingDialog;
    }

}
