/*
 * Drawable that fills its bounds with one solid rectangle. setRatio sets those bounds to a bar
 * mRatio of mMaxWidth long and mHeight tall, inset by the border width, and then redraws. The
 * Context constructor reads both sizes from dimension resources and uses the gain-red colour; the
 * colour constructor leaves both at zero.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvevan.qfgj.R;

import unnamed.ResourceUtils;

public class ProgressDrawable extends Drawable {
    private static final int DEFAULT_BORDER_WIDTH = 1;
    /**
     * Read once, when the class is loaded.
     */
    private static final int GAIN_RED = ResourceUtils.getColor(R.color.profit_gain_red);
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mDirection = 0;
    private Paint mPaint;
    private int mHeight;
    private int mMaxWidth;
    private float mRatio;

    /**
     * mMaxWidth and mHeight stay zero here, and only the width has a setter, so bars from this
     * constructor have zero height.
     */
    public ProgressDrawable(int color) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The stroke width does not change a rectangle drawn with FILL style.
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
    }

    public ProgressDrawable(Context context) {
        Resources res = context.getResources();
        mMaxWidth = (int) res.getDimension(R.dimen.future_progress_max_length);
        mHeight = (int) res.getDimension(R.dimen.future_progress_max_height);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(GAIN_RED);
    }

    /**
     * Draws whatever bounds were set last, by setRatio or by an outside setBounds.
     */
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, mPaint);
    }

    public int getDirection() {
        return mDirection;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getOpacity() {
        return mPaint.getAlpha();
    }

    public void setAlpha(int alpha) {
        if (mPaint.getAlpha() == alpha) {
            return;
        }
        mPaint.setAlpha(alpha);
    }

    /**
     * Only takes effect at the next setRatio.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        if (mPaint.getColorFilter() == colorFilter) {
            return;
        }
        mPaint.setColorFilter(colorFilter);
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setFillColor(int fillColor) {
        if (mPaint.getColor() == fillColor) {
            return;
        }
        mPaint.setColor(fillColor);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    /**
     * With a max width of 200, a ratio of 0.35 and a border of 1, the bounds become (1, 1, 71, 1 +
     * mHeight); the fraction is truncated to an int.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        setBounds(mBorderWidth, mBorderWidth, mBorderWidth + (int) (mMaxWidth * mRatio),
                mBorderWidth + mHeight);
        invalidateSelf();
    }
}
