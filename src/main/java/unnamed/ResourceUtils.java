/*
 * Static helpers that read app resources, colour and format numbers, check input text against
 * fixed patterns and build simple spans and joined strings. None of them keep state. Colours for
 * signed values go through getValueColor, which first turns formatted text into a number via
 * toNumber.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Resource access and text formatting helpers.
 * 
 */
public class ResourceUtils {

	// Read on every call: RequestInfo and AppConstants use this class during class initialization.
	private static Resources res() {
		return App.getContext().getResources();
	}

	public static String getString(int id) {
		return res().getString(id);
	}

	public static int getColor(int id) {
		return res().getColor(id);
	}

	public static Drawable getDrawable(int id) {
		return res().getDrawable(id);
	}

	public static String[] getStringArray(int id) {
		return res().getStringArray(id);
	}

	public static boolean getBool(int id) {
		return res().getBoolean(id);
	}

	public static int getDimensionPixelSize(int id) {
		return res().getDimensionPixelSize(id);
	}

	public static float getDimension(int id) {
		return res().getDimension(id);
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values: 10 dp at
		// density 1.5 gives 15.5, which becomes 15.
		return (int) (dp * res().getDisplayMetrics().density + 0.5f);
	}

	/** Red above base, green below, grey when equal. */
	public static int getValueColor(double value, int base) {
		// base is an int, so the comparison is against a whole number.
		return getColor(value > base ? R.color.profit_gain_red
				: value < base ? R.color.profit_loss_green : R.color.text_color_999999);
	}

	/** Colour by the sign of a formatted number such as "+1,234.50" or "-0.12%"; "--" is grey. */
	public static int getSignColor(String text) {
		return getValueColor(toNumber(text), 0);
	}

	/** Prefixes "+" to a positive number. */
	public static String withSign(String text) {
		return toNumber(text) > 0 ? "+" + text : text;
	}

	private static double toNumber(String text) {
		try {
			// Commas and percent signs are removed before parsing: "-0.12%" becomes -0.12. Null or
			// unparsable text is caught and gives 0.
			return Double.parseDouble(text.replace(",", "").replace("%", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatNumber(String pattern, double value) {
		// DecimalFormat uses the device's default locale symbols and half-even rounding.
		return new DecimalFormat(pattern).format(value);
	}

	/** Two decimals, e.g. 150.50. */
	public static String formatPrice(double value) {
		return formatNumber("0.00", value);
	}

	/** Grouped with two decimals, e.g. 1,234,567.50. */
	public static String formatMoney(double value) {
		return formatNumber("###,##0.00", value);
	}

	public static String nullToEmpty(String text) {
		return GlobalInfo.nullToEmpty(text);
	}

	public static boolean isEmpty(CharSequence text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean equalsText(String a, String b) {
		return TextUtils.equals(a, b);
	}

	public static boolean isValidMobile(String text) {
		// matches() needs the whole string to fit: exactly 11 digits, the first one being 1.
		return text.matches("1\\d{10}");
	}

	public static boolean isValidPassword(String text) {
		// Counts characters of any kind, so only the length from 6 to 16 is checked.
		return text.length() >= 6 && text.length() <= 16;
	}

	public static boolean isSmsCodeValid(String text) {
		return text.matches("\\d{4,6}");
	}

	public static boolean isPicCodeValid(String text) {
		// Exactly four ASCII letters or digits.
		return text.matches("[0-9a-zA-Z]{4}");
	}

	/** 2 to 6 Chinese characters. */
	public static boolean isValidNick(String text) {
		return text.matches("[\\u4e00-\\u9fa5]{2,6}");
	}

	public static boolean isChinese(String text) {
		return text.matches(".*[\\u4e00-\\u9fa5].*");
	}

	public static boolean isNumeric(String text) {
		// An empty string is false, because at least one digit is required.
		return text.matches("\\d+");
	}

	/** Whether the raw screen point (x, y) lies inside the view. */
	public static boolean isTouchInView(float x, float y, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The edges count as inside: a point exactly at left + width still matches.
		return x >= location[0] && x <= location[0] + view.getWidth()
				&& y >= location[1] && y <= location[1] + view.getHeight();
	}

	/** Colours [start, end) of the text. */
	public static SpannableString highlight(CharSequence text, int start, int end, int color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** Colours from start to the end of the text. */
	public static SpannableString highlight(CharSequence text, int start, int color) {
		return highlight(text, start, text.length(), color);
	}

	public static String toHtml(String text) {
		return nullToEmpty(text).replace("\n", "<br>");
	}

	public static String join(String separator, int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// Example: separator "," and {1, 2, 3} give "1,2,3"; an empty array gives "".
			sb.append(i == 0 ? "" : separator).append(values[i]);
		}
		return sb.toString();
	}

	public static String join(String separator, List<?> values) {
		return TextUtils.join(separator, values);
	}

	/** 101 is T+1, 102 is T+1|D. */
	public static String getRuleTypeName(Integer ruleType) {
		// Every value other than 101, not only 102, gives "T+1|D"; a null Integer throws
		// NullPointerException when it is unboxed.
		return ruleType == 101 ? "T+1" : "T+1|D";
	}

	/** zs is in ten-thousandths, e.g. 1500 is "15%". */
	public static String getStopLossText(Integer zs) {
		// The sign is dropped and the "0" pattern rounds to a whole percent: -1500 gives "15%",
		// while 1250 gives 12.5, which rounds half-even to "12%".
		return formatNumber("0", Math.abs(zs / 10000.0 * 100)) + "%";
	}

	public static String toUrlParam(String text) {
		// Uri.encode percent-encodes every character except letters, digits and the unreserved
		// marks.
		return Uri.encode(text);
	}
}
