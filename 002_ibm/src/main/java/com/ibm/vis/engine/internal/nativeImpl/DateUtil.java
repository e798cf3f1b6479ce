/*
 * Keeps chart date values as Calendar objects fixed to GMT and converts them to and from numbers
 * counted from the instant a cleared GMT calendar represents (EPOCH). toDate builds a Calendar
 * from a count of some unit, and fromDateObject turns one back into seconds, or days for
 * Unit.DATE. increment and floorToUnitMultiple step and snap dates in place. formatDate and
 * getFormattedDate render dates through DateFormat objects cached per locale and pattern and
 * locked while in use. Dates are passed around as Object, and every method casts them to Calendar.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtil
{
    /**
     * The instant of a cleared GMT calendar; fromDateObject subtracts it, so a value of 0 maps
     * back to the same cleared calendar that toDate starts from.
     */
    private final long EPOCH;

    /**
     * Per-unit upper limits that toDate enforces before adding; only the upper bound is checked,
     * and negative values pass through.
     */
    private static final double OVERFLOW_CENTURY = 2777.777777;

    private static final double OVERFLOW_YEAR = 277777.777777;

    private static final double OVERFLOW_QUARTER = 1.111111111111E6;

    private static final double OVERFLOW_MONTH = 3.333333333333E6;

    /**
     * The week, hour, minute and second limits equal OVERFLOW_DATE in their own units, e.g. 1e8 /
     * 7 ≈ 1.4285714e7 weeks and 1e8 × 24 = 2.4e9 hours.
     */
    private static final double OVERFLOW_WEEK = 1.4285714285714E7;

    private static final double OVERFLOW_DATE = 100000000;

    private static final double OVERFLOW_HOUR = 2.4E9;

    private static final double OVERFLOW_MINUTE = 144000000000.0;

    private static final double OVERFLOW_SECOND = 8640000000000.0;

    private static final String DATE_PATTERN_SECOND = "h:mm:ss a";

    private static final String DATE_PATTERN_MINIUTE = "h:mm a";

    private static final String DATE_PATTERN_MONTH = "MMM yy";

    private static final String DATE_PATTERN_YEAR = "yyyy";

    private static final int FORMAT_TYPE_SECOND = 0;

    private static final int FORMAT_TYPE_MINUTE = 1;

    private static final int FORMAT_TYPE_HOUR = 2;

    private static final int FORMAT_TYPE_DAY = 3;

    private static final int FORMAT_TYPE_MONTH = 4;

    private static final int FORMAT_TYPE_YEAR = 5;

    /**
     * Shared instance; the constructor is private, and the static fromDateString also works
     * through this object.
     */
    public static DateUtil INSTANCE = new DateUtil();

    private DateUtil()
    {
        Calendar d = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        d.clear();
        EPOCH = d.getTimeInMillis();
    }

    /**
     * Calendars are returned as they are, not copied; a Date is wrapped in a new GMT calendar, and
     * any other value gives null.
     */
    public Object asDate(Object value)
    {
        if (value instanceof Calendar)
        {
            return value;
        }
        if (value instanceof Date)
        {
            Calendar result = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            result.setTime((Date) value);
            return result;
        }
        return null;
    }

    public Object makeDate0()
    {
        Calendar d = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        d.clear();
        return d;
    }

    /**
     * month is 1-based and is converted to Calendar's 0-based month; clear() first zeroes the time
     * of day and milliseconds.
     */
    public Object makeDate(int year, int month, int date)
    {
        Calendar d = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        d.clear();
        d.set(year, month - 1, date);
        return d;
    }

    public Object makeDateTime(int year, int month, int date, int hour, int minute, int seconds)
    {
        Calendar d = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        d.clear();
        d.set(year, month - 1, date, hour, minute, seconds);
        return d;
    }

    /**
     * Calendar.clone gives an independent copy, so callers can increment or floor the copy without
     * changing the original.
     */
    public Object copy(Object other)
    {
        return ((Calendar) other).clone();
    }

    public void setDate(Object date, int year, int month, int day)
    {
        Calendar d = (Calendar) date;
        d.clear();
        d.set(year, month - 1, day, 0, 0, 0);
    }

    public void setDateTime(Object date, int year, int month, int day, int hour, int minute, int seconds)
    {
        Calendar d = (Calendar) date;
        d.clear();
        d.set(year, month - 1, day, hour, minute, seconds);
    }

    /**
     * Starts from the cleared GMT calendar, adds the whole part of data in the unit's own calendar
     * field, then adds the fraction as seconds. For example, DATE 2.25 adds 2 days and then 0.25 ×
     * 86400 = 21600 seconds (6 hours).
     */
    public Object toDate(double data, Unit baseUnit, String timeZone)
    {
        Calendar d = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        d.clear();

        if (baseUnit == Unit.DATE)
        {
            if (data > OVERFLOW_DATE)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }

            d.add(Calendar.DATE, (int) data);
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 24 * 3600));
        }
        else if (baseUnit == Unit.CENTURY)
        {
            if (data > OVERFLOW_CENTURY)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }

            // The cast applies before the multiplication, so 1.5 adds 100 years. The fraction is
            // then 0.5 × 100 × 365.25 days = 1577880000 seconds, which is added as 18262 days plus
            // 43200 seconds so that no single add needs more seconds than an int holds.
            d.add(Calendar.YEAR, (int) data * 100);
            long seconds = Math.round((data - (int) data) * 100 * 365.25 * 24 * 3600);
            d.add(Calendar.DATE, (int) (seconds / 86400));
            d.add(Calendar.SECOND, (int) (seconds % 86400));
        }
        else if (baseUnit == Unit.YEAR)
        {
            if (data > OVERFLOW_YEAR)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }
            d.add(Calendar.YEAR, (int) data);
            // Fractions of variable-length units use fixed averages: 365.25 days per year, 365.25
            // / 4 = 91.3125 per quarter and 365.25 / 12 = 30.4375 per month.
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 365.25 * 24 * 3600));
        }
        else if (baseUnit == Unit.QUARTER)
        {
            if (data > OVERFLOW_QUARTER)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }
            d.add(Calendar.MONTH, (int) data * 3);
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 91.3125 * 24 * 3600));
        }
        else if (baseUnit == Unit.MONTH)
        {
            if (data > OVERFLOW_MONTH)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }
            d.add(Calendar.MONTH, (int) data);
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 30.4375 * 24 * 3600));
        }
        else if (baseUnit == Unit.WEEK)
        {
            if (data > OVERFLOW_WEEK)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }
            d.add(Calendar.DATE, (int) data * 7);
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 7 * 24 * 3600));
        }
        else if (baseUnit == Unit.HOUR)
        {
            if (data > OVERFLOW_HOUR)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }
            d.add(Calendar.HOUR, (int) data);
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 3600));
        }
        else if (baseUnit == Unit.MINUTE)
        {
            if (data > OVERFLOW_MINUTE)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }

            d.add(Calendar.MINUTE, (int) data);
            d.add(Calendar.SECOND, (int) Math.round((data - (int) data) * 60));
        }
        else
        {
            // SECOND and every unit not matched above, such as DAY, end up here, with data taken
            // as seconds.
            if (data > OVERFLOW_SECOND)
            {
                throw new EngineException("Date overflow error: " + data, ErrorCode.DATA_OVERFLOW, null);
            }

            // It doesn't make sense to show time in GMT,
            // should be the timezone parameter
            d = Calendar.getInstance(TimeZone.getTimeZone((timeZone != null) ? timeZone : "GMT"));
            // A cleared calendar in this zone sits at the zone's own local zero point, ZONE_OFFSET
            // milliseconds away from the GMT one. Adding that offset after the seconds lands on
            // data seconds past the GMT zero point, while the fields read in the requested zone.
            d.clear();
            d.setTimeInMillis(d.getTimeInMillis() + (Math.round(data) * 1000L));
            d.add(Calendar.MILLISECOND, d.get(Calendar.ZONE_OFFSET));
        }

        return d;
    }

    public double fromDateObject(Object date, Unit baseUnit)
    {
        Calendar c = (Calendar) date;

        // Seconds since EPOCH, rounded to a whole second. For Unit.DATE this becomes days, e.g.
        // 90000 s / 86400 ≈ 1.0417; every other unit gets seconds back, whatever it is.
        double data = Math.round((c.getTimeInMillis() - EPOCH) / 1000.0);

        // for eg, increment date by 1 sec the data change from 24hrs to 24hrs+
        // 1/(24*3600) until it reaches 25hrs
        // to compare the data field with the original data we need to round
        // data so if date is equal 25 hours or
        // 24+ hours then both is shown as day 1

        if (baseUnit == Unit.DATE)
        {
            data = data / 86400.0;
        }

        return data;
    }

    public String getAxisTimeZone(String axisTimeZone, String graphTimeZone)
    {
        // Returns the axis time zone; the graph time zone is ignored.
        return axisTimeZone;
    }

    /**
     * Adds precision steps of unit to the calendar in place; units not listed, such as DATE, leave
     * it unchanged. Month and year adds pin the day to the end of a shorter month.
     */
    public void increment(Object dateObject, Unit unit, int precision)
    {
        Calendar c = (Calendar) dateObject;

        if (unit == Unit.CENTURY)
        {
            // Adds precision centuries to the given date
            // By adding precision*100 to the year field
            c.add(Calendar.YEAR, 100 * precision);
        }
        else if (unit == Unit.YEAR)
        {
            // Add precision years to the given date
            c.add(Calendar.YEAR, precision);
        }
        else if (unit == Unit.QUARTER)
        {
            // Adds precision quarters to the given date
            // By adding 3 months per quarter to the month field
            c.add(Calendar.MONTH, 3 * precision);
        }
        else if (unit == Unit.MONTH)
        {
            // Add precision months to the given date
            c.add(Calendar.MONTH, precision);
        }
        else if (unit == Unit.WEEK)
        {
            // Add precision weeks to the given date
            c.add(Calendar.DATE, 7 * precision);
        }
        else if (unit == Unit.DAY)
        {
            // Add precision days to the given date
            c.add(Calendar.DAY_OF_MONTH, precision);
        }
        else if (unit == Unit.HOUR)
        {
            // Add precision hours to the given date
            c.add(Calendar.HOUR, 1 * precision);
        }
        else if (unit == Unit.MINUTE)
        {
            // Add precision minutes to the given date.
            c.add(Calendar.MINUTE, 1 * precision);
        }
        else if (unit == Unit.SECOND)
        {
            // Add precision seconds to the given date
            c.add(Calendar.SECOND, 1 * precision);
        }
    }

    /**
     * Returns the date represented by {@code date} formatted as a String. The
     * output locale and pattern are specified by the {@code locale} and
     * {@code axisDateFormat} arguments instead of the default locale and pattern.
     */
    public String formatDate(Object date, Unit baseUnit, String axisDateFormat, String locale, String timeZone)
    {
        String data = null;
        int formatType = -1;
        // Groups the units into six format types; TIMESTAMP formats like HOUR, and DATE like DAY.
        // Any other unit throws.
        if ((baseUnit == Unit.CENTURY) || (baseUnit == Unit.YEAR))
        {
            formatType = FORMAT_TYPE_YEAR;
            data = getFormattedValue(formatType, locale, date, axisDateFormat, timeZone);
        }
        else if ((baseUnit == Unit.QUARTER) || (baseUnit == Unit.MONTH))
        {
            formatType = FORMAT_TYPE_MONTH;
            data = getFormattedValue(formatType, locale, date, axisDateFormat, timeZone);
        }
        else if ((baseUnit == Unit.WEEK) || (baseUnit == Unit.DAY) || (baseUnit == Unit.DATE))
        {
            formatType = FORMAT_TYPE_DAY;
            data = getFormattedValue(formatType, locale, date, axisDateFormat, timeZone);
        }
        else if ((baseUnit == Unit.HOUR) || baseUnit == Unit.TIMESTAMP)
        {
            formatType = FORMAT_TYPE_HOUR;
            data = getFormattedValue(formatType, locale, date, axisDateFormat, timeZone);
        }
        else if (baseUnit == Unit.MINUTE)
        {
            formatType = FORMAT_TYPE_MINUTE;
            data = getFormattedValue(formatType, locale, date, axisDateFormat, timeZone);
        }
        else if (baseUnit == Unit.SECOND)
        {
            formatType = FORMAT_TYPE_SECOND;
            data = getFormattedValue(formatType, locale, date, axisDateFormat, timeZone);
        }
        else
        {
            throw new EngineException(baseUnit.toString() + " : is an invalid Date Format",
                    ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    null);
        }
        return data;
    }

    /**
     * One cache per format type, keyed by locale and pattern; a concurrency level of 1 suits a
     * single writer.
     */
    private final Map<String, DateFormat> formatSecondMap = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    private final Map<String, DateFormat> formatMinuteMap = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    private final Map<String, DateFormat> formatHourMap = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    private final Map<String, DateFormat> formatDayMap = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    private final Map<String, DateFormat> formatMonthMap = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    private final Map<String, DateFormat> formatYearMap = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    private String getFormattedValue(int formatType,
            String locale,
            Object date,
            String axisDateFormat,
            String timeZone)
    {
        Date temp = ((Calendar) date).getTime();

        Map<String, DateFormat> formatMap = formatSecondMap;
        // A null locale means the default locale, which also becomes part of the cache key.
        locale = (locale == null) ? LocaleUtil.getDefaultLocale() : locale;

        if (axisDateFormat == null)
        {
            // Without an explicit pattern, zh_CN gets a fixed year-month pattern for every format
            // type. Other locales get the type's default, which is null for DAY and HOUR.
            if (locale.equals("zh_CN"))
            {
                axisDateFormat = "y年M月";
            }
            else
            {
                axisDateFormat = DateUtil.getDefaultFormattingPattern(formatType);
            }
        }

        // get formats for the formatType
        if (formatType == FORMAT_TYPE_SECOND)
        {
            formatMap = formatSecondMap;
        }
        else if (formatType == FORMAT_TYPE_MINUTE)
        {
            formatMap = formatMinuteMap;
        }
        else if (formatType == FORMAT_TYPE_HOUR)
        {
            formatMap = formatHourMap;
        }
        else if (formatType == FORMAT_TYPE_DAY)
        {
            formatMap = formatDayMap;
        }
        else if (formatType == FORMAT_TYPE_MONTH)
        {
            formatMap = formatMonthMap;
        }
        else if (formatType == FORMAT_TYPE_YEAR)
        {
            formatMap = formatYearMap;
        }

        // A null pattern becomes the text "null" in the key, so the locale-default day and hour
        // formats are cached under their own keys.
        String key = locale + '_' + axisDateFormat;

        DateFormat df = formatMap.get(key);
        Locale locale2 = LocaleUtil.getLocaleFromString(locale);

        if (df == null)
        {
            // The day and hour types have no default pattern,
            // so the locale's short format is used for them.
            if ((formatType == FORMAT_TYPE_DAY) && (axisDateFormat == null))
            {
                df = DateFormat.getDateInstance(DateFormat.SHORT, locale2);
            }
            else if ((formatType == FORMAT_TYPE_HOUR) && ((axisDateFormat == null)))
            {
                df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale2);
            }
            else
            {
                // The locale's short date format is reused only as a SimpleDateFormat and then
                // given the requested pattern.
                df = DateFormat.getDateInstance(DateFormat.SHORT, locale2);
                ((SimpleDateFormat) df).applyPattern(axisDateFormat);
            }

            formatMap.put(key, df);
        }

        // The cached format is shared between threads and changed on every call, so setting the
        // calendar and zone and then formatting must all happen under one lock. Replacing the
        // calendar with a GregorianCalendar means the fields come from the Gregorian calendar
        // whatever the locale would pick. A null zone means GMT.
        synchronized (df)
        {
            df.setCalendar(new GregorianCalendar());
            df.setTimeZone(TimeZone.getTimeZone((timeZone != null) ? timeZone : "GMT"));

            return df.format(temp);
        }
    }

    /**
     * Returns the default formatting pattern corresponding to this formatType.
     * 
     * @param formatType
     * @return Default formatting pattern, or null if the type has none.
     */
    private static String getDefaultFormattingPattern(int formatType)
    {
        String pattern = null;

        if (formatType == FORMAT_TYPE_SECOND)
        {
            pattern = DATE_PATTERN_SECOND;
        }
        else if (formatType == FORMAT_TYPE_MINUTE)
        {
            pattern = DATE_PATTERN_MINIUTE;
        }
        else if (formatType == FORMAT_TYPE_MONTH)
        {
            pattern = DATE_PATTERN_MONTH;
        }
        else if (formatType == FORMAT_TYPE_YEAR)
        {
            pattern = DATE_PATTERN_YEAR;
        }

        return pattern;
    }

    /**
     * Rounds to the nearest second, then zeroes every field below unit and floors unit down to a
     * multiple of unitmultiple. unitmultiple must be non-zero, since it is an int divisor. For
     * example, YEAR with multiple 5 takes 2013 to 2010, and HOUR with multiple 6 takes 14:00 to
     * 12:00.
     */
    public void floorToUnitMultiple(Object dateObject, Unit unit, int unitmultiple)
    {
        Calendar c = (Calendar) dateObject;

        // millisecond / round to nearest second
        int msecs = c.get(Calendar.MILLISECOND);
        c.set(Calendar.MILLISECOND, 0);

        // Adding the second after zeroing the milliseconds carries into the minute and beyond,
        // e.g. 59.6 s becomes the next minute before the flooring below.
        if (msecs >= 500)
        {
            c.add(Calendar.SECOND, 1);
        }

        if (unit == Unit.CENTURY)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.DATE, 1);
            c.set(Calendar.MONTH, Calendar.JANUARY);
            c.set(Calendar.YEAR, (c.get(Calendar.YEAR) / 100 / unitmultiple) * 100 * unitmultiple);

        }
        else if (unit == Unit.YEAR)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.DATE, 1);
            c.set(Calendar.MONTH, Calendar.JANUARY);
            c.set(Calendar.YEAR, (c.get(Calendar.YEAR) / unitmultiple) * unitmultiple);
        }
        else if (unit == Unit.QUARTER)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.DATE, 1);
            // Works on 0-based months: August (7) gives 7 / 3 = 2, so the month becomes 6, July,
            // the start of the third quarter.
            c.set(Calendar.MONTH, (c.get(Calendar.MONTH) / 3 / unitmultiple) * 3 * unitmultiple);
        }
        else if (unit == Unit.MONTH)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.DATE, 1);
            // Works on 1-based month numbers: August (8) with multiple 3 gives 8 / 3 × 3 − 1 = 5,
            // June. If month + 1 is below the multiple, the result is −1, which a lenient calendar
            // rolls back to December of the previous year.
            c.set(Calendar.MONTH, ((c.get(Calendar.MONTH) + 1) / unitmultiple) * unitmultiple - 1);

        }
        else if (unit == Unit.WEEK)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            // Moves back to the Sunday of the current week, e.g. Wednesday (4) adds 1 − 4 = −3
            // days; unitmultiple is not used for weeks.
            c.add(Calendar.DATE, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        }
        else if (unit == Unit.DAY)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            // Day 7 with multiple 5 becomes 5, but days below the multiple give 0, which a lenient
            // calendar rolls back to the last day of the previous month.
            c.set(Calendar.DAY_OF_MONTH, (c.get(Calendar.DAY_OF_MONTH) / unitmultiple) * unitmultiple);

        }
        else if (unit == Unit.HOUR)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, (c.get(Calendar.HOUR_OF_DAY) / unitmultiple) * unitmultiple);
        }
        else if (unit == Unit.MINUTE)
        {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE) / unitmultiple) * unitmultiple);
        }
        else if (unit == Unit.SECOND)
        {
            c.set(Calendar.SECOND, (c.get(Calendar.SECOND) / unitmultiple) * unitmultiple);
        }
        else
        {
            throw new EngineException("Unit parameter passed is not a valid date unit :" + unit.toString(),
                    ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
                    null);
        }
    }

    /**
     * Parses data with the given pattern and locale, then copies only its year, month and day into
     * a GMT date and returns that as a day count from EPOCH. A ParseException becomes an
     * EngineException.
     */
    public static double fromDateString(String dateFormat, String data, String locale)
    {
        Date date = null;
        try
        {
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT,
                    LocaleUtil.getLocaleFromString(locale));
            ((SimpleDateFormat) dateFormatter).applyPattern(dateFormat);
            date = dateFormatter.parse(data);

        }
        catch (ParseException pE)
        {
            throw new EngineException("invalid date format or date string",
                    ErrorCode.ENGINE_FACET_INVALID_DATA,
                    null);
        }

        // The parser and this calendar both use the default zone, so the fields read here match
        // the text that was parsed before they are moved into GMT.
        Calendar calData = Calendar.getInstance();
        calData.setTime(date);

        Object dateObject = DateUtil.INSTANCE.makeDate(calData.get(Calendar.YEAR),
                calData.get(Calendar.MONTH) + 1,
                calData.get(Calendar.DATE));
        return DateUtil.INSTANCE.fromDateObject(dateObject, Unit.DATE);
    }

    /**
     * Gets the year from the date object
     */
    public int getYear(Object date)
    {
        Calendar c = (Calendar) date;
        return c.get(Calendar.YEAR);
    }

    /**
     * Gets the month from the date object
     */
    public int getMonth(Object date)
    {
        Calendar c = (Calendar) date;
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * Gets the day of the month from the date object
     */

    public int getDayOfMonth(Object date)
    {
        Calendar c = (Calendar) date;
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Gets the day of the week from the date object
     */
    public int getDayOfWeek(Object date)
    {
        Calendar c = (Calendar) date;
        // Calendar counts Sunday as 1, so this returns 0 for Sunday through 6 for Saturday.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static final String DEFAULT_TIMEZONE = "GMT";

    /**
     * A cache kept apart from the per-type maps; getFormattedDate guards it with the object's own
     * lock instead.
     */
    private final Map<String, DateFormat> formats = new ConcurrentHashMap<String, DateFormat>(16, 0.75f, 1);

    /**
     * Returns the date represented by {@code date} formatted as a String. The
     * output locale is specified by the {@code locale} argument instead of the
     * default locale. The output date patter is specified by {@code pattern}
     * instead of the default pattern.
     */
    public String getFormattedDate(Object date, String pattern, String locale)
    {
        DateFormat df;
        String key = locale + '_' + pattern;
        // Locking this serialises every getFormattedDate call, covering both the cache
        // check-and-put and the format. No zone is set here, so a format keeps the zone it was
        // created with.
        synchronized (this)
        {
            df = formats.get(key);
            if (df == null)
            {
                df = DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtil.getLocaleFromString(locale));
                ((SimpleDateFormat) (Object) df).applyPattern(pattern);
                formats.put(key, df);
            }

            return df.format(((Calendar) date).getTime());
        }
    }
}
