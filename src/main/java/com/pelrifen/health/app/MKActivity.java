/*
 * Shows the about screen under the TitleActivity bar, with the installed version name and an image
 * fetched in the background from the service. DownloadImg receives this activity as its
 * IDownloadImage callback, asks it for the wanted size and hands the result to setBitmapDrawable.
 */
package com.pelrifen.health.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrifen.health.asyncTask.DownloadImg;
import com.pelrifen.health.asyncTask.IDownloadImage;
import com.pelrifen.health.common.Global;
import com.pelrifen.health.utils.MKAppUtil;

public class MKActivity extends TitleActivity implements IDownloadImage {
	
	private ImageView invite_download_ewm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_mk);
		invite_download_ewm = (ImageView) findViewById(R.id.invite_download_ewm);
		
		bar.show();
		menu.setVisibility(View.INVISIBLE);
		title.setText("关于");
		
		TextView v_code = (TextView)findViewById(R.id.v_code);
		try{
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			v_code.setText("版本号V" +pi.versionName);
		}catch(PackageManager.NameNotFoundException e){
			// If the package lookup fails, a fixed version label is shown instead.
			v_code.setText("版本号V1.3.2");
		}
		
		new DownloadImg(this).execute(Global.SERVICE_URL + "images/invite_download_ewm.png");
	}

	@Override
	public void setBitmapDrawable(BitmapDrawable d) {
		invite_download_ewm.setImageDrawable(d);
	}

	@Override
	public int getIHeight() {
		// Height and width both convert 120 dp to pixels, so the requested image is square.
		return MKAppUtil.dpTopx(120);
	}

	@Override
	public int getIWidth() {
		return MKAppUtil.dpTopx(120);
	}

}
