package com.mivorio.dev130378.app167669;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed dates: the refresh time stamp (text that sorts in time order, UTC), parsing of RSS
 * (RFC 822), Atom and Dublin Core (ISO 8601) dates, and display relative to now.
 */
final class DateFormatter {
	private static final String STAMP = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String[] FORMATS = { STAMP, "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z",
			"d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
			"yyyy-MM-dd" };

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	static String getCurrentDate() {
		return format(STAMP).format(new Date());
	}

	/** Null when the text matches none of the formats. */
	static Date parseDate(String text) {
		// ISO 8601 zones "Z" and "+01:00" and fractions of a second, in the form the formats take
		String iso = text.trim().replaceFirst("(T\\d\\d:\\d\\d(:\\d\\d)?)\\.\\d+", "$1")
				.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : FORMATS) {
			try {
				return format(pattern).parse(pattern.indexOf('T') > 0 ? iso : text.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/** The date in the stamp's form, which sorts in time order; the text itself when unparseable. */
	static String sortable(String text) {
		Date date = parseDate(text);
		return date != null ? format(STAMP).format(date) : text;
	}

	static String formatDate(Date date, Date now) {
		return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS)
				.toString();
	}
}
