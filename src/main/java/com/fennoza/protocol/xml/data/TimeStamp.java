package com.fennoza.protocol.xml.data;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Container for a complete time stamp.
 */
public class TimeStamp {
    /**
     * -200 marks a field as unset; toMillis, toDateMillis and daysBetween skip or reject fields
     * holding it, while the format methods print it as it is.
     */
    public int year = -200;
    public int month = -200;
    public int day = -200;
    public int hour = -200;
    public int minute = -200;
    public int second = -200;
    public int millisecond = -200;

    /**
     * Start hour of a parsed time range.
     */
    public int startHour = -200;
    /**
     * Start minute of a parsed time range.
     */
    public int startMinute = -200;
    /**
     * End hour of a parsed time range.
     */
    public int endHour = -200;
    /**
     * End minute of a parsed time range.
     */
    public int endMinute = -200;

    /**
     * Constructor.
     */
    public TimeStamp() {
    }

    /**
     * Constructor.
     * 
     * @param year        - The year.
     * @param month       - The month.
     * @param day         - The day.
     * @param hour        - The hour.
     * @param minute      - The minute.
     * @param second      - The second.
     * @param millisecond - The millisecond.
     * @param startHour   - The start hour of a time range.
     * @param startMinute - The start minute of a time range.
     * @param endHour     - The end hour of a time range.
     * @param endMinute   - The end minute of a time range.
     */
    public TimeStamp(final int year, final int month, final int day, final int hour, final int minute,
            final int second, final int millisecond, final int startHour, final int startMinute, final int endHour,
            final int endMinute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    /**
     * Constructor.
     * 
     * @param milliseconds
     *            Milliseconds since epoch.
     */
    public TimeStamp(final long milliseconds) {
        setMillis(milliseconds);
    }

    /**
     * Get the number of days between this date and the given {@link TimeStamp}.
     * 
     * @param stamp
     *            the date to compare against
     * @return the number of days this date occurs after stamp (can be negative), or 0 if a year, month or
     *         day is unset
     */
    public int daysBetween(final TimeStamp stamp) {
        // All six date fields must be set on both stamps; otherwise the result is 0, the same
        // value a same-day pair gives.
        final int retVal;
        if ((year != -200) && (month != -200) && (day != -200) && (stamp.year != -200) && (stamp.month != -200)
                && (stamp.day != -200)) {
            // Each toDateMillis call starts from the current time of day, so the two values can
            // differ by a few milliseconds beyond whole days.
            final long msDelta = toDateMillis() - stamp.toDateMillis();
            long daysBetween;
            // Rounds half a day away from zero before integer division truncates toward zero,
            // which absorbs that drift: 86,399,900 ms becomes (86,399,900 + 43,200,000) /
            // 86,400,000 = 1, and -86,399,900 ms becomes -1.
            if (msDelta < 0) {
                daysBetween = (msDelta - ((1000 * 60 * 60 * 24) / 2)) / (1000 * 60 * 60 * 24);
            } else {
                daysBetween = (msDelta + ((1000 * 60 * 60 * 24) / 2)) / (1000 * 60 * 60 * 24);
            }
            // A day count from int year, month and day values fits easily in an int.
            retVal = (int) daysBetween;
        } else {
            retVal = 0;
        }
        return retVal;
    }

    /**
     * Convert this {@link TimeStamp} to milliseconds since epoch.
     * 
     * @return Milliseconds since epoch.
     */
    public long toMillis() {
        // The calendar starts at the current instant in UTC, so any unset field keeps the current
        // value for that field.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (year != -200) {
            calendar.set(Calendar.YEAR, year);
        }
        if (month != -200) {
            // Calendar months run 0-11 while this class stores 1-12; the calendar is lenient by
            // default, so month 13 rolls into January of the next year.
            calendar.set(Calendar.MONTH, month - 1);
        }
        if (day != -200) {
            calendar.set(Calendar.DATE, day);
        }
        if (hour != -200) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        }
        if (minute != -200) {
            calendar.set(Calendar.MINUTE, minute);
        }
        if (second != -200) {
            calendar.set(Calendar.SECOND, second);
        }
        if (millisecond != -200) {
            calendar.set(Calendar.MILLISECOND, millisecond);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Pads to three digits for the millisecond part of toString: 7 gives "007", 42 gives "042",
     * and 1000 or more is unchanged.
     */
    public String padMillis(final int _millis) {
        String millis;
        if (_millis < 10) {
            millis = "00" + _millis;
        } else if (_millis < 100) {
            millis = "0" + _millis;
        } else {
            millis = String.valueOf(_millis);
        }
        return millis;
    }

    /**
     * Set the current values of this {@link TimeStamp} to that represented in milliseconds since epoch.
     * 
     * @param millis
     *            Milliseconds since epoch.
     */
    public void setMillis(final long millis) {
        // Fields are read in UTC to match toMillis, so a value from toMillis gives the same fields
        // back; the range fields are left as they were.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millisecond = calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Parse a date-time string, in the following format:
     * 
     * yyyy/mm/dd-hh
     * 
     * @param date
     *            The date string to parse.
     * @return True if successful.
     */
    public boolean parseDate(final String date) {
        if (date != null) {
            try {
                // \d matches ASCII digits only, and groupCount() reports the pattern's four
                // groups, so only matches() decides.
                final Pattern pattern = Pattern.compile("(\\d+)/(\\d+)/(\\d+)-(\\d+)");
                final Matcher matcher = pattern.matcher(date);
                if (matcher.matches() && (matcher.groupCount() == 4)) {
                    // An int overflow in a later group raises NumberFormatException and returns
                    // false, but fields already assigned keep their new values.
                    year = Integer.parseInt(matcher.group(1));
                    month = Integer.parseInt(matcher.group(2));
                    day = Integer.parseInt(matcher.group(3));
                    hour = Integer.parseInt(matcher.group(4));
                    return true;
                }
            } catch (final NumberFormatException nfe) {
            }
        }
        return false;
    }

    /**
     * Convert this {@link TimeStamp} to milliseconds since epoch.
     * 
     * @return Milliseconds since epoch, not including hours, minutes, and seconds.
     */
    public long toDateMillis() {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (year != -200) {
            calendar.set(Calendar.YEAR, year);
        }
        if (month != -200) {
            calendar.set(Calendar.MONTH, month - 1);
        }
        if (day != -200) {
            calendar.set(Calendar.DATE, day);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Single-digit values get one leading zero, so 5 gives "05"; values of 10 or more are
     * unchanged.
     */
    public String padTwo(final int val) {
        String num;
        if (val < 10) {
            num = "0" + val;
        } else {
            num = String.valueOf(val);
        }
        return num;
    }

    /**
     * Parse a date-time string, in the following format:
     * 
     * yyyy/mm/dd-hh:mm:ss
     * 
     * @param date
     *            The date string to parse.
     * @return True if successful.
     */
    public boolean parseDateTime(final String date) {
        if (date != null) {
            // minute and second are set as well, but millisecond is left untouched.
            final Pattern pattern = Pattern.compile("(\\d+)/(\\d+)/(\\d+)-(\\d+):(\\d+):(\\d+)");
            try {
                final Matcher matcher = pattern.matcher(date);
                if (matcher.matches() && (matcher.groupCount() >= 3)) {
                    year = Integer.parseInt(matcher.group(1));
                    month = Integer.parseInt(matcher.group(2));
                    day = Integer.parseInt(matcher.group(3));
                    hour = Integer.parseInt(matcher.group(4));
                    minute = Integer.parseInt(matcher.group(5));
                    second = Integer.parseInt(matcher.group(6));
                    return true;
                }
            } catch (final NumberFormatException nfe) {
            }
        }
        return false;
    }

    /**
     * Format is:
     * 
     * yyyy/mm/dd
     * 
     * @return A formatted date string.
     */
    public String formatDate() {
        // The year is not padded, and unset fields print as -200.
        final StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("/").append(padTwo(month));
        sb.append("/").append(padTwo(day));
        return sb.toString();
    }

    /**
     * Parse a date range with one of the following formats:
     * 
     * Format 1 is:
     * 
     * yyyy/mm/dd-hh:mm-hh:mm
     * 
     * Format 2 is:
     * 
     * yyyy/mm/dd
     * 
     * This method does not do extensive checking to determine if the date is valid. If format 2 is
     * used, then the time period is set to 00:00 to 23:59.
     * 
     * @param date
     *            The date range string to parse.
     * @return True if successful.
     */
    public boolean parseDateRange(final String date) {
        if (date != null) {
            // If a range is specified, then format 1; otherwise, format 2:
            final Pattern pattern = date.contains("-") ? Pattern.compile("(\\d+)/(\\d+)/(\\d+)-(\\d+):(\\d+)-(\\d+):(\\d+)")
                    : Pattern.compile("(\\d+)/(\\d+)/(\\d+)");
            try {
                final Matcher matcher = pattern.matcher(date);
                // Fields assigned before an overflowing group keep their new values even though
                // false is returned.
                if (matcher.matches() && (matcher.groupCount() >= 3)) {
                    year = Integer.parseInt(matcher.group(1));
                    month = Integer.parseInt(matcher.group(2));
                    day = Integer.parseInt(matcher.group(3));
                    // groupCount() is a property of the pattern: 7 only for format 1, 3 for format
                    // 2.
                    if (matcher.groupCount() == 7) {
                        startHour = Integer.parseInt(matcher.group(4));
                        startMinute = Integer.parseInt(matcher.group(5));
                        endHour = Integer.parseInt(matcher.group(6));
                        endMinute = Integer.parseInt(matcher.group(7));
                    } else {
                        // Format 2 covers the whole day, from 00:00 to 23:59; hour and minute are
                        // not changed.
                        startHour = 0;
                        startMinute = 0;
                        endHour = 23;
                        endMinute = 59;
                    }
                    return true;
                }
            } catch (final NumberFormatException nfe) {
            }
        }
        return false;
    }

    /**
     * Format is:
     * 
     * yyyy/mm/dd-hh
     * 
     * @return A formatted date/time string.
     */
    public String formatDateHour() {
        final StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("/").append(padTwo(month));
        sb.append("/").append(padTwo(day));
        sb.append("-").append(padTwo(hour));
        return sb.toString();
    }

    /**
     * Parse an hour range with one of the following formats:
     * 
     * Format 1 is:
     * 
     * hh:mm-mm // specific minute range
     * 
     * Format 2 is:
     * 
     * hh: // whole hour
     * 
     * This method does not do extensive checking to determine if the value is valid. If format 2
     * is used, then the minute range is set to 00 to 59.
     * 
     * @param date
     *            The hour range string to parse.
     * @return True if successful.
     */
    public boolean parseHourRange(final String date) {
        if (date != null) {
            // If a range is specified, then format 1; otherwise, format 2:
            final Pattern pattern = date.contains("-") ? Pattern.compile("(\\d+):(\\d+)-(\\d+)") : Pattern.compile("(\\d+):");
            try {
                final Matcher matcher = pattern.matcher(date);
                if (matcher.matches() && (matcher.groupCount() >= 1)) {
                    // This sets hour, not startHour; startHour and endHour are left as they were.
                    hour = Integer.parseInt(matcher.group(1));
                    // groupCount() is 3 only for the range pattern.
                    if (matcher.groupCount() == 3) {
                        startMinute = Integer.parseInt(matcher.group(2));
                        endMinute = Integer.parseInt(matcher.group(3));
                    } else {
                        startMinute = 0;
                        endMinute = 59;
                    }
                    return true;
                }
            } catch (final NumberFormatException nfe) {
            }
        }
        return false;
    }

    /**
     * Format is:
     * 
     * yyyy/mm/dd-hh:mm:ss
     * 
     * @return A formatted date/time string.
     */
    public String formatDateTime() {
        final StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("/").append(padTwo(month));
        sb.append("/").append(padTwo(day));
        sb.append("-").append(padTwo(hour));
        sb.append(":").append(padTwo(minute));
        sb.append(":").append(padTwo(second));
        return sb.toString();
    }

    @Override
    public String toString() {
        // Same as formatDateTime plus the milliseconds padded to three digits after a dot.
        final StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("/").append(padTwo(month));
        sb.append("/").append(padTwo(day));
        sb.append("-").append(padTwo(hour));
        sb.append(":").append(padTwo(minute));
        sb.append(":").append(padTwo(second));
        sb.append(".").append(padMillis(millisecond));
        return sb.toString();
    }
}
