/*
 * Common reply from the server: a return code, its text, and an optional list of typed items.
 * isSucc checks for code "0", and isLoginTimeout shows the text and sends the user back to the
 * login screen when the code is "loginTimeout".
 */
package com.pelrifen.health.bean;

import android.content.Intent;
import android.os.Handler;

import com.pelrifen.health.app.LoginActivity;
import com.pelrifen.health.app.TitleActivity;
import com.pelrifen.health.listener.IMKAlertCloseListener;
import com.pelrifen.health.utils.MKAppUtil;

import java.util.List;

/**
 * 通信返回bean
 */
public class ServerRes<D> {
    private String retcode;
    private String rettext;

    private List<D> datalist;


    /**
     * Starts retcode as an empty string rather than null, so isSucc on a fresh object returns
     * false.
     */
    public ServerRes() {
        this.retcode = "";
    }

    /**
     * Used to build local failure replies, for example code "9999" with a message when a request
     * throws.
     */
    public ServerRes(String _retcode, String _rettext) {
        super();
        this.retcode = _retcode;
        this.rettext = _rettext;
    }

    public String getRettext() {
        return rettext;
    }

    public void setRettext(String rettext) {
        this.rettext = rettext;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    /**
     * Only the exact string "0" means success; null, "" or "9999" all give false.
     */
    public boolean isSucc() {
        return "0".equals(retcode);
    }

    /**
     * Returns nothing; for any other code it does nothing, and for "loginTimeout" it posts the
     * alert through the handler so the UI work runs on that handler's thread.
     */
    public void isLoginTimeout(final TitleActivity activity, Handler handler) {
        if ("loginTimeout".equals(retcode)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MKAppUtil.alert(activity, rettext, new IMKAlertCloseListener() {
                        @Override
                        public void onClose() {
                            Intent intent = new Intent(activity
                                    , LoginActivity.class);
                            // Runs only after the alert is closed; finish then removes the current
                            // screen so back does not return to it.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Null when the reply had no list.
     */
    public List<D> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<D> datalist) {
        this.datalist = datalist;
    }
}
