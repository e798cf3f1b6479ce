package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * 
 * Interface for geometric shapes.
 *
 */

@Copyright(value={"\r\n\r\n" +
        "Licensed Materials - Property of Sample Vendor\r\n" +
        "\r\n" +
        "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" +
        "(C) Copyright Sample Vendor Ltd. 2011, 2012\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" +
        "\r\n"})
public interface GeomShape {
	
	/**
	 * Gets the type of the shape.
	 * 
	 * @return String
	 * 	the type name of the shape.
	 */
	String getType();

}
