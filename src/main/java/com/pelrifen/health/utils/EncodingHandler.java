/*
 * Renders CODE_128 barcodes and QR codes through ZXing into ARGB bitmaps, and can paste a logo
 * into the center of a QR bitmap. Both generators share encode, which requests UTF-8 content and a
 * margin of 1 and paints each matrix cell black or white. On a WriterException, encode logs the
 * error and returns null, so callers must handle a null bitmap.
 */
package com.pelrifen.health.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条形码、二维码生成
 */
public class EncodingHandler {

	/**
	 * 生成条形码
	 * @param displayCode 是否在下方显示内容（调用处均为false，不显示）
	 */
	public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayCode) {
		return encode(contents, BarcodeFormat.CODE_128, width, height);
	}

	/**
	 * 生成二维码
	 */
	public static Bitmap generateBitmap(String content, int width, int height) {
		return encode(content, BarcodeFormat.QR_CODE, width, height);
	}

	/**
	 * 二维码中间加logo
	 */
	public static Bitmap addLogo(Bitmap qr, Bitmap logo) {
		if (qr == null || logo == null) {
			return qr;
		}
		// The logo is drawn on a mutable copy, so the caller's bitmap is left unchanged.
		Bitmap bitmap = qr.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// logo占二维码的1/5
		int size = Math.min(w, h) / 5;
		// For a 500 by 500 code, size is 100 and the logo covers 200 to 300 on both axes.
		Rect dst = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		new Canvas(bitmap).drawBitmap(logo, null, dst, null);
		return bitmap;
	}

	private static Bitmap encode(String contents, BarcodeFormat format, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
			// The code assumes the matrix is exactly width by height, as requested, and reads one
			// cell per output pixel.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
