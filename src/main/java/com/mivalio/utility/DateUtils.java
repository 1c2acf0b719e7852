package com.mivalio.utility;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses the dates the app shows and the server sends.
 */
public final class DateUtils {

    /**
     * What dates are shown as when no other pattern is asked for.
     */
    public static final String DISPLAY_PATTERN = "dd MMM, yyyy, hh:mm aa";

    /**
     * The forms a date from the server may take, tried in this order. Patterns ending in 'Z' are
     * UTC; the others are local time.
     */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "MM/dd/yyyy hh:mm aa",
            "yyyy-MM-dd"
    };

    private static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The date written in the pattern, in local time; "" for a null date.
     */
    public String getFormattedDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * The moment (milliseconds since the epoch) written in the pattern, in local time.
     */
    public String getFormattedDate(long timeInMillis, String pattern) {
        return getFormattedDate(new Date(timeInMillis), pattern);
    }

    /**
     * The date a server date text stands for, in any of the server's forms (for example
     * "2024-05-20" or "2024-05-20 14:30:00"); null when the text is empty or in no known form.
     */
    public Date getDate(String date) {
        if (Utils.isEmpty(date)) {
            return null;
        }
        String text = date.trim();
        for (String pattern : SERVER_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // the whole text must fit the pattern, not just its start
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed;
            }
        }
        return null;
    }

    /**
     * A server date text rewritten in the pattern, in local time; the text itself when it is in no
     * known form, and "" for an empty text.
     */
    public String parseDateAs(String date, String outPattern) {
        Date parsed = getDate(date);
        if (parsed == null) {
            return date == null ? "" : date;
        }
        return getFormattedDate(parsed, outPattern);
    }

    /**
     * A UTC date text in the given pattern, shown in local time in DISPLAY_PATTERN; the text itself
     * when it does not fit the pattern.
     */
    public String convertToLocal(String utcDate, String inPattern) {
        if (Utils.isEmpty(utcDate)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(inPattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return getFormattedDate(format.parse(utcDate.trim()), DISPLAY_PATTERN);
        } catch (ParseException e) {
            return utcDate;
        }
    }

    /**
     * The day of the week of a date, e.g. "Monday"; "" for a null date.
     */
    public String getDayName(Date date) {
        return getFormattedDate(date, "EEEE");
    }
}
