/*
 * Describes an extra home-screen block and finds the view that shows it: the display flag can hide
 * it, and attachtype chooses between the "全 部" button row and two fixed layouts.
 */
package com.pelrifen.health.bean;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.pelrifen.health.R;

public class Attach {
    private String attachtype;
    private String display;

    public String getAttachtype() {
        return attachtype;
    }

    public void setAttachtype(String attachtype) {
        this.attachtype = attachtype;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Returns null when display is "1", when attachtype is not 1, 2 or 3, or when anything fails;
     * for type 1 it also makes the button's row visible as a side effect.
     */
    public View getAttachView(Activity activity) {
        try {
            if ("1".equals(display)) {
                return null;
            }
            View view = null;
            // A null or non-numeric attachtype throws NumberFormatException here, which the catch
            // logs before returning null.
            switch (Integer.parseInt(attachtype)) {
                case 1:
                    //全部
                    LinearLayout funLinear = (LinearLayout) activity.findViewById(R.id.funLinear);
                    // Searches only the last child row of funLinear; the button is matched by its
                    // exact text, including the space, and a missing match returns null.
                    LinearLayout linearLayout = (LinearLayout) funLinear.getChildAt(funLinear.getChildCount() - 1);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        AppCompatButton button = (AppCompatButton) linearLayout.getChildAt(i);
                        if ("全 部".equals(button.getText())) {
                            linearLayout.setVisibility(View.VISIBLE);
                            view = button;
                            break;
                        }
                    }
                    return view;
                case 2:
                    //资讯
                    return activity.findViewById(R.id.index_zx_layout);
                case 3:
                    //健康咨询
                    return activity.findViewById(R.id.index_jkzx_layout);
            }
        } catch (Exception e) {
            Log.e("Attach", "获取附加功能view异常:" + e.getMessage());
            return null;
        }
        // Reached only for attachtype values other than 1, 2 and 3.
        return null;
    }
}
