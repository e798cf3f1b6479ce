package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.spec.FormatSpec;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A concrete implementation of Formatter that uses java.text.DecimalFormat for
 * formatting numbers.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class RAVEFormatter implements NumberFormatter, StringFormatter, DateFormatter {

	/** The prefix, suffix: every number is prepended and appended with these */
	private final String prefix, suffix;
	/** The custom format */
	private final NumberFormat custom;

	/**
	 * These caches are static, shared by all instances, and keyed only by precision; HashMap and
	 * DecimalFormat are not synchronized.
	 */
	private static Map<Long, NumberFormat> decimal = new HashMap<Long, NumberFormat>();
	private static Map<Long, NumberFormat> scientific = new HashMap<Long, NumberFormat>();

	/**
	 * Obtains a formatter from a format spec.
	 * 
	 * @param formatSpec
	 *            a formatSpec object
	 * @return A Formatter; with a null spec it uses default formatting and an empty prefix and
	 *         suffix.
	 */
	public static RAVEFormatter makeFromSpec(final FormatSpec formatSpec)
	{
		String prefix = "", suffix = "", numericPattern = null;

		if (formatSpec != null)
		{
			// A spec prefix or suffix may be null; formatString then skips it.
			numericPattern = formatSpec.numericPattern == null ? null : formatSpec.numericPattern;
			prefix = formatSpec.prefix;
			suffix = formatSpec.suffix;
		}
		return new RAVEFormatter(numericPattern, prefix, suffix, false);
	}

	/**
	 * Provides a way for a raveFormatter to be saved into the spec sheet.
	 * 
	 * @param raveFormatter
	 *            of which we want to obtain a format spec
	 * @return <code>null</code> if <code>raveFormatter</code> is <code>null</code>, otherwise, a
	 *         <code>FormatSpec</code> corresponding to <code>raveFormatter</code>'s prefix, suffix,
	 *         and pattern.
	 */
	public static FormatSpec makeFormatSpecFromRAVEFormatter(final RAVEFormatter raveFormatter)
	{
		FormatSpec formatSpec = null;

		if (raveFormatter != null)
		{
			formatSpec = new FormatSpec();
			// Assumes the custom format is a DecimalFormat, which the constructor always creates.
			formatSpec.numericPattern = raveFormatter.custom == null ? null
					: ((DecimalFormat) raveFormatter.custom).toPattern();
			formatSpec.prefix = raveFormatter.prefix;
			formatSpec.suffix = raveFormatter.suffix;
		}

		return formatSpec;
	}

	/**
	 * Obtains a formatter with a certain pattern and non-null prefix and suffix
	 * 
	 * @param pattern
	 *            of the formatter. A value of null for pattern will result in default formatting
	 * @param prefix
	 *            prepended to every formatted value. A value of null for prefix will result in no
	 *            prefix
	 * @param suffix
	 *            appended to every formatted value A value of null for suffix will result in no
	 *            suffix
	 * @param useUSLocale
	 *            specifies whether we should use US Locale for formatting
	 * @return a NumberFormatter object
	 */
	public static RAVEFormatter make(final String pattern, final String prefix,
			final String suffix, final boolean useUSLocale)
	{
		return new RAVEFormatter(pattern, prefix, suffix, useUSLocale);
	}

	/**
	 * Obtains a formatter with a certain pattern and non-null prefix and suffix
	 * 
	 * @param pattern
	 *            of the formatter. A value of null for pattern will result in default formatting
	 * @param prefix
	 *            prepended to every formatted value. A value of null for prefix will result in no
	 *            prefix
	 * @param suffix
	 *            appended to every formatted value A value of null for suffix will result in no
	 *            suffix
	 * @param useUSLocale
	 *            specifies whether we should use US Locale for formatting
	 */
	protected RAVEFormatter(final String pattern, final String prefix, final String suffix,
			final boolean useUSLocale)
	{
		if (pattern == null)
		{
			custom = null;
		}
		else
		{
			if (useUSLocale)
			{
				// The Locale is built with language "en" and country "US".
				final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(new Locale(
						"en", "US"));
				custom = new DecimalFormat(pattern, symbols);
			}
			else
			{
				custom = new DecimalFormat(pattern);
			}

		}
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/**
	 * Formats a date object.
	 * 
	 * @param value
	 *            An object that can be converted by FormatUtil to the amount of milliseconds since
	 *            January 1, 1970, 00:00:00
	 * @param width
	 *            defines the maximum length of the text
	 * @param align
	 *            defines the text alignment within the string
	 * @param units
	 *            defines the abbreviation to add
	 * @param boldString
	 *            define the bold string
	 * @return formatted value
	 */
	public String formatDate(final Object value, final int width, final String align,
			final String units, final String boldString)
	{
		if (value == null)
		{
			return null;
		}
		final Unit unitObj = Unit.get(units, null);
		final String v = DateUtil.INSTANCE.formatDate(value, unitObj);
		return formatString(v, width, align, boldString);
	}

	/**
	 * Format a value using this formatter.
	 * 
	 * @param value
	 *            A number
	 * @param width
	 *            defines the maximum length of the text
	 * @param align
	 *            defines the text alignment within the string
	 * @param min
	 *            defines the minimum value for the range
	 * @param max
	 *            defines the maximum value for the range
	 * @param units
	 *            defines the abbreviation to add
	 * @param boldString
	 *            define the bold string
	 * @return formatted value
	 */
	public String formatNumber(final Number value, final int width, final String align,
			final double min, final double max, final String units, final String boldString)
	{
		if (value == null)
		{
			return null;
		}
		String v;
		if (custom == null)
		{
			v = defaultFormat(value.doubleValue(), min, max);
		}
		else
		{
			v = custom.format(value);
		}
		final Unit unitObj = Unit.get(units, null);
		// Unit.get must return an object even for a null units string, because the result is used
		// without a null check.
		if (unitObj.isPrefixAbbrev())
		{
			v = unitObj.abbreviation + v;
		}
		else
		{
			v = v + unitObj.abbreviation;
		}
		// The width, align and boldString arguments are passed on but not used by formatString;
		// only the prefix and suffix are applied.
		return formatString(v, width, align, boldString);
	}

	/**
	 * Format a value using this formatter.
	 * 
	 * @param value
	 *            defines the string value
	 * @param width
	 *            defines the maximum length of the text
	 * @param align
	 *            defines the text alignment within the string
	 * @param boldString
	 *            define the bold string
	 * @return formatted value
	 */
	public String formatString(final String value, final int width, final String align,
			final String boldString)
	{
		if (value == null)
		{
			return null;
		}
		String result = value;
		if (prefix != null)
		{
			result = prefix + result;
		}
		if (suffix != null)
		{
			result = result + suffix;
		}

		return result;
	}

	protected String defaultFormat(final double value, final double min, final double max)
	{
		// Determine whether to use regular or scientific notation
		final double maxVal = Math.max(Math.abs(max), Math.abs(min));
		// Scientific notation is used when the larger magnitude of the range ends is above 100000
		// or below 0.0001; a range of all zeros stays decimal. For example, min=-3, max=250000
		// gives maxVal=250000, so scientific.
		final boolean scientific = (maxVal != 0)
				&& (maxVal < 0.0001 || maxVal > 100000);
		return getDefaultFormatter(new Range(min, max), scientific).format(value);
	}

	/**
	 * get the default format for a number axis.
	 * 
	 * @param range
	 *            defines the axis range
	 * @param useScientific
	 *            whether to use scientific notation.
	 * @return decimal formatter
	 */
	private NumberFormat getDefaultFormatter(final Range range, final boolean useScientific)
	{
		DecimalFormat formatter3 = null;
		String longString = null;
		final long precision = range.getFormattingPrecision();

		// See if we already created a formatter for this range
		NumberFormat formatter1 = (useScientific ? scientific.get(Long.valueOf(precision))
				: decimal.get(Long.valueOf(precision)));

		if (formatter1 == null)
		{
			if (useScientific)
			{
				longString = "0.####"; //$NON-NLS-1$
			}
			else
			{
				longString = "#.###"; //$NON-NLS-1$
			}

			// Three fraction digits form the base, and each precision step above 3 adds one more
			// optional digit. For example, precision 5 gives "#.#####", or "0.######E0" in
			// scientific mode.
			for (int i = 3; i < precision; i++)
			{
				longString += "#"; //$NON-NLS-1$
			}

			if (useScientific)
			{
				longString += "E0"; //$NON-NLS-1$
			}

			formatter3 = new DecimalFormat(longString);

			// Add the formatter to our cache so we can use it again if necessary
			if (useScientific)
			{
				scientific.put(Long.valueOf(precision), formatter3);
			}
			else
			{
				decimal.put(Long.valueOf(precision), formatter3);
			}
		}
		else
		{
			formatter3 = (DecimalFormat) formatter1;
		}

		return formatter3;
	}

}
