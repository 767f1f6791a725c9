/*
 * Contract for objects that accept a BitmapDrawable and report two integer dimensions.
 */
package com.pelrifen.health.asyncTask;

import android.graphics.drawable.BitmapDrawable;

public interface IDownloadImage {
	public void setBitmapDrawable(BitmapDrawable drawable);

	public int getIWidth();

	int getIHeight();
}
