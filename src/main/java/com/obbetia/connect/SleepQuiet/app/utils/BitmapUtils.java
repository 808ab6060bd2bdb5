package com.obbetia.connect.SleepQuiet.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {

	/** A new ARGB_8888 copy at 1/factor of the width and height. */
	public static Bitmap scaleBitmap(Bitmap bm, int factor) {
		Bitmap out = Bitmap.createBitmap(bm.getWidth() / factor, bm.getHeight() / factor, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.scale(1f / factor, 1f / factor);
		canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
