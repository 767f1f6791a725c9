/*
 * An AlertDialog whose content is a custom layout holding an animated image and a tip line. The
 * message passed to the constructor is only stored there and is applied in onCreate, which runs
 * when the dialog is first shown, so the layout views exist only after show.
 */
package com.pelrifen.health.utils.loading;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrifen.health.R;

/**
 * @Title : MyDialog.java
 * @Description : 自定义dialog，重写上下文和显示内容实现
 **/
public class MyDialog extends AlertDialog {

    private String msg;
    private MyGifView gif1;
    private TextView tipTextView;

    public MyDialog(Context context, int theme, String msg) {
        super(context, theme);
        this.msg = msg;
    }

    /**
     * Leaves msg null and uses the default theme, so the tip text is set from null.
     */
    public MyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        gif1 = (MyGifView) findViewById(R.id.iv);
        gif1.setMovieResource(R.mipmap.loading);
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
    }

}
