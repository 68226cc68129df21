/*
 * Turns timestamps into relative labels (just now, minutes or hours ago, today, yesterday, a
 * weekday or a short date) and converts between Date and ISO 8601 strings whose offset has the
 * form +01:00. The constructor loads the label strings from resources into static fields that both
 * formatTimeAgo variants read. The String overloads parse through parseIsoDate, which strips the
 * offset colon for SimpleDateFormat's Z pattern, and formatIsoDate puts the colon back.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.selvezo.android.app.R;
import com.selvezo.android.app.util.log.Analytics;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility methods for displaying and parsing dates.
 */
public class DateTimeUtils extends DateUtils {

	/**
	 * Pattern Z reads and writes offsets as +0100 without a colon, hence the colon handling below;
	 * this shared instance is used only by parseIsoDate.
	 */
	private static final SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
	private static DateTimeUtils instance;

	private static String todayText;
	private static String yesterdayText;
	private static String justNowText;
	private static String minutesAgoText;
	private static String hoursAgoText;
	private static String hourAgoText;
	private static String minutesText;
	private static String hoursText;
	private static String hourText;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday); index 0 holds an empty
	 * string.
	 */
	private static final String[] weekdayNames = new DateFormatSymbols().getWeekdays();
	private final Context context;

	public DateTimeUtils(Context context) {

		this.context = context;

		if (instance == null) {
			yesterdayText = context.getResources().getString(R.string.WidgetProvider_timestamp_yesterday);
			todayText = context.getResources().getString(R.string.WidgetProvider_timestamp_today);
			justNowText = context.getResources().getString(R.string.WidgetProvider_timestamp_just_now);
			minutesAgoText = context.getResources().getString(R.string.WidgetProvider_timestamp_minutes_ago);
			hoursAgoText = context.getResources().getString(R.string.WidgetProvider_timestamp_hours_ago);
			hourAgoText = context.getResources().getString(R.string.WidgetProvider_timestamp_hour_ago);
			minutesText = context.getResources().getString(R.string.WidgetProvider_timestamp_minutes);
			hoursText = context.getResources().getString(R.string.WidgetProvider_timestamp_hours);
			hourText = context.getResources().getString(R.string.WidgetProvider_timestamp_hour);
		}

	}

	/**
	 * True when time falls on the calendar day before today in the default time zone; comparing
	 * year and day-of-year also works on the first day of a year, because Calendar.add moves
	 * yesterday back into the previous year.
	 */
	private static boolean isYesterday(long time) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		return yesterday.get(Calendar.YEAR) == date.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * <p>
	 * Returns just now, minutes or hours ago, today, yesterday, the weekday within the past week, or the date
	 */
	@SuppressWarnings("deprecation")
	String formatTimeAgo(long time) {
		// now
		Calendar now = Calendar.getInstance();
		// NOTE: Keep millisSinceEpoch timestamps in milliseconds for all date and time calculations in this method
		long millisSinceEpoch = time;
		Calendar mminfo = Calendar.getInstance();
		mminfo.setTimeInMillis(millisSinceEpoch);

		// hours is whole hours elapsed and min the leftover minutes: 2 h 35 min ago gives hours 2
		// and min 35, and 40 minutes ago gives hours 0 and min 40.
		long millis = now.getTimeInMillis() - mminfo.getTimeInMillis();
		long hours = millis / DateUtils.HOUR_IN_MILLIS;
		long min = (millis / DateUtils.MINUTE_IN_MILLIS) - (60L * hours);

		// A future time gives a min of zero or less, so it is reported as just now.
		boolean justNow = min <= 1;
		boolean today = DateTimeUtils.isToday(millisSinceEpoch);
		boolean yesterday = isYesterday(millisSinceEpoch);

		String timestamp;
		// Under 12 hours the relative text wins over today or yesterday; from 12 hours on the
		// calendar day decides, so 13 hours ago can still read as today.
		if (hours > 0 && hours < 12) {
			if (hours == 1) {
				timestamp = String.format(hourAgoText, hours);
			} else {
				timestamp = String.format(hoursAgoText, hours);
			}
		} else if (hours <= 0) {
			if (justNow) {
				timestamp = justNowText;
			} else {
				timestamp = String.format(minutesAgoText, min);
			}
		} else if (today) {
			timestamp = todayText;
		} else if (yesterday) {
			timestamp = yesterdayText;
		} else if (now.getTimeInMillis() - time < DateUtils.DAY_IN_MILLIS * 6) {
			// Reached for times 12 hours or more ago that are neither today nor yesterday but less
			// than six days old.
			timestamp = DateTimeUtils.weekdayNames[mminfo.get(Calendar.DAY_OF_WEEK)];
		} else {
			// Non-breaking spaces keep the formatted date from wrapping across lines.
			timestamp = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE)
					.replace(" ", "\u00A0");
		}
		return timestamp;
	}

	/**
	 * <p>
	 * Returns just now, minutes or hours, today, yesterday, the weekday within the past week, or the date
	 */
	@SuppressWarnings("deprecation")
	String formatTimeAgoShort(long time) {
		// now
		Calendar now = Calendar.getInstance();
		// NOTE: Keep millisSinceEpoch timestamps in milliseconds for all date and time calculations in this method
		long millisSinceEpoch = time;
		Calendar mminfo = Calendar.getInstance();
		mminfo.setTimeInMillis(millisSinceEpoch);

		// Same arithmetic and branch order as formatTimeAgo; only the hour and minute labels
		// differ, using hourText, hoursText and minutesText.
		long millis = now.getTimeInMillis() - mminfo.getTimeInMillis();
		long hours = millis / DateUtils.HOUR_IN_MILLIS;
		long min = (millis / DateUtils.MINUTE_IN_MILLIS) - (60L * hours);

		boolean justNow = min <= 1;
		boolean today = DateTimeUtils.isToday(millisSinceEpoch);
		boolean yesterday = isYesterday(millisSinceEpoch);

		String timestamp;
		if (hours > 0 && hours < 12) {
			if (hours == 1) {
				timestamp = String.format(hourText, hours);
			} else {
				timestamp = String.format(hoursText, hours);
			}
		} else if (hours <= 0) {
			if (justNow) {
				timestamp = justNowText;
			} else {
				timestamp = String.format(minutesText, min);
			}
		} else if (today) {
			timestamp = todayText;
		} else if (yesterday) {
			timestamp = yesterdayText;
		} else if (now.getTimeInMillis() - time < DateUtils.DAY_IN_MILLIS * 6) {
			timestamp = DateTimeUtils.weekdayNames[mminfo.get(Calendar.DAY_OF_WEEK)];
		} else {
			timestamp = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE)
					.replace(" ", "\u00A0");
		}
		return timestamp;
	}

	/**
	 * Same as formatTimeAgo() but taking an ISO-formatted String
	 */
	public String formatTimeAgo(final String timestamp) {
		// Returns null when the timestamp cannot be parsed; the error is logged, not thrown.
		String timeAgo = null;
		try {
			long time = parseIsoDate(timestamp).getTime();
			timeAgo = this.formatTimeAgo(time);
		} catch (ParseException e) {
			Analytics.logError("DATETIMEUTILS", "could not parse date from timestamp: " + timestamp, e);
		}
		return timeAgo;
	}

	public String formatTimeAgoShort(final String timestamp) {
		// Same contract as the String formatTimeAgo: null on a parse failure.
		String timeAgo = null;
		try {
			long time = parseIsoDate(timestamp).getTime();
			timeAgo = this.formatTimeAgoShort(time);
		} catch (ParseException e) {
			Analytics.logError("DATETIMEUTILS", "could not parse date from timestamp: " + timestamp, e);
		}
		return timeAgo;
	}

	/**
	 * Turns an ISO 8601 formatted timestamp with a +01:00 style offset into a {@link Date}.
	 */
	private static Date parseIsoDate(final String timestamp) throws ParseException {
		// The colon must go before parsing: +01:00 becomes +0100, which the Z pattern accepts.
		String fixedTimestamp = removeTimezoneColon(timestamp);
		return isoFormatter.parse(fixedTimestamp);
	}

	/**
	 * Formats a Date to our ISO8601 representation :)
	 */
	public static String formatIsoDate(Date date) {
		// Locale.US keeps the digits ASCII; the Z output +0100 is then turned into +01:00.
		return insertTimezoneColon(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date));
	}

	/**
	 * Removes the colon in a +01:00 format
	 */
	private static String removeTimezoneColon(final String timestamp) {
		// Shorter inputs are returned as is; otherwise the character third from the end is removed
		// without being checked, so the input must end in a +HH:MM offset.
		if (timestamp.length() < 3) {
			return timestamp;
		}
		return timestamp.substring(0, timestamp.length() - 3) + timestamp.substring(timestamp.length() - 2, timestamp.length());
	}

	/**
	 * Inserts the colon in a +0100 format
	 */
	private static String insertTimezoneColon(final String timestamp) {
		// Needs at least two characters; puts a colon before the last two, turning +0100 into
		// +01:00.
		return timestamp.substring(0, timestamp.length() - 2) + ":" + timestamp.substring(timestamp.length() - 2, timestamp.length());
	}

	public static String formatDateSlashes(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd").format(date);
	}

	/**
	 * returning a date from timeStamp or dateNow if parsing was unsuccessful
	 */
	public static Date parseIsoDateOrNow(String timeStamp) {
		Date d = null;
		// Null and unparseable input both fall back to the current time; only parse errors are
		// logged.
		if (timeStamp != null) {
			try {
				d = DateTimeUtils.parseIsoDate(timeStamp);
			} catch (ParseException e) {
				Analytics.logError("DATETIMEUTILS", "error time stamp", e);
			}
		}
		if (d == null) {
			d = new Date();
		}
		return d;
	}
}
