/*
 * Callback interface; UtilJs passes one to MKAppUtil.alert to open login.
 */
package com.pelrifen.health.listener;

public interface IMKAlertCloseListener {
    public void onClose();
}
