/*
 * Formats dates as text in fixed patterns and parses text back to epoch milliseconds. Each pattern
 * family has overloads for a Date, epoch milliseconds, unsigned epoch seconds in an int, and the
 * current time. All of them end in toString(Date, String), which builds a new SimpleDateFormat
 * with the US locale on each call. The millisecond overloads print an all-zero placeholder for
 * zero or negative times instead of formatting them.
 */
package quatedex.net.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormer {

	public static String toString(String f) {
		return toString(new Date(), f);
	}
	
	public static String toString(Date d, String f) {
		SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
		return fmt.format(d);
	}
	
	public static String toDtwString(Date d) {
		return toString(d, "yyyy-MM-dd HH:mm:ss EEE");
	}
	
	public static String toDtwString(long time) {
		if(time > 0) return toDtwString(new Date(time));
		else return "0000-00-00 00:00:00";
	}

	public static String toDtwString(int time) {
		return toDtwString(toTimeMillis(time));
	}

	public static String toDtwString() {
		return toDtwString(new Date());
	}
	
	public static String toDtString(Date d) {
		return toString(d, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toDtString(long time) {
		if(time > 0) return toDtString(new Date(time));
		else return "0000-00-00 00:00:00";
	}

	public static String toDtString(int time) {
		return toDtString(toTimeMillis(time));
	}

	public static String toDtString() {
		return toDtString(new Date());
	}
	
	public static String toDtzsString(Date d) {
		// The seconds field is always written as 00, so 12:34:56 prints as 12:34:00.
		return toString(d, "yyyy-MM-dd HH:mm:00");
	}

	public static String toDtzsString(long time) {
		if(time > 0) return toDtzsString(new Date(time));
		else return "0000-00-00 00:00:00";
	}

	public static String toDtzsString(int time) {
		return toDtzsString(toTimeMillis(time));
	}

	public static String toDtzsString() {
		return toDtzsString(new Date());
	}

	public static String toDateString(Date d) {
		return toString(d, "yyyy-MM-dd");
	}

	public static String toDateString(long time) {
		if(time > 0) return toDateString(new Date(time));
		else return "0000-00-00";
	}

	public static String toDateString(int time) {
		return toDateString(toTimeMillis(time));
	}

	public static String toDateString() {
		return toDateString(new Date());
	}
	
	public static String toTimeString(Date d) {
		return toString(d, "HH:mm:ss");
	}
	
	public static String toTimeString(long time) {
		if(time > 0) return toTimeString(new Date(time));
		else return "00:00:00";
	}

	public static String toTimeString(int time) {
		return toTimeString(toTimeMillis(time));
	}

	public static String toTimeString() {
		return toTimeString(new Date());
	}
	
	public static long toTimeMillis(String dateStr) {
		return toTimeMillis(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	public static long toTimeMillis(String dateStr, String fmt) {
		// Parsing uses the default locale, while formatting uses the US locale. Any parse failure,
		// including a null string, returns 0.
		SimpleDateFormat fmter = new SimpleDateFormat(fmt);
		try {
			return fmter.parse(dateStr).getTime();
		} catch (Exception e) {
		}
		return 0;
	}

	public static long toTimeMillis(int unixtime) {
		// treat the int as unsigned seconds
		long longtime = unixtime & 0x00000000ffffffffL;
    	return longtime*1000L;
	}

}
