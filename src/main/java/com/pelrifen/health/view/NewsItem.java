/*
 * News list row. It shows the title and date, downloads the image on the shared thread pool
 * through DownloadImg, and reports a 100dp-wide by 60dp-high size through getIWidth and
 * getIHeight. A tap opens FunctionActivity, for result with code 10, on the news link or content
 * page.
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
import com.pelrifen.health.app.TitleActivity;
import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.bean.News;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

/**
 * 新闻列表
 */
public class NewsItem extends LinearLayout implements IDownloadImage {
    private News news;
    private ImageView imageView;

    /**
     * The news item is set before init, because init does nothing without it.
     */
    public NewsItem(Context context, News news) {
        super(context, null);
        this.news = news;
        init(context);
    }

    public NewsItem(Context context) {
        super(context);
    }

    public NewsItem(Context context, AttributeSet attr) {
        // Calls init with news still null, so nothing is inflated.
        super(context, attr);
        init(context);
    }

    public void init(final Context context) {
        if (news == null) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.news_item, this);
        TextView title = (TextView) findViewById(R.id.news_item_title);
        title.setText(news.getTitle());

        TextView date = (TextView) findViewById(R.id.news_item_date);
        date.setText(news.getDatetime());

        imageView = (ImageView) findViewById(R.id.news_item_image);

        DownloadImg downloadImg = new DownloadImg(this);
        downloadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                Global.INDEX_AD_IMG_URL + news.getImgurl());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FunctionActivity.class);
                // Content path under the image base address, used unless a non-blank link is
                // present.
                String url = Global.INDEX_AD_IMG_URL + news.getContenturl();

                if (news.getLinkurl() != null
                        && !"".equals(news.getLinkurl().trim())) {
                    url = news.getLinkurl();
                } else {
                    // 链接为空时不更新标题
                    intent.putExtra("updateTitle", false);
                }
                intent.putExtra("url", url);
                intent.putExtra("title", news.getTitle());
                // Any TitleActivity host works here; any other context fails the cast on tap.
                TitleActivity mContext =  (TitleActivity)context;
                mContext.startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void setBitmapDrawable(BitmapDrawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public int getIHeight() {
        return MKAppUtil.dpTopx(60);
    }

    @Override
    public int getIWidth() {
        // Width and height together give the image a 100 by 60 dp box.
        return MKAppUtil.dpTopx(100);
    }
}
