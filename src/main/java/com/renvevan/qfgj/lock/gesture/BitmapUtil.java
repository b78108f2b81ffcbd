package com.renvevan.qfgj.lock.gesture;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	/**
	 * Returns a copy of src scaled by scale on both axes.
	 */
	public static Bitmap zoom(Bitmap src, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtering smooths the scaled pixels. Scale 2 turns a 30x20 bitmap into 60x40.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
