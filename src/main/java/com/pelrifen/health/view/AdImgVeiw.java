/*
 * An image view standing for one index ad. It starts downloading its picture as soon as it is
 * built, passing itself to DownloadImg as the IDownloadImage receiver, with the size hints below.
 * The fragment's image switcher shows whichever ad its touch listener holds as current. display
 * puts this ad's image or a placeholder into the switcher. setBitmapDrawable caches the result and
 * refreshes the switcher only if this ad is current. click opens either the ad's link page or a
 * photo viewer.
 */
package com.pelrifen.health.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.pelrifen.health.R;
import com.pelrifen.health.app.FunctionActivity;
import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.app.ShowPhotoActivity;
import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.bean.IndexAd;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

public class AdImgVeiw extends ImageView implements IDownloadImage {
    private IndexFragment action;
    private BitmapDrawable bitmapDrawable;
    private IndexAd indexAd;
    private String TAG = "AdImgVeiw";

    public AdImgVeiw(IndexFragment action, IndexAd indexAd) {
        super(action.getActivity());
        this.action = action;
        this.indexAd = indexAd;

        // Downloading starts here, so the image may arrive before or after display is called; both
        // paths are handled.
        this.download();
    }

    public void display() {
        if (bitmapDrawable != null) {
            action.imageSwitcherDrawable(bitmapDrawable);
            action.progressBarVisibility(View.GONE);
        } else {
            // No image yet: show the default ad picture with the progress bar until
            // setBitmapDrawable supplies one.
            action.imageSwitcherDrawable(this.getResources().getDrawable(R.drawable.index_gg_default));
            action.progressBarVisibility(View.VISIBLE);
        }
    }

    public void download() {
        DownloadImg downloadImg = new DownloadImg(this);
        downloadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Global.INDEX_AD_IMG_URL + indexAd.getImgurl());
    }

    @Override
    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;
        // Ads that are not current only cache the drawable and show it later through display.
        if (this.equals(action.getAdOnTouchListener().getCurrAd())) {
            // Animations are cleared so the placeholder is swapped for the real image instantly.
            this.action.getImageSwitcher().setInAnimation(null);
            this.action.getImageSwitcher().setOutAnimation(null);

            action.imageSwitcherDrawable(bitmapDrawable);
            action.progressBarVisibility(View.GONE);
        }
    }

    @Override
    public int getIHeight() {
        return MKAppUtil.dpTopx(180);
    }

    @Override
    public int getIWidth() {
        // The full screen width, truncated to an int, e.g. 1080.0 becomes 1080.
        return (new Double(Global.CURRENT_SCREEN_WIDTH)).intValue();
    }

    public void click() {
        Intent intent;
        if (this.indexAd.isLink()) {
            intent = new Intent(action.getActivity(), FunctionActivity.class);
            intent.putExtra("url", indexAd.getNewsurl());
            intent.putExtra("title", "");
        } else {
            String imgUrl = indexAd.getContenturl();
            // A null, empty or blank contenturl falls back to the ad's own image URL.
            if (imgUrl == null || "".equals(imgUrl.trim())) {
                imgUrl = indexAd.getImgurl();
            }

            intent = new Intent(action.getActivity(), ShowPhotoActivity.class);
            intent.putExtra("imgurl", imgUrl);
        }

        action.startActivityForResult(intent, 10);
    }
}
