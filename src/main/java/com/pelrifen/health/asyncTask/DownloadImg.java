/*
 * Loads a bitmap for a URL, first from DoubleCache and otherwise from the network, and scales it
 * to the size the IDownloadImage target reports. It then gives the target the result on the UI
 * thread. Downloaded bitmaps are stored in the cache under the URL string, so a later task for the
 * same URL can skip the network.
 */
package com.pelrifen.health.asyncTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrifen.health.cache.DoubleCache;

import java.io.InputStream;
import java.net.URL;

public class DownloadImg extends AsyncTask<String, Intent, Bitmap> {

	private String TAG = "DownloadImg";
	private IDownloadImage view;

	public DownloadImg(IDownloadImage view) {
		this.view = view;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			Bitmap cached = DoubleCache.getInstance().get(params[0]);
			if (cached != null) {
				Log.d(TAG, "缓存图片:" + params[0]);
				return cached;
			}
			Log.d(TAG, "开始下载图片:" + params[0]);
			InputStream in = new URL(params[0]).openStream();

			Bitmap b;
			try {
				b = BitmapFactory.decodeStream(in);

			} catch (OutOfMemoryError e) {
				// 捕获内存缓冲区溢出异常
				BitmapFactory.Options options = new BitmapFactory.Options();
				// After a full-size decode runs out of memory, the partly read stream is closed
				// and a fresh one is opened, because decoding must start again from the first
				// byte. inSampleSize 4 keeps every fourth pixel in each direction, so a 4000x3000
				// image decodes as 1000x750.
				options.inSampleSize = 4;
				in.close();
				in = new URL(params[0]).openStream();
				b = BitmapFactory.decodeStream(in, null, options);
			}
			in.close();
			DoubleCache.getInstance().put(params[0], b);
			Log.d(TAG, params[0] + "下载图片完成");
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, params[0] + "下载图片失败");
		}

		return null;
	}

	public static BitmapDrawable resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();

		// 若未设置w,h则默认为图片原来尺寸
		int newWidth = w > 0 ? w : width;
		int newHeight = h > 0 ? h : height;

		// Each axis is scaled on its own, so the aspect ratio is not kept. A 400x300 bitmap with
		// w=200 and h=0 gives factors 0.5 and 1.0, which produce a 200x300 result.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 创建操作图片用的Matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		return new BitmapDrawable(resizedBitmap);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed download returns null, and in that case the target is left unchanged.
		if (result != null) {
			view.setBitmapDrawable(resizeImage(result, view.getIWidth(),
					view.getIHeight()));
		}
	}
}
