/*
 * Turns server date-time strings into US-English display strings in several patterns. Each
 * formatter first parses with a pattern that ends in a time-zone designator. On any exception it
 * falls back to parseDateWithDefaultZone, which drops the last three characters and reads the date
 * to the minute in America/New_York. If the fallback also throws ParseException, the formatter
 * returns its input unchanged. getDate returns the current time instead.
 */
package com.solrotix.pass.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatUtils {
    /**
     * The trailing 'z' expects a zone written right after the seconds, such as "EST" or
     * "GMT-05:00".
     */
    private static final String TIMEZONE_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
    private static final String DATE_TIME_FORMAT = "EEEE, MMMM dd, yyyy h:mm aa";
    private static final String SHORT_DATE_FORMAT = "MMM. d";
    private static final String SHORT_DATE_WITH_YEAR_FORMAT = "MMM. d, yyyy";
    private static final String MEDIUM_DATE_FORMAT = "MMMM d, yyyy";
    private static final String MEDIUM_DATE_NO_YEAR_FORMAT = "MMMM d";
    private static final String SHORT_TIME_FORMAT = "h:mma";

    public static String dateTimeFormatter(String strDate) {
        try {
            Date date;
            try {
                // A new SimpleDateFormat is built on each call, because instances keep mutable
                // state and are not thread-safe.
                date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
            } catch (Exception ignore) {
                date = parseDateWithDefaultZone(strDate);
            }
            // The output formatter has no zone set, so the time is shown in the device's default
            // time zone.
            strDate = new SimpleDateFormat(DATE_TIME_FORMAT,Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If both parses failed, this is still the caller's original string, not a formatted one.
        return strDate;
    }

    public static String getShortDate(String strDate) {
        try {
            Date date;
            try {
                date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
            } catch (Exception ignore) {
                date = parseDateWithDefaultZone(strDate);
            }
            // Same parse-then-fallback steps as dateTimeFormatter; only the output pattern
            // differs, giving the abbreviated month and the day.
            strDate = new SimpleDateFormat(SHORT_DATE_FORMAT,Locale.US).format(date);
        } catch (ParseException ignored) {
            //suppress
        }
        return strDate;
    }

    public static String getShortDateWithYear(String strDate) {
        try {
            Date date;
            try {
                date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
            } catch (Exception ignore) {
                date = parseDateWithDefaultZone(strDate);
            }
            strDate = new SimpleDateFormat(SHORT_DATE_WITH_YEAR_FORMAT,Locale.US).format(date);
        } catch (ParseException ignored) {
            //suppress
        }
        return strDate;
    }

    public static String getMediumDate(String strDate) {
        try {
            Date date;
            try {
                date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
            } catch (Exception ignore) {
                date = parseDateWithDefaultZone(strDate);
            }
            strDate = new SimpleDateFormat(MEDIUM_DATE_FORMAT,Locale.US).format(date);
        } catch (ParseException ignored) {
            //suppress
        }
        return strDate;
    }

    public static String getMediumDateNoYear(String strDate) {
        try {
            Date date;
            try {
                date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
            } catch (Exception ignore) {
                date = parseDateWithDefaultZone(strDate);
            }
            strDate = new SimpleDateFormat(MEDIUM_DATE_NO_YEAR_FORMAT,Locale.US).format(date);
        } catch (ParseException ignored) {
            //suppress
        }
        return strDate;
    }

    public static String getShortTime(String strDate) {
        try {
            Date date;
            try {
                date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
            } catch (Exception ignore) {
                date = parseDateWithDefaultZone(strDate);
            }
            strDate = new SimpleDateFormat(SHORT_TIME_FORMAT,Locale.US).format(date);
        } catch (ParseException ignored) {
            //suppress
        }
        return strDate;
    }

    /**
     * Only a ParseException from the zoned parse leads to the fallback here, while the formatters
     * catch any exception.
     */
    public static Date getDate(String strDate) {
        Date date;
        try {
            date = new SimpleDateFormat(TIMEZONE_DATE_TIME_FORMAT,Locale.US).parse(strDate);
        } catch (ParseException e) {
            try {
                date = parseDateWithDefaultZone(strDate);
            } catch (Exception ignore) {
                // A string that cannot be parsed gives the current time, so callers cannot tell it
                // apart from a real "now".
                date = new Date();
            }
        }
        return date;
    }

    /**
     * Throws ParseException on failure, which is what the catch blocks of the calling methods
     * handle.
     */
    private static Date parseDateWithDefaultZone(String strDate) throws ParseException {
        // Drops the last three characters, for example trailing ":ss" seconds, so the rest matches
        // the minute-precision pattern. Input shorter than three characters fails to parse.
        if (strDate.length() < 3) {
            throw new ParseException(strDate, 0);
        }
        strDate = strDate.subSequence(0, strDate.length() - 3).toString();
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm",Locale.US); //No TimeZone needed here
        // The trimmed input carries no zone, so it is read as New York local time.
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York")); //Default Timezone
        return sdf.parse(strDate);
    }
}
