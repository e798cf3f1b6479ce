package com.ibm.vis.engine.internal.grammar.units;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;

/**
 * A unit of measure defining its scaling and localization.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class Unit 
{

	/**
	 * Keyed by unit name as given at construction; get looks names up in lower case, so a name
	 * with capitals is never found there.
	 */
	private static final HashMap<String, Unit> all = new HashMap<String, Unit>(30);

	/**
	 * Candidate step multipliers for tick divisions, chosen to suit each unit's counting base,
	 * such as 12 for feet and hours or 60 for minutes.
	 */
	private static final double[] METRIC = { 2, 2.5, 5, 10 };
	private static final double[] INTEGRAL = { 2, 5, 10 };
	private static final double[] BASE12 = { .5, 2, 3, 6, 12, 24 };
	/** for minutes */
	private static final double[] BASE60 = { .5, 2, 3, 6, 12, 15, 30 };
	private static final double[] BASE8 = { .5, 2, 4, 8, 16 };

	/** The meter */
	public static final Unit METER = new Unit("meter", "m", false, Measure.LENGTH, "metric", 1, METRIC, 4, false);
	/** The centimeter */
	public static final Unit CENTIMETER = new Unit("centimeter", "cm", false, Measure.LENGTH, "metric", .01, METRIC, 4,false);
	/** The kilometer */
	public static final Unit KILOMETER = new Unit("kilometer", "km", false, Measure.LENGTH, "metric", 1000, METRIC, 4,
			false);
	/** The foot */
	public static final Unit FOOT = new Unit("foot", "ft", false, Measure.LENGTH, "imperial", 0.3048, BASE12, 4, false);
	/** The inch */
	public static final Unit INCH = new Unit("inch", "in", false, Measure.LENGTH, "imperial", 0.025400000000000002, BASE12, 4, false);
	/** The mile */
	public static final Unit MILE = new Unit("mile", "mi", false, Measure.LENGTH, "imperial", 1609.344, BASE12, 4, false); 

	/** The gram */
	public static final Unit GRAM = new Unit("gram", "g", false, Measure.MASS, "metric", 1, METRIC, 4, false);
	/** The kilogram */
	public static final Unit KILOGRAM = new Unit("kilogram", "kg", false, Measure.MASS, "metric", 1000, METRIC, 4, false);
	public static final Unit OUNCE = new Unit("ounce", "oz", false, Measure.MASS, "imperial", 28.3495, BASE8, 4, false); 
	/** The pound */
	public static final Unit POUND = new Unit("pound", "lb", false, Measure.MASS, "imperial", 453.5924, BASE8, 4, false); 
	/**
	 * Expressed in grams like the other mass units.
	 */
	public static final Unit TON = new Unit("ton", "t", false, Measure.MASS, "imperial", 1.0160469088E06, METRIC, 4, false); 
	
	/**
	 * Count units use INTEGRAL so steps are whole multiples.
	 */
	public static final Unit COUNT = new Unit("count", "", false, Measure.COUNT, "metric", 1, INTEGRAL, 4, false);
	public static final Unit KILO = new Unit("thousands", "k", false, Measure.COUNT, "metric", 1000, INTEGRAL, 4, false);
	public static final Unit MEGA = new Unit("millions", "m", false, Measure.COUNT, "metric", 1000000, INTEGRAL, 4, false);
	public static final Unit BYTE = new Unit("byte", "b", false, Measure.COUNT, "storage", 1, INTEGRAL, 4, false);
	public static final Unit KILOBYTE = new Unit("kilobyte", "k", false, Measure.COUNT, "storage", 1024, INTEGRAL, 4,
			false);
	public static final Unit MEGABYTE = new Unit("megabyte", "M", false, Measure.COUNT, "storage", 1024 * 1024,
			INTEGRAL, 4, false);
	public static final Unit GIGABYTE = new Unit("gigabyte", "G", false, Measure.COUNT, "storage", 1024 * 1024 * 1024,
			INTEGRAL, 4, false);
	/**
	 * The cast to long comes before the multiplication so 1024 to the fourth power does not
	 * overflow int.
	 */
	public static final Unit TERABYTE = new Unit("terabyte", "T", false, Measure.COUNT, "storage",
			(long) 1024 * 1024 * 1024 * 1024, INTEGRAL, 4, false);

	/** date values count days */
	public static final Unit DATE = new Unit("date", "", false, Measure.DATETIME, "metric", 60 * 60 * 24, null, -1,
			false); 
	/** timestamp values count seconds */
	public static final Unit TIMESTAMP = new Unit("timestamp", "", false, Measure.DATETIME, "metric", 1, null, -1, false); 
	/** time values count seconds of a day */
	public static final Unit TIME = new Unit("time", "", false, Measure.DATETIME, "metric", 1, null, -1, false);

	/** The second */
	public static final Unit SECOND = new Unit("second", "s", false, Measure.TIME, "metric", 1, BASE60, 4, false);
	/** The minute */
	public static final Unit MINUTE = new Unit("minute", "m", false, Measure.TIME, "metric", 60, BASE60, 4, false);
	/** The hour */
	public static final Unit HOUR = new Unit("hour", "h", false, Measure.TIME, "metric", 60 * 60, BASE12, 4, false);
	/** The day */
	public static final Unit DAY = new Unit("day", "d", false, Measure.TIME, "metric", 60 * 60 * 24, new double[] { 2,
			7, 14 }, 4, false);
	/**
	 * Weeks use 7 minor divisions, one per day.
	 */
	public static final Unit WEEK = new Unit("week", "wk", false, Measure.TIME, "metric", 60 * 60 * 24 * 7, INTEGRAL,
			7, false);
	/**
	 * Month is an average: 2.6298E06 seconds is 3.15576E07 divided by 12.
	 */
	public static final Unit MONTH = new Unit("month", "mth", false, Measure.TIME, "metric", 2.6298E06, BASE12, 4, false);
	/**
	 * A quarter is 3 averaged months, so 3 minor divisions.
	 */
	public static final Unit QUARTER = new Unit("quarter", "q", false, Measure.TIME, "metric", 7.8894E06, BASE8, 3, false);
	public static final Unit YEAR = new Unit("year", "yr", false, Measure.TIME, "metric", 3.15576E07, INTEGRAL, 5, false);
	public static final Unit CENTURY = new Unit("century", "C.", true, Measure.TIME, "metric", 3.15576E09, INTEGRAL, 4,
			false);

	/** The Kelvin temperature scale */
	public static final Unit KELVIN = new Unit("kelvin", "K", false, Measure.TEMPERATURE, "kelvin", 1, METRIC, 4, false);
	/** The Celsius temperature scale */
	public static final Unit CELSIUS = new Unit("celcius", "C", false, Measure.TEMPERATURE, "celsisu", 0, METRIC, 4,
			false); 
	/** The Fahrenheit temperature scale */
	public static final Unit FAHRENHEIT = new Unit("fahrenheit", "F", false, Measure.TEMPERATURE, "fahrenheit", 0,
			INTEGRAL, 4, false); 

	/** The radian */
	public static final Unit RADIAN = new Unit("radian", "r", false, Measure.ANGLE, "metric", 1, METRIC, 4, false);
	/** The degree */
	public static final Unit DEGREE = new Unit("degree", "deg", false, Measure.ANGLE, "imperial", Math.PI / 180, BASE60,
			4, false); 

	/** US Dollars */
	public static final Unit DOLLARS = new Unit("dollar", "$", true, Measure.CURRENCY, "dollar", 1, METRIC, 4, false);
	/** The euro */
	public static final Unit EURO = new Unit("euro", "\u20ac", true, Measure.CURRENCY, "euro", 1, METRIC, 4, false);

	/** categorical unit of measure */
	public static final Unit CATEGORICAL = new Unit("categorical", "", false, Measure.CATEGORY, "none", 1, INTEGRAL, 0,
			false);
	/** ordinal unit of measure */
	public static final Unit ORDINAL = new Unit("ordinal", "", false, Measure.ORDINAL, "none", 1, INTEGRAL, 0, false);
	/** Quantitative but unitless, such as age */
	public static final Unit RATIO = new Unit("numeric", "", false, Measure.NUMERIC, "none", 1, METRIC, 4, false);

	/**
	 * Shares the name "ordinal" with ORDINAL, so it replaces ORDINAL in the name map and
	 * get("ordinal") returns FLAG.
	 */
	public static final Unit FLAG = new Unit("ordinal", "", false, Measure.ORDINAL, "none", 1, INTEGRAL,0, false);

	public final String name;
	public final String abbreviation;
	public final Measure measure;
	public final String system;

	/** factor converting a value of this unit into the base unit of its measure (e.g. kilogram -> gram) */
	public final double baseConversionFactor;
	/**
	 * special divisions as multipliers of the magnitude
	 */
	public final double[] multipliers;
	/**
	 * Number of minor divisions between major ticks; -1 for the date units, which have no
	 * multipliers.
	 */
	public final int minorDivisions;


	/**
	 * Match a custom unit or alias, using the default values if there is no match
	 * 
	 * @param unit
	 * @param defaults
	 * @return the matching unit, or a new custom unit
	 */
	public static synchronized Unit get(String unit, Unit defaults)
	{
		// A null name falls back to the defaults unit itself.
		if (unit == null) return defaults;

		Unit u = all.get(unit.toLowerCase());
		if (u != null) return u;

		// A custom unit takes the measure, multipliers and divisions of defaults and keeps the
		// original text as its system; creating it also registers it, so a later get with the same
		// name returns it.
		return new Unit(unit.toLowerCase(), "", false, defaults.measure, unit, 1, defaults.multipliers,defaults.minorDivisions, true);
	}


	/**
	 * When true the abbreviation is written before the number, as for currency symbols.
	 */
	private final boolean prefixAbbrev;
	private final boolean customUnit;

	/**
	 * Indicates if this is a custom unit or was found in the "built-in" unit list
	 * @return <code>true</code> if the unit is custom
	 */
	public final boolean isCustomUnit()
	{
		return this.customUnit;
	}
	

	/**
	 * @return true for a custom unit, one named in the spec but not built in
	 */
	public static boolean isWildCard(Unit u)
	{
		return u != null && u.isCustomUnit();
	}

	/**
	 * How far the given unit agrees with this one: the same unit, the same measure and system, the
	 * same (or a matching) measure, or not at all.
	 */
	public UnitMatchingCodes getMatchingLevel(Unit other)
	{
		if (other == this) return UnitMatchingCodes.UNIT_MATCH;
		if (other == null || !measure.matches(other.measure)) return UnitMatchingCodes.NO_MATCH;
		if (system.equals(other.system)) return UnitMatchingCodes.SYSTEM_MATCH;
		return UnitMatchingCodes.MEASURE_MATCH;
	}

	/**
	 * DATE and TIMESTAMP count as time here even though their measure is DATETIME.
	 */
	public static boolean isTime(Unit u)
	{
		return u==SECOND || u==MINUTE || u==HOUR || u==DAY || u==WEEK || u==MONTH || u==QUARTER || u==YEAR || u==CENTURY || u==DATE || u==TIMESTAMP;
	}


	/**
	 * Every constructed unit, custom ones included, is added to the name map and to its measure's
	 * unit list; a later unit with the same name replaces the earlier one in the map.
	 */
	private Unit(String name, String abbrev, boolean prefixAbbrev, Measure measure, String system,
			double baseConversionFactor, double[] multipliers, int minorDivisions, boolean customUnit)
	{
		this.name = name;
		this.abbreviation = abbrev;
		this.prefixAbbrev = prefixAbbrev;
		this.measure = measure;
		this.system = system;
		this.baseConversionFactor = baseConversionFactor;
		this.multipliers = multipliers;
		this.minorDivisions = minorDivisions;
		this.customUnit = customUnit;

		// the unit registers itself
		Unit.all.put(name, this);
		// the measure registers it as well
		measure.units.add(this);
	}

	@Override
	public String toString() 
	{
		return name;
	}


	/**
	 * Output is the number formatted for the range with the abbreviation before or after it, e.g.
	 * "$12" or "12kg".
	 */
	public String format(double value, Range range) 
	{
		if (prefixAbbrev) 
		{
			return abbreviation + BasicFactory.format(value, range);
		}
		else 
		{
			return BasicFactory.format(value, range) + abbreviation;
		}
	}

	public boolean isPrefixAbbrev() 
	{
		return prefixAbbrev;
	}

}
