/*
 * ImageView that draws a filled bar over its image. onSizeChanged takes the bar's full width and
 * height from the view's size. setRatio sets the rectangle and invalidates, and onDraw draws it
 * after the image, right-aligned when the direction is 1. The paint and rectangle are not created
 * in the layout editor, and onDraw skips the bar there.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvevan.qfgj.R;

import unnamed.ResourceUtils;

/**
 * Image view that fills a horizontal bar whose length follows a ratio of its width.
 */
public class ProgressDrawableOther extends ImageView {
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mDirection = 0;
    private int mHeight;
    private int mMaxWidth;
    private Paint mPaint;
    private float mRatio;
    /**
     * Rectangle from the last setRatio, which onDraw may shift in place.
     */
    private RectF mDrawBounds;

    public ProgressDrawableOther(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ResourceUtils.getColor(R.color.profit_gain_red));
            mDrawBounds = new RectF();
        }
    }

    public int getDirection() {
        return this.mDirection;
    }

    public int getMaxWidth() {
        return this.mMaxWidth;
    }

    public int getOpacity() {
        return this.mPaint.getAlpha();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            // Moves the bar against the right edge while keeping its width: with a max width of
            // 200, (1, 1, 71, b) becomes (130, 1, 200, b). A second draw leaves it there, because
            // its right edge already equals mMaxWidth.
            if (mDirection == 1) {
                mDrawBounds.set(
                        mDrawBounds.left + mMaxWidth - mDrawBounds.right,
                        mDrawBounds.top,
                        mMaxWidth,
                        mDrawBounds.bottom);
            }
            canvas.drawRect(mDrawBounds, mPaint);
        }
    }

    /**
     * Because the bar's size follows the view's size, a setRatio called before the first size
     * change produces an empty bar.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaxWidth = w;
        mHeight = h;
    }

    public void setAlpha(int alpha) {// 不透明度
        if (mPaint.getAlpha() == alpha) {
            return;
        }
        mPaint.setAlpha(alpha);
    }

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
     * With a width of 300, a ratio of 0.5 and a border of 1, the bar runs from x 1 to 151 and from
     * y 1 to 1 + height.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        mDrawBounds.set(mBorderWidth,
                mBorderWidth,
                mBorderWidth + (int) (mMaxWidth * mRatio),
                mBorderWidth + mHeight);
        invalidate();
    }
}
