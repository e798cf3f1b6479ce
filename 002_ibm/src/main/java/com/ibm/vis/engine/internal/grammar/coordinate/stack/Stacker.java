/*
 * Declares one contract: given a shape plus a zero position and zero offset, produce a shape; all
 * behaviour comes from implementing classes.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

/**
 * Stacks a shape.
 * 
 */
@Copyright(
        "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface Stacker
{
    /**
     * Marking imp final here does not bind implementations, which may declare the parameter
     * without it.
     */
    public Shape stack(final Shape imp, double zeroPos, double zeroOffset);
}
