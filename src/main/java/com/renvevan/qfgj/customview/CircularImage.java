/*
 * Supplies MaskedImage with a mask bitmap the size of the view, transparent except for an opaque
 * black, anti-aliased filled oval inscribed in the view's bounds; a square view therefore gets a
 * circle.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
  
  public CircularImage (Context context) {
    super(context);
  }
  
  public CircularImage (Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public CircularImage (Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  @Override 
  public Bitmap createMask() {
    Bitmap mask = Bitmap.createBitmap(getWidth(),
                                      getHeight(),
                                      Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mask);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xff000000);
    float maxWidth = getWidth();
    float maxHeight = getHeight();
    canvas.drawOval(new RectF(0, 0, maxWidth, maxHeight), paint);
    return mask;
  }
}
