/*
 * Row abstraction for the sparse matrix: the mutable form accepts set but rejects dot, and the
 * constant forms answer get and dot but reject set.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract class Vector {

    abstract void set(int i, double value);

    abstract double get(int i);

    abstract double dot(double[] vector);

}
