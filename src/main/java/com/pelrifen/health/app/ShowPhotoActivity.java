/*
 * Displays a downloaded image in a zoomable view. The URL is built from a global prefix and the
 * intent's imgurl extra. A drawable already in Global.indexBigImageMap is shown at once. Otherwise
 * DownloadImg fetches it and calls setBitmapDrawable, which shows the image, hides the progress
 * bar and caches it under the same URL.
 */
package com.pelrifen.health.app;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.view.ZoomImageView;

/**
 * 首页大图查看
 */
public class ShowPhotoActivity extends TitleActivity implements IDownloadImage{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.show_photo);
		url = Global.INDEX_AD_IMG_URL+getIntent().getStringExtra("imgurl");
		System.out.println("url----->"+url);
		imageView = (ZoomImageView)findViewById(R.id.image);
		progress = (ProgressBar)findViewById(R.id.progress);
		
		// The map key is the full URL, so the same imgurl finds the cached drawable on later
		// visits.
		Drawable dra = Global.indexBigImageMap.get(url);
		if(dra == null){
			new DownloadImg(this).execute(url);
		}else{
			imageView.setImageDrawable(dra);
			imageView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void setBitmapDrawable(BitmapDrawable dra) {
		imageView.setImageDrawable(dra);
		imageView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		Global.indexBigImageMap.put(url, dra);
		imageView.getIntrinsicWidthHeight();
		imageView.getImageViewWidthHeight();
		
	}

	@Override
	public int getIHeight() {
		return 0;
	}

	@Override
	public int getIWidth() {
		return 0;
	}

	private ZoomImageView imageView;
	private ProgressBar progress;
	private String url;
}
