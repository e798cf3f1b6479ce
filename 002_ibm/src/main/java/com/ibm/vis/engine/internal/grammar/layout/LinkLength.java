package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Class for sorting links based on link length.
 * Holds a link row together with the length of that link.
 */


@Copyright( 
	    "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\n" +
	    "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
	    "(C) Copyright IBM Corp. 2012,2013\r\n\r\n" +
	    "US Government Users Restricted Rights - Use, duplication or\r\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n"
)
public class LinkLength  {

	/**
	 * This is a row index rather than a coordinate; getValue returns it.
	 */
	private final int linkRow;
	private final double linkLength;

	/**
	 * Constructor
	 * 
	 * @param linkRow
	 * @param linkLength
	 */
	
	public LinkLength(int linkRow, double linkLength) {
		// Length is stored as given; NaN lengths make LinkLengthComparator treat the links as
		// equal.
		super();
		this.linkLength = linkLength;
		this.linkRow = linkRow;
	}

	/**
	 * @return the link row
	 */
	public int getValue() {
		return this.linkRow;
	}

	/**
	 * @return the double value of the link for comparator purposes
	 */
	public double getLinkLength() {
		return linkLength;
	}

}
