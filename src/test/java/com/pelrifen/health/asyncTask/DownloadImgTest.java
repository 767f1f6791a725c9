/*
 * Robolectric test that DownloadImg fetches an image from the service and gives back a
 * BitmapDrawable scaled to the size its IDownloadImage callback reports. load runs the task and
 * blocks until the callback has stored the result.
 */
package com.pelrifen.health.asyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pelrifen.health.Host;
import com.pelrifen.health.common.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadImgTest {

    /**
     * A one-element array carries the drawable out of the anonymous callback, which can only
     * capture effectively final locals. The same callback reports the width and height the task
     * reads.
     */
    private static Bitmap load(int w, int h) {
        BitmapDrawable[] d = new BitmapDrawable[1];
        new DownloadImg(new IDownloadImage() {
            public void setBitmapDrawable(BitmapDrawable drawable) {
                d[0] = drawable;
            }

            public int getIWidth() {
                return w;
            }

            public int getIHeight() {
                return h;
            }
        }).execute(Global.SERVICE_URL + "images/invite_download_ewm.png");
        // The test fails unless Host.waitFor reports that the callback delivered a drawable.
        assertTrue(Host.waitFor(() -> d[0] != null));
        return d[0].getBitmap();
    }

    // 下载后缩放到控件给出的宽高；未给出（0）时保持原尺寸
    @Test
    public void resizesToView() {
        Host.server();
        Bitmap b = load(50, 30);
        assertEquals(50, b.getWidth());
        assertEquals(30, b.getHeight());
        // With 0 by 0, the test only requires a positive width other than 50. This shows the
        // result is not scaled to the earlier request.
        Bitmap orig = load(0, 0);
        assertTrue(orig.getWidth() != 50 && orig.getWidth() > 0);
    }
}
