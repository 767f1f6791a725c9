// 替身: softinput (com.hr.nipurem.softinput) 的自动弹出键盘布局: 指定输入框不弹系统键盘, 聚焦时弹出自定义键盘
package com.hr.nipurem.softinput;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class AutoPopLayout extends LinearLayout {
    private BaseInputBoard board;

    public AutoPopLayout(Context context) {
        this(context, null);
    }

    public AutoPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** 这些输入框不用系统键盘, 点击或聚焦时弹出自定义键盘 */
    public void hideSoftInputMethod(List<EditText> fields, WeakReference<Activity> activity) {
        Activity a = activity.get();
        if (a != null) {
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        for (final EditText field : fields) {
            field.setShowSoftInputOnFocus(false);
            field.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    pop(field);
                }
            });
            field.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pop(field);
                }
                return false;
            });
        }
    }

    /** 放入键盘, 先隐藏 */
    public void initSoftInputBoard(BaseInputBoard board) {
        this.board = board;
        board.setVisibility(View.GONE);
        addView(board, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // 弹出键盘, 输入到 field
    private void pop(EditText field) {
        if (board != null) {
            board.setTarget(field);
            board.setVisibility(View.VISIBLE);
        }
    }
}
