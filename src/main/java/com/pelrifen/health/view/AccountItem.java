/*
 * Builds a settings-style row entirely in code from XML attributes: an optional left icon and
 * label, a right-hand "more" icon and an optional divider line below. Clicking the row opens a
 * screen chosen by the ai_activity flag. When the flag is set, ai_url is taken as a class name.
 * Otherwise ai_url is turned into a page URL that FunctionActivity loads. Either way, the screen
 * is started for a result with request code 10 on the hosting Activity. Only the attribute
 * constructor builds the children; setText relies on that.
 */
package com.pelrifen.health.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.R;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;
import com.pelrifen.health.webkit.SysUtil;

public class AccountItem extends LinearLayout {

    private TextView textView;

    public AccountItem(Context context) {
        super(context);
    }

    public AccountItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // SysUtil.InitSysData runs before init, so the row is built only after it returns.
        SysUtil.InitSysData(context, false);
        init(context, attrs);
    }

    public void init(final Context context, AttributeSet attrs) {
        // Defaults when an attribute is absent: left icon 0 (none), more icon icon_info, divider
        // true, activity false. Text and url may be null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AccountItem);
        final String text = ta.getString(R.styleable.AccountItem_ai_text);
        final int gourpIcon = ta.getResourceId(R.styleable.AccountItem_ai_item_icon, 0);
        int moreIcon = ta.getResourceId(R.styleable.AccountItem_ai_icon_more, com.pelrifen.health.R.drawable.icon_info);
        boolean divider = ta.getBoolean(R.styleable.AccountItem_ai_divider, true);
        final String url = ta.getString(R.styleable.AccountItem_ai_url);
        final boolean isActivity = ta.getBoolean(R.styleable.AccountItem_ai_activity, false);
        // Every value is copied out before recycle, because the TypedArray must not be read after
        // it is recycled.
        ta.recycle();

        // Vertical so the divider added later stacks under the row instead of beside it.
        setOrientation(VERTICAL);

        this.setBackgroundResource(com.pelrifen.health.R.color.colorPrimary);

        // 总布局
        RelativeLayout accountItemLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams accountItemLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        accountItemLayout.setLayoutParams(accountItemLayoutParams);
        // Top and bottom use the shared Global padding; the right padding of 10 is raw pixels, not
        // dp.
        accountItemLayout.setPadding(0, Global.ACCOUNT_ITEM_PADDING, 10, Global.ACCOUNT_ITEM_PADDING);
        addView(accountItemLayout);

        // 左布局
        LinearLayout contentVLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams contentVLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentVLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentVLayout.setLayoutParams(contentVLayoutParams);
        contentVLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountItemLayout.addView(contentVLayout);

        // 图标
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(MKAppUtil.dpTopx(22), MKAppUtil.dpTopx(22));
        // getResourceId returns the default 0 when ai_item_icon is missing, so the icon view is
        // only added when one is given.
        if (gourpIcon > 0) {
            ImageView contentIcon = new ImageView(context);
            contentIcon.setLayoutParams(layoutParameter);
            contentIcon.setImageResource(gourpIcon);
            contentVLayout.addView(contentIcon);
        }

        // 文字
        textView = new TextView(context);
        // LayoutParams resolves to LinearLayout.LayoutParams here, which matches contentVLayout as
        // the parent.
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextSize(16);
        textView.setPadding(MKAppUtil.dpTopx(5), 0, 0, 0);
        textView.setGravity(Gravity.CENTER);
        contentVLayout.addView(textView);

        // 右侧更多图标
        ImageView imgInfo = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligned right and vertically centred. Because it is added after the full-width left
        // layout, it sits over that layout's right end.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgInfo.setLayoutParams(layoutParams2);
        imgInfo.setImageResource(moreIcon);
        accountItemLayout.addView(imgInfo);

        // 分割线
        if (divider) {
            // A 1dp strip coloured buttonDown, added to this outer vertical layout so it lies
            // below the whole row.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MKAppUtil.dpTopx(1));
            TextView divider_textView = new TextView(context);
            divider_textView.setLayoutParams(dividerParams);
            divider_textView.setBackgroundResource(com.pelrifen.health.R.color.buttonDown);
            addView(divider_textView);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // In activity mode url must be a fully qualified class name. If loading it fails,
                // the user is alerted and no screen is started.
                if (isActivity) {
                    try {
                        intent = new Intent(context, Class.forName(url));
                        intent.putExtra("title", text);
                    } catch (Exception e) {
                        MKAppUtil.alert(context, "当前版本不支持此功能，请到应用市场下载新的版本");
                        Log.e("AccountItem", e.getMessage());
                        return;

                    }

                } else {
                    // Web mode: FunctionActivity receives an absolute URL that getHttpUrl builds
                    // from SERVICE_PAGE_URL and the ai_url value.
                    intent = new Intent(AccountItem.this.getContext(), FunctionActivity.class);

                    intent.putExtra("url", MKAppUtil.getHttpUrl(Global.SERVICE_PAGE_URL, url));
                    intent.putExtra("title", text);

                }
                ((Activity) context).startActivityForResult(intent, 10);
            }
        });
    }

    /**
     * textView is only assigned in init, so this works only on rows made with the attribute
     * constructor.
     */
    public void setText(String value) {
        this.textView.setText(value);
    }

}
