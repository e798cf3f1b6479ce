package com.ibm.vis.engine.internal.grammar.units;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;

/**
 * A category of units each dealing with the same underlying quantity. For
 * example, length, duration or currency.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Measure 
{

	/**
	 * The second flag says whether zero is meaningful; it is true for quantities such as length or
	 * currency and false for time, datetime and angle.
	 */
	public static final Measure LENGTH = new Measure(MeasureType.LENGTH, false, true);
	public static final Measure MASS = new Measure(MeasureType.MASS, false, true);
	public static final Measure COUNT = new Measure(MeasureType.COUNT, false, true);
	public static final Measure TIME = new Measure(MeasureType.TIME, false, false);
	public static final Measure DATETIME = new Measure(MeasureType.DATETIME, false, false);
	public static final Measure TEMPERATURE = new Measure(MeasureType.TEMPERATURE, false, true);
	public static final Measure ANGLE = new Measure(MeasureType.ANGLE, false, false);
	public static final Measure CURRENCY = new Measure(MeasureType.CURRENCY, false, true);
	/**
	 * The category measure involves dimensions that are quantitative in value,
	 * but where there is no natural ordering, such as numbering given to every
	 * member of a sports team.
	 */
	public static final Measure CATEGORY = new Measure(MeasureType.CATEGORY, true, false);
	/**
	 * Categorical measures never match non-categorical ones in matches, except where one side's
	 * type is the same as the other's.
	 */
	public static final Measure ORDINAL = new Measure(MeasureType.ORDINAL, true, false);
	/**
	 * whenever a single quantitative variable (eg. weight) is mapped to a
	 * single dimension, the measure is generic. This is because many different
	 * kinds of units can be used to describe weight.
	 */
	public static final Measure NUMERIC = new Measure(MeasureType.NUMERIC, false, true);

	/** Point to inch */
	public static final double PT_IN = 0.0138888889;
	/** Pica to inch */
	public static final double PC_IN = 0.1666666667;
	/** Centimeter to inch */
	public static final double CM_IN = 0.3937007874;
	/** Millimeter to inch */
	public static final double MM_IN = 0.0393700787;


	/**
	 * Measures are compared by type identity, so each MeasureType should back only one Measure.
	 */
	public final MeasureType type;
	public final boolean categorical;
	public final boolean zeroMeaningful;
	/**
	 * Filled by the Unit constructor as each Unit is created, so it lists every unit of this
	 * measure, custom units included, in creation order.
	 */
	public final ArrayList<Unit> units;

	private Measure(MeasureType type, boolean categorical, boolean zerMeaningful) 
	{
		this.type = type;
		this.categorical = categorical;
		this.zeroMeaningful = zerMeaningful;
		this.units = new ArrayList<Unit>();
	}

	@Override
	public String toString() 
	{
		return type.toString();
	}

	public boolean isGeneric() 
	{
		// True for the numeric and category types, which stand in for any unit of a compatible
		// kind.
		return type == NUMERIC.type || type == CATEGORY.type;
	}

	/**
	 * Symmetric: numeric matches any non-categorical measure and category matches any categorical
	 * one, so ORDINAL matches CATEGORY but not NUMERIC.
	 */
	public boolean matches(Measure other) 
	{
		if (this.type == other.type) return true;
		if (type == NUMERIC.type && !other.categorical) return true;
		if (other.type == NUMERIC.type && !categorical) return true;
		if (type == CATEGORY.type && other.categorical) return true;
		if (other.type == CATEGORY.type && categorical) return true;
		return false;
	}


}
