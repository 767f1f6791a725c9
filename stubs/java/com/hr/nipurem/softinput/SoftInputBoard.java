// 替身: softinput (com.hr.nipurem.softinput) 的数字键盘
package com.hr.nipurem.softinput;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class SoftInputBoard extends BaseInputBoard {
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"完成", "0", "删除"}};

    public SoftInputBoard(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(activity);
            for (final String key : row) {
                Button b = new Button(activity);
                b.setText(key);
                b.setOnClickListener(v -> {
                    if (key.equals("完成")) {
                        setVisibility(View.GONE);
                    } else if (key.equals("删除")) {
                        delete();
                    } else {
                        input(key);
                    }
                });
                line.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
