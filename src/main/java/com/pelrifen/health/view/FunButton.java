/*
 * A home-screen button built from a Button bean: it shows the entry's tag, loads a density-matched
 * top icon, and on tap opens either an in-app activity named by the link url or a web page through
 * FunctionActivity. Activities are started from the owning IndexFragment, so results come back to
 * that fragment. The custom-area screen gets the fragment's buttons JSON and request code 1
 * instead of 10.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.pelrifen.health.app.CustomFunAreaActivity;
import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.app.MainActivity;
import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.bean.Button;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

public class FunButton extends AppCompatButton implements IDownloadImage{
    private MainActivity activity;
    private static String TAG = FunButton.class.getSimpleName();

    public FunButton(IndexFragment fragment, Button button) {
        // The fragment must be attached, and its activity must be a MainActivity, for the cast
        // here.
        this(fragment.getActivity());
        this.activity = (MainActivity) fragment.getActivity();
        this.setText(button.getTag());
        this.setTextSize(12);
        MKAppUtil.setViewBackground(FunButton.this, null);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // Wrap-content width with weight 1 lets every button in a horizontal row share the
        // leftover width equally.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        this.setLayoutParams(linearParams);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // 10 for every target except the custom-area screen, which uses 1 so the fragment
                // can tell its result apart.
                int code = 10;
                if ("1".equals(button.getLinktype())){
                    try {
                        String className = "com.pelrifen.health.app." + button.getLinkurl();
                        intent = new Intent(FunButton.this.activity,Class.forName(className));
                        if(CustomFunAreaActivity.class.getName().equals(className)) {
                            // The class name is compared in full, so only an exact match with
                            // CustomFunAreaActivity sends the current buttons JSON.
                            intent.putExtra("buttonJson",fragment.getButtonsJson());
                            code = 1;
                        }
                    } catch (Exception e) {
                        MKAppUtil.alert(FunButton.this.activity,"当前版本不支持此功能，请到应用市场下载新的版本");
                        Log.e(TAG, "com.pelrifen.health.app." + button.getLinkurl() + "类加载失败");
                        return;
                    }
                }else{
                    intent = new Intent(FunButton.this.activity,FunctionActivity.class);
                    intent.putExtra("url",MKAppUtil.getHttpUrl(Global.SERVICE_PAGE_URL, button.getLinkurl()));
                    intent.putExtra("title",button.getTag());
                }
                // Started through the fragment, so onActivityResult arrives at the fragment and
                // not only at the activity.
                fragment.startActivityForResult(intent, code);
            }
        });
        String url = null;
        // Screens at least 1920 px tall get the 3x icon; with no url the button stays text-only.
        if(Global.CURRENT_SCREEN_HEIGHT >= 1920.0) {
            url = button.getDefaulticon3x();
        } else {
            url = button.getDefaulticon2x();
        }
        final String downloadurl = url;
        if(downloadurl != null) {
            DownloadImg downloadImg = new DownloadImg(FunButton.this) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    FunButton.this.setBitmapDrawable(new BitmapDrawable(bitmap));
                }
            };
            // The thread pool lets icons of several buttons download at the same time.
            downloadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Global.INDEX_AD_IMG_URL +
                    downloadurl);
        }
    }

    public FunButton(Context context) {
        super(context);
    }

    public FunButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        bitmapDrawable.setBounds(0, 0, MKAppUtil.dpTopx(28), MKAppUtil.dpTopx(28));
        this.setCompoundDrawables(null, bitmapDrawable, null, null);
        this.setPadding(0,MKAppUtil.dpTopx(16),0,MKAppUtil.dpTopx(16));
        this.setCompoundDrawablePadding(MKAppUtil.dpTopx(6));
    }

    @Override
    public int getIWidth() {
        return MKAppUtil.dpTopx(28);
    }

    @Override
    public int getIHeight() {
        return MKAppUtil.dpTopx(28);
    }
}
