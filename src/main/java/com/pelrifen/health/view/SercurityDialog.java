/*
 * Builds a payment-password dialog in code: a title, a numeric password field limited to 6
 * characters, and a forget-password link. As soon as the text reaches 6 characters the dialog
 * dismisses itself and passes the digits to the input-complete listener. Tapping the link calls
 * the forget-password listener. Each handler calls its listener directly, so both listeners must
 * be set before the user can trigger them.
 */
package com.pelrifen.health.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码输入框（6位数字），输满6位即关闭并回调
 */
public class SercurityDialog extends Dialog {

    private InputCompleteListener inputCompleteListener;
    private ForgetpwdListener forgetpwdListener;

    public SercurityDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels by truncation; it pads the layout on all sides and, halved,
        // sits above the link.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("请输入支付密码");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        EditText pwd = new EditText(context);
        // Numeric keypad with masked characters. The LengthFilter stops input at 6, so the
        // completion check can test for exactly 6.
        pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        pwd.setGravity(Gravity.CENTER);
        pwd.setHint("6位数字密码");
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so only reaching the sixth character triggers completion.
                // dismiss runs before the listener is called.
                if (s.length() == 6) {//输入完成
                    dismiss();
                    inputCompleteListener.inputComplete(s.toString());
                }
            }
        });
        layout.addView(pwd);

        TextView forget = new TextView(context);
        forget.setText("忘记密码？");
        forget.setGravity(Gravity.RIGHT);
        forget.setPadding(0, pad / 2, 0, 0);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetpwdListener.forgetpwd();
            }
        });
        layout.addView(forget);

        setContentView(layout);
        // Asks for the soft keyboard to show as soon as the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setOnInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public void setForget_pwdListener(ForgetpwdListener forgetpwdListener) {
        this.forgetpwdListener = forgetpwdListener;
    }

    /**
     * 输入完成
     */
    public interface InputCompleteListener {
        void inputComplete(String input);
    }

    /**
     * 忘记密码
     */
    public interface ForgetpwdListener {
        void forgetpwd();
    }
}
