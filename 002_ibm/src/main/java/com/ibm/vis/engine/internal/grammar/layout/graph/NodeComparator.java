/*
 * Orders nodes by ascending X position and breaks ties by descending data row.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright(	"\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
			"(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\n" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n" )
public class NodeComparator implements Comparator 
{
	@Override
	public int compare(Object arg0, Object arg1) 
	{
		Node node0 = (Node)arg0;
		Node node1 = (Node)arg1;
		
		double diff = node1.getX() - node0.getX();
		if (diff < 0.0)
		{
			return 1;
		}
		else if (diff > 0.0)
		{
			return -1;
		}
		else
		{
			// Equal X: for rows 3 and 7, compare(row 3, row 7) returns 7 - 3 = 4, so row 7 sorts
			// first.
			return node1.getRow() - node0.getRow();
		}
	}
}
