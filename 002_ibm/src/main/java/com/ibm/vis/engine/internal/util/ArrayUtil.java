package com.ibm.vis.engine.internal.util;

public class ArrayUtil
{
    /**
     * @param val
     * @return java array representation of a double- [ # , # , # ]
     */
	public static String arrayToString(double[] val)
	{
		if (val == null) return null;
		StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
		for(int i= 0; i< val.length;
				i++)
		{
			// Elements are joined with commas and no spaces, so {1.0, 2.5} becomes "[1.0,2.5]" and
			// an empty array gives "[]".
			sb.append( val[i] );
			
			if(i< val.length-1)
				sb.append(',');
		}
		sb.append (']');
		return sb.toString();
	}



}
