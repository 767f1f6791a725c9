/*
 * List row for one Message. It fills the title and summary, downloads the thumbnail on the shared
 * thread pool through DownloadImg, and reports a 40dp-square image size through getIHeight and
 * getIWidth. setBitmapDrawable receives the downloaded image. A tap opens FunctionActivity, for
 * result with code 10, on either the message's link or its content page.
 */
package com.pelrifen.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrifen.health.R;
import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.MessageActivity;
import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.bean.Message;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

public class MessageItem extends LinearLayout implements IDownloadImage {
    private Message message;
    private ImageView imageView;

    /**
     * The message is set before init, because init returns at once when it is null.
     */
    public MessageItem(Context context, Message message) {
        super(context, null);
        this.message = message;
        init(context);
    }

    public MessageItem(Context context) {
        super(context);
    }

    /**
     * Calls init while message is still null, so the row stays empty.
     */
    public MessageItem(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public void init(final Context context) {
        if (message == null) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.message_item, this);
        TextView type = (TextView) findViewById(R.id.message_item_type);
        type.setText(message.getTitle());

        TextView summary = (TextView) findViewById(R.id.message_item_summary);
        summary.setText(message.getSummary());

        imageView = (ImageView) findViewById(R.id.message_item_image);

        DownloadImg downloadImg = new DownloadImg(this);
        // The thread-pool executor lets several rows download their images at the same time
        // instead of one after another.
        downloadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Global.INDEX_AD_IMG_URL + message.getImgurl());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FunctionActivity.class);
                // The default page is the content path under the image base address; a non-blank
                // link replaces it.
                String url = Global.INDEX_AD_IMG_URL + message.getContenturl();

                // A link made only of spaces counts as empty.
                if (message.getLinkurl() != null
                        && !"".equals(message.getLinkurl().trim())) {
                    url = message.getLinkurl();
                } else {
                    // 链接为空时不更新标题
                    intent.putExtra("updateTitle", false);
                }
                intent.putExtra("url", url);
                intent.putExtra("title", message.getTitle());
                // The host must be a MessageActivity, or the cast fails on tap.
                MessageActivity mContext = (MessageActivity) context;
                mContext.startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void setBitmapDrawable(BitmapDrawable drawable) {
        // imageView is set in init before the download starts, so a delivered image always has a
        // target.
        imageView.setImageDrawable(drawable);
    }

    @Override
    public int getIHeight() {
        return MKAppUtil.dpTopx(40);
    }

    @Override
    public int getIWidth() {
        return MKAppUtil.dpTopx(40);
    }

}
