package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\r\n\r\n")

public class Alignment {

	public final static String ALIGN_START = "start";
	public final static String ALIGN_END =   "end";
	public final static String ALIGN_MIDDLE = "middle";
	
	//Middle of first line align for vertical text alignment
	public final static String VALIGN_MIDDLE_1ST_LINE = "middleOfFirstLine"; 
	
	
	public static boolean isValidAlign (String align)
	{
		// The check is case sensitive and returns false for null.
		return (ALIGN_START.equals(align) || ALIGN_END.equals(align) || ALIGN_MIDDLE.equals(align));
	}

	public static boolean isValidVAlign (String align)
	{
		// Vertical alignment also accepts the middle of the first line.
		return (ALIGN_START.equals(align) || ALIGN_END.equals(align) || ALIGN_MIDDLE.equals(align)
				|| VALIGN_MIDDLE_1ST_LINE.equals(align));
	}
	
	/** Offset of the alignment along its axis: -1 for start, 1 for end, 0 for middle or none. */
	public static double getOffset (String align)
	{
		if (ALIGN_START.equals(align))
			return -1;
		else if (ALIGN_END.equals(align))
			return 1;
		return 0;
	}

	// returns the reverse alignment - with non-orthogonal alignments will return "middle"
	public static String getReverseAlignment (String align)
	{

		// Throws if align is null; any unrecognised value maps to middle.
		if (align.equals(ALIGN_END))
			return ALIGN_START;
		else if (align.equals(ALIGN_START))
			return ALIGN_END;
		else
			return ALIGN_MIDDLE;
		
	}
	
}
