/*
 * Draws the ImageView's normal content into an offscreen layer, then draws the subclass's mask
 * over it with DST_IN. DST_IN keeps the image's pixels scaled by the mask's alpha. The mask is
 * built lazily in onDraw and rebuilt whenever the view's size stops matching it, so createMask
 * must return a bitmap the size of the current view. The optional oval stroke is drawn after the
 * layer is restored, so the mask does not clip it.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ResourceIds;

/**
 * Image drawn through the mask of createMask(): only the pixels under the mask's opaque part show.
 * strokeWidth and strokeColor draw a ring along the view's bounds (oval).
 */
public abstract class MaskedImage extends ImageView {
	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mask;

	public MaskedImage(Context context) {
		super(context);
		// Uses the same xfermode as the attribute constructor; this path reads no attributes, so
		// the stroke width stays 0 and no ring is drawn.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.MaskedImage, defStyle, 0);
		strokePaint.setColor(a.getColor(ResourceIds.StyleableIds.MaskedImage_strokeColor, 0));
		strokePaint.setStrokeWidth(a.getDimension(ResourceIds.StyleableIds.MaskedImage_strokeWidth, 0));
		strokePaint.setStyle(Paint.Style.STROKE);
		a.recycle();
	}

	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing before layout, so createMask is never asked for a zero-size mask.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
			mask = createMask();
		}
		// The layer gives DST_IN its own buffer; without it the mask would also cut away whatever
		// the parent had already drawn behind this view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		canvas.restoreToCount(layer);
		float stroke = strokePaint.getStrokeWidth();
		if (stroke > 0) {
			// A stroke is centred on its path, so insetting by half the width keeps it inside the
			// bounds; a width of 4 on a 100x100 view draws the oval from 2 to 98.
			canvas.drawOval(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2, strokePaint);
		}
	}
}
