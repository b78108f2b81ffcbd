/*
 * A square ring-shaped progress view. The constructor reads colours, stroke width and text sizes
 * from XML attributes, using resource defaults for any that are missing. setProgress stores a
 * clamped progress, a maximum and a unit, then requests a redraw. onDraw paints a full ring, then
 * a clockwise arc from the top for the progress share, then a bold title and a "remaining/maximum
 * unit" line centred inside. The two draw helpers share one Paint, which the ring step creates and
 * the text step reuses, so they must run in that order.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renvevan.qfgj.R;

import unnamed.AppLog;
import unnamed.ResourceIds;
import unnamed.ResourceUtils;

/**
 * 自定义控件：环形进度条<br>
 * 1. 圆的边框、进度条颜色，圆的宽度，进度条宽度均可设置<br>
 * 2. 中心的字符串格式自定义
 */
public class RoundProgressBar extends View {
    private int roundColor; // 圆变化进度圈的颜色
    private int roundProgressColor; // 显示具体进度条的颜色
    private int titleTextColor; // 显示第一个大字(标题)的字体的颜色
    private float titleTextSize; // 显示第一个大字(标题)的字体的大小
    private int limitTextColor; // 显示第二个标准信息的字体的颜色
    private float limitTextSize; // 显示第二个标准信息的字体的大小
    private float roundWidth; // 圆的宽度，即组成圆的画笔宽度

    private Paint paint;

    /**
     * Kept as an int; setProgress truncates its double arguments into these two fields.
     */
    private int maxProgress = 100; // 总进度 默认100
    /**
     * Starts equal to the maximum, so before any setProgress call the arc is a full circle and the
     * remaining count reads 0.
     */
    private int currentProgress = maxProgress; // 当前进度

    private String titleText = "点买额度";  //中间居中显示的大字
    private String unit = "笔";  //显示的单位 默认为点买定义的单位“笔”
    private String slash = "/";
    /**
     * Vertical gap in pixels, subtracted from the title baseline and added to the count-line
     * baseline around the centre.
     */
    private int textSpace = ResourceUtils.dpToPx(2.0F);  //环形进度条中间字符串间的间隔值

