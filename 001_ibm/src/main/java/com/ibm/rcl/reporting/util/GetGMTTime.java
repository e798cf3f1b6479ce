package com.ibm.rcl.reporting.util;

import java.util.Date;
import java.util.TimeZone;

public class GetGMTTime {
	/**
	 * Subtracts the raw offset, then the DST savings if the result is in daylight time. In a UTC+1
	 * zone with one hour of DST, 14:00 in summer becomes 12:00.
	 */
	public static Date convertToGMT(Date myDate)
	{
		TimeZone tz = TimeZone.getDefault();
		Date ret = new Date(myDate.getTime() - tz.getRawOffset());
		// If we are now in DST, back off by the delta.  Note that we are checking the GMT date, this is the KEY.
		if ( tz.inDaylightTime(ret))
		{
			Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());

			// check to make sure we have not crossed back into standard time
			// this happens when we are on the cusp of DST
			if ( tz.inDaylightTime(dstDate))
		   {
		       ret = dstDate;
		   }
		}
		return ret;
	}
}
