/*
 * Converts between epoch times and formatted date strings with SimpleDateFormat in the default
 * time zone and locale. Every format method follows one rule: zero gives an empty string, a value
 * below 10^12 is taken as seconds and multiplied by 1000, and anything else is used as
 * milliseconds. The two parsers go the other way, turning a yyyy-MM-dd HH:mm:ss string or a plain
 * number into seconds or a long, with 0 for text they cannot parse.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式编辑器
 * 
 */
public class DateFormats {
	/**
	 * 格式化时间到(时:分:秒)
	 * @param time 秒或毫秒
	 */
	public static String formatTime(Long time) {
		// time is a Long that is unboxed for this comparison, so the argument must be non-null.
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// A value such as 1500000000 is read as seconds and becomes 1500000000000 ms, while
		// 1500000000000 itself is already milliseconds and is left as is.
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}
	
	/**
	 * 将年-月-日 时:分:秒格式的字符串转换为秒数字符串
	 */
	public static String toUnixSeconds(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}    
        long ltime = d != null ? d.getTime() : 0;  
        // Millis above 10^12 are divided by 1000, so a parsed date comes back as seconds, and a
        // failed parse gives "0".
        return String.valueOf(ltime > 1000000000000L ? ltime / 1000 : ltime);
	}
	
	/***
	 * 将数字或yyyy-MM-dd HH:mm:ss格式的时间字符串转换为long
	 * @param unixTime 数字时间或日期格式
	 */
	public static long parseToMillis(String unixTime){
		long ltime = 0;
		// equals is called on unixTime before the emptiness check, so the argument must be
		// non-null.
		if(unixTime.equals("0")||ResourceUtils.isEmpty(unixTime)){
			return ltime;
		}
		try {
			// Unlike the format methods, a numeric string is returned exactly as given, whether it
			// holds seconds or millis; only a date string is turned into millis.
			ltime = Long.parseLong(unixTime);
		} catch (NumberFormatException e) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = null;
			try {
				d = sdf.parse(unixTime);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			// An unparseable date leaves d null, so ltime stays 0.
			ltime = d != null ? d.getTime() : 0;
		}
		return ltime;
	}
	

	/***
	 * MM-dd HH:mm
	 * @param time
	 */
	public static String formatShortDateTime(Long time) {
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}
	
	/***
	 * yyyy-MM-dd HH:mm:ss
	 * @param time
	 */
	public static String formatDateTime(Long time) {
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}

	/***
	 * yyyy-MM-dd HH:mm
	 * @param time
	 */
	public static String formatDateMinute(Long time) {
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}
	
	/***
	 * yyyyMMdd
	 * @param time
	 */
	public static String formatCompactDate(Long time) {
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}
	
	/***
	 * HH:mm
	 * @param time
	 */
	public static String formatHourMinute(Long time) {
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}
	
	/***
	 * yyyy-MM-dd
	 * @param time
	 */
	public static String formatDate(Long time){
		if (time == 0) {
			return "";
		}
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (time < 1000000000000L) {
			time = time * 1000;
		}
		date.setTime(time);
		return format.format(date);
	}
}
