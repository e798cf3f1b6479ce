/*
 * Defines a fixed set of measure kinds as singleton instances, each holding only a lowercase name
 * that toString returns. Because equals is not overridden, other code compares these kinds by
 * reference, as Measure.matches does with ==.
 */
package com.ibm.vis.engine.internal.grammar.units;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class MeasureType 
{
	private String name;

	/**
	 * Private, so the constants declared below are the only instances.
	 */
	private MeasureType(String name) 
	{
		this.name = name;
	}

	@Override
	public String toString() 
	{
		return name;
	}

	public static final MeasureType LENGTH = new MeasureType("length");
	public static final MeasureType MASS = new MeasureType("mass");
	public static final MeasureType COUNT = new MeasureType("count");
	public static final MeasureType TIME = new MeasureType("time");
	public static final MeasureType DATETIME = new MeasureType("datetime");
	public static final MeasureType TEMPERATURE = new MeasureType("temperature");
	public static final MeasureType ANGLE = new MeasureType("angle");
	public static final MeasureType CURRENCY = new MeasureType("currency");
	/**
	 * CATEGORY and NUMERIC are the generic kinds that Measure.isGeneric checks and that
	 * Measure.matches lets match other measures.
	 */
	public static final MeasureType CATEGORY = new MeasureType("category");
	public static final MeasureType ORDINAL = new MeasureType("ordinal");
	public static final MeasureType NUMERIC = new MeasureType("numeric");


}
