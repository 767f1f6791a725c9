// 替身: softinput (com.hr.nipurem.softinput) 自定义键盘的基类, 把按键输入到当前输入框
package com.hr.nipurem.softinput;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

public abstract class BaseInputBoard extends LinearLayout {
    protected EditText target;

    protected BaseInputBoard(Context context) {
        super(context);
    }

    /** 设置接收输入的输入框 */
    public void setTarget(EditText target) {
        this.target = target;
    }

    /** 在光标处插入 */
    protected void input(String key) {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        int start = target.getSelectionStart();
        text.insert(start < 0 ? text.length() : start, key);
    }

    /** 删除光标前一个字符 */
    protected void delete() {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        int start = target.getSelectionStart();
        if (start < 0) {
            start = text.length();
        }
        if (start > 0) {
            text.delete(start - 1, start);
        }
    }
}
