/*
 * Integer type codes smoothpoly and smootharea, numbered from 1000.
 */
package com.ibm.vis.engine.internal.struct;

public interface PathMakerType
{
    public static final int smoothpoly = 1000;
    public static final int smootharea = 1001;
}
