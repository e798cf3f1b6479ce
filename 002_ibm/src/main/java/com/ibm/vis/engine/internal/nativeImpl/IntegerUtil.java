package com.ibm.vis.engine.internal.nativeImpl;

// Parses an integer, returning null when the string is not a valid number.
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2011,2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class IntegerUtil {

	/**
	 * @param s
	 *            defines the string
	 * @param radix
	 *            defines the radix
	 * @return number
	 */
	public static Integer parseInt(final String s, final int radix)
	{
		try
		{
			// Returns a boxed Integer on success; null input, empty text, bad digits or values
			// outside the int range all return null.
			return Integer.parseInt(s, radix);
		}
		catch (final NumberFormatException ex)
		{
			// ignore, return null
			return null;
		}
	}

}
