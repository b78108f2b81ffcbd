/*
 * Formats a number with a fixed count of decimals and renders it as a SpannableString. The integer
 * part gets the largest size that fits a given width, and the dot and decimals use a fixed small
 * size. The constructor measures the decimal part at the small size to find the width left for the
 * integer part. buildText then searches sizes between the small size and the view's current size,
 * measuring with a copy of the view's Paint.
 */
package unnamed;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.renvevan.qfgj.comm.App;

import java.math.BigDecimal;

/**
 * 文本混合字号大小,双重字号输出
 * 
 */
public class MixedSizeText {

	private String text;
	private Paint paint;
	private int maxWidth;
	private int trailingWidth;
	private int smallSize;
	private int largeSize;

	private int dotIndex;// 小数点的位置
	private int length;// 字符总长度
	private String intPart;// 整数部分文本
	private String fracPart;// 小数部分文本
	private TextView view;

	/**
	 * 格式化浮点数,双重字号输出
	 * 
	 * @param data
	 *            浮点数
	 * @param point
	 *            小数点后几位
	 * @param sizeSp
	 *            小字号大小,sp
	 * @param widthDP
	 *            字符串的总长度,dp
	 */
	public MixedSizeText(double data, int point, int sizeSp, TextView view, int widthDP, int trailingDP) {
		this.text = formatNumber(data, point);
		this.dotIndex = text.indexOf(".");
		this.intPart = text.substring(0, dotIndex);
		this.fracPart = text.substring(dotIndex);
		this.length = text.length();
		this.smallSize = App.getInstance().spToPx(sizeSp);
		this.view = view;

		paint = new Paint();
		paint.set(view.getPaint());
		largeSize = (int) paint.getTextSize();
		paint.setTextSize(smallSize);

		//widthDP长度下减去小数部分long的宽度
		this.maxWidth = (int) (App.getInstance().dpToPx(widthDP) - paint.measureText(fracPart));
		this.trailingWidth = App.getInstance().dpToPx(trailingDP);
		
		AppLog.error("Double2BigSmallString", "src=" + text);
		AppLog.error("Double2BigSmallString", "maxW=" + maxWidth);
	}

	/**
	 * @param d
	 *            传入数字
	 * @param s
	 *            保留几位小数
	 */
	public static String formatNumber(double d, int s) {
		BigDecimal bd = new BigDecimal(d);
		// Rounds to s places, then pads zeros up to s. With d=3.1 and s=3 this
		// gives "3.100".
		double newValue = bd.setScale(s, BigDecimal.ROUND_HALF_UP).doubleValue();
		String num = "";
		AppLog.error("Double2BigSmallString", "d=" + d);
		num = "" + newValue;
		String cnt = num.substring(num.indexOf(".") + 1);
		if (cnt.length() < s) {
			for (int i = 0; i < s - cnt.length(); i++) {
				num = num + "0";
			}
		}
		AppLog.error("Double2BigSmallString", "num=" + num);
		return num;
	}

	/**
	 * 二分法判断应设置的字体大小
	 */
	public int fitTextSize(int start, int end, int toFilWidth) {
		// Binary search for the integer part's size. A size that overflows the width lowers end. A
		// size that fits is kept when the next size up overflows or when it fills the width
		// exactly; otherwise start moves up. If every size fits, end stays at the upper bound, and
		// if even start overflows, end finishes at start-1.
		int middle;
		while (start <= end) {
			middle = (start + end) / 2;
			paint.setTextSize(middle);
			AppLog.error("Double2BigSmallString", "middle=" + middle);
			AppLog.error("Double2BigSmallString", "p.measureText(intPart)=" + paint.measureText(intPart));
			if (toFilWidth < paint.measureText(intPart)) {
				// 恰好已经超出，确定是用这个大小吗？
				end = middle - 1;
			} else if (toFilWidth > paint.measureText(intPart)) {
				paint.setTextSize(middle + 1);
				if (toFilWidth < paint.measureText(intPart)) {
					AppLog.error("Double2BigSmallString", "start=" + start);
					AppLog.error("Double2BigSmallString", "end=" + end);
					AppLog.error("Double2BigSmallString", "middle=" + middle);
					start = end = middle;
					break;
				} else {
					start = middle + 1;
				}
			} else {
				start = end = middle;
				break;
			}
		}
		return end;
	}

	public SpannableString buildText() {
		AppLog.error("Double2BigSmallString", "sizeS=" + smallSize);
		AppLog.error("Double2BigSmallString", "sizeL=" + largeSize);
		int tempWidth = fitTextSize(smallSize, largeSize, maxWidth);
		return buildSpannable(tempWidth);
	}

	public SpannableString buildSpannable(int sizeL) {
		SpannableString sp = new SpannableString(text);
		// The integer part gets the searched size and the dot and decimals get the small size,
		// both as pixels because AbsoluteSizeSpan is given no dip flag.
		if (dotIndex > -1 && length > dotIndex) {
			sp.setSpan(new AbsoluteSizeSpan(sizeL), 0, dotIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan(smallSize), dotIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}
}