    /**
     * @desc: 1. 圆的宽度，进度条宽度均可设置
     *        2. 中心的字符串格式自定义 <br/>
     */
    public RoundProgressBar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数<br>
     * 初始化环形进度条相关参数<br>
     * 1. 圆环颜色<br>
     * 2. 进度条颜色<br>
     * 3. 显示第一个大字(标题)的字体的颜色<br>
     * 4. 显示第一个大字(标题)的字体的大小<br>
     * 5. 显示第二个标准信息的字体的颜色<br>
     * 6. 显示第二个标准信息的字体的大小<br>
     * 7. 圆的宽度，即组成圆的画笔宽度<br>
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index 0 to 6 of this styleable array; any attribute not set in
        // XML falls back to the resource value given as the second argument.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.RoundProgressBar);
        roundColor = a.getColor(0, getResources().getColor(R.color.round_color));
        roundProgressColor = a.getColor(1, getResources().getColor(R.color.round_progress_color));
        roundWidth = a.getDimension(2, getResources().getDimension(R.dimen.round_width));
        titleTextColor = a.getColor(3, getResources().getColor(R.color.primary_text_color));
        titleTextSize = a.getDimension(4, getResources().getDimension(R.dimen.font_size_xhdpi_9));
        limitTextColor = a.getColor(5, getResources().getColor(R.color.second_text_color));
        limitTextSize = a.getDimension(6, getResources().getDimension(R.dimen.font_size_xhdpi_11));
        // recycle returns the TypedArray for reuse, so it must not be read after this line.
        a.recycle();
    }

    /**
     * 绘制环形进度条<br>
     * <pre>
     * 1.绘制圆环
     * 2.绘制进度条
     * </pre>
     */
    private void drawRoundProgress(Canvas canvas) {
        /** 画圆 */
        paint = new Paint();
        // A new Paint is made on each draw, and drawText reuses this same object, which is why
        // onDraw must call this method first.
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        paint.setAntiAlias(true); // 消除锯齿
        // Half the shorter side, used as both the x and y of the centre, so the ring sits in the
        // top-left square of the view.
        int center = getWidth() > getHeight() ? (getHeight() / 2) : (getWidth() / 2);
        // Inset by half the stroke so the stroke's outer edge touches the view edge; for example,
        // a center of 100 and a width of 10 give radius 95.
        int radius = (int) (center - roundWidth / 2);// 圆环的半径
        // The full background ring uses roundProgressColor; the progress arc below switches to
        // roundColor.
        canvas.drawCircle(center, center, radius, paint); // 画出圆环

        /** 画进度条 */
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(roundColor); // 设置进度的颜色
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); // 用于定义的圆弧的形状和大小的界限
        // Guards the division below; with a zero maximum the arc is drawn as a full circle.
        if (maxProgress == 0) {
            canvas.drawArc(oval, 270, 360, false, paint); // 根据进度画圆弧
        } else {
            // Integer maths in degrees, starting at 270 (the top) and sweeping clockwise; for
            // example, progress 30 of 100 gives 360*30/100 = 108 degrees.
            canvas.drawArc(oval, 270, 360 * currentProgress / maxProgress, false, paint); // 根据进度画圆弧
        }
    }

    /**
     * 绘制环形进度条中间的字符串<br>
     * <pre>
     * 固定的标题字符串
     * 剩余数量 / 最大数量 单位(动态设置)
     * </pre><br>
     */
    private void drawText(Canvas canvas) {
        // Switches the shared Paint from stroke to fill so the glyphs are solid; colour and size
        // are reset for each piece below.
        paint.setStyle(Paint.Style.FILL);
        /** 绘制标题 */
        paint.setColor(titleTextColor);
        paint.setTextSize(titleTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

        float textWidth = paint.measureText(titleText); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        int center = getWidth() > getHeight() ? (getHeight() / 2) : (getWidth() / 2);
        // The title is centred by subtracting half its measured width, and its baseline sits
        // textSpace above the centre.
        canvas.drawText(titleText, center - textWidth / 2, center-textSpace, paint);

        /** 绘制进度和剩余次数 */
        String currentProgressStr = maxProgress + "";
        // The line reads remaining/maximum; for example, maximum 10 and progress 3 give "7/10"
        // followed by the unit.
        String leftProgressStr = (maxProgress - currentProgress) + "";
        paint.setTextSize(limitTextSize);
        float currentProgressWidth = paint.measureText(currentProgressStr);
        float leftProgressWidth = paint.measureText(leftProgressStr);
        float slashWidth = paint.measureText(slash);
        float unitWidth = paint.measureText(unit);
        // Total width of the four pieces; each piece starts at the left edge of this centred block
        // plus the widths of the pieces before it.
        float rightTextWdith = currentProgressWidth + leftProgressWidth + slashWidth+unitWidth;
        paint.setColor(limitTextColor);
        // A baseline at the centre plus the text size plus textSpace puts the count line below the
        // centre, under the title.
        canvas.drawText(leftProgressStr, center - rightTextWdith / 2, center + limitTextSize+textSpace, paint);
        // The slash and the unit use the title colour, while the numbers use limitTextColor.
        paint.setColor(titleTextColor);
        canvas.drawText(slash, center - rightTextWdith / 2 + leftProgressWidth, center + limitTextSize+textSpace, paint);
        paint.setColor(limitTextColor);
        canvas.drawText(currentProgressStr, center - rightTextWdith / 2 + leftProgressWidth + slashWidth, center + limitTextSize+textSpace, paint);
        paint.setColor(titleTextColor);
        canvas.drawText(unit, center - rightTextWdith / 2 + leftProgressWidth + slashWidth+currentProgressWidth, center + limitTextSize+textSpace, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRoundProgress(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the smaller of the two spec sizes, making the view square; the spec mode
        // is ignored.
        int size = (width <= height) ? width : height;
        setMeasuredDimension(size, size);

    }

    /**
     * 设置进度和最大进度值<br>
     * 
     * @param progress
     *            当前进度<br>
     * 
     * @param max
     *            最大进度
     *            
     * @param unit
     *            进度单位
     * 
     */
    public synchronized void setProgress(double progress,double max, String unit) {
        AppLog.debug("cwx", "cwx progress = " + progress + " max = " + max);
        // Progress is clamped to the range 0 to max before truncation; for example, progress 12.5
        // with max 10 stores 10, and 3.9 stores 3.
        if (progress < 0) {
            this.currentProgress = 0;
        } else if (progress > max) {
            this.currentProgress = (int) max;
        } else {
            this.currentProgress = (int) progress;
        }
        this.maxProgress = (int) max;
        this.unit = unit;

        // postInvalidate schedules onDraw and may be called from any thread.
        postInvalidate();
    }
}
