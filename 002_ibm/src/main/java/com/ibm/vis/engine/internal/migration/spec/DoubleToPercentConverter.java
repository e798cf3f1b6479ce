/*
 * Turns numeric values into percent strings during migration. The constructor reads an optional
 * multiplier from an options object, and convert scales each numeric input by it, passes the
 * product through MathUtil.r3, and appends a percent sign. Non-numeric inputs are returned
 * unchanged.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.vis.engine.internal.migration.Converter;
import com.ibm.vis.engine.internal.migration.EvaluationContext;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class DoubleToPercentConverter implements Converter
{
	public static final String MULTIPLIER  = "multiplier"; //$NON-NLS-1$
	
	/**
	 * Stays 100 unless the options supply a numeric multiplier entry; a non-numeric entry is
	 * ignored.
	 */
	private double multiplier = 100; //default value for the multiplier for the conversion of double to percent
	
	public DoubleToPercentConverter(Object options)
	{
		if(BasicFactory.isObject(options))
		{
			Object multiplierProperty = BasicFactory.getItem(options, MULTIPLIER);
			if(BasicFactory.isNumber(multiplierProperty))
				multiplier = ((Number)multiplierProperty).doubleValue();
		}
	}
	
	public Object convert(EvaluationContext context, Object value)
	{
		if(BasicFactory.isNumber(value))
		{
			double doubleVal = MathUtil.r3(((Number)value).doubleValue() * this.multiplier).doubleValue();
			// Whole results print without a fractional part, so 0.25 times 100 gives 25.0, shown
			// as "25%", while 12.5 keeps its decimals as "12.5%".
			String stringVal = ((doubleVal%1 == 0) ? String.valueOf((int)doubleVal) : String.valueOf(doubleVal)) + "%";
			return stringVal;
		}
		else
		{
			return value;
		}
	}
}
