/*
 * Shows a 1D barcode or a QR code built from the "code" extra, with the "flag" extra choosing
 * which; tapping the image closes the screen.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrifen.health.utils.EncodingHandler;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.utils.ScreenTools;

/**
 * 二维码和条形码
 */
public class CodeActivity extends Activity {
    private String flag;
    private ImageView code;
    private String codeStr;
    private TextView codetv;//显示字符串

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.code);
        code = (ImageView) findViewById(R.id.code);
        codetv = (TextView) findViewById(R.id.codetv);
        code.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Passes 255 to MKAppUtil.setLight before the code is drawn.
        MKAppUtil.setLight(this, 255);
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        codeStr = intent.getStringExtra("code");
        cratecode();
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 创建二维码和条形码
     */
    private void cratecode() {
        // On a 1080 px wide screen w is 720 and ww is 1620; the image view is set to w wide and
        // 150 dp tall.
        int w = ScreenTools.getScreenWidthPx(this) * 2 / 3;
        int ww = ScreenTools.getScreenWidthPx(this) * 3 / 2;
        //布局参数
        ViewGroup.LayoutParams params = code.getLayoutParams();
        params.width = w;
        params.height = ScreenTools.dip2px(this, 150);
        code.setLayoutParams(params);

        // A missing or empty flag only shows a toast; any flag other than "barcode" or "qrcode"
        // leaves the image empty.
        if (flag == null || flag.equals("")) {
            Toast toast = Toast.makeText(this, "没有检测到二维码或者条形码", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (flag.equals("barcode")) {//1D条形码
                // The barcode is drawn at the view's own size, with its text shown underneath.
                code.setImageBitmap(EncodingHandler.creatBarcode(this, codeStr, w, ScreenTools.dip2px(this, 150), false));
                codetv.setText(codeStr);
            }
            if (flag.equals("qrcode")) {//2D二维码
                // The QR code is generated square at ww by ww, and the caption is hidden.
                code.setImageBitmap(EncodingHandler.generateBitmap(codeStr, ww, ww));
                codetv.setVisibility(View.GONE);
            }
        }
    }
}
