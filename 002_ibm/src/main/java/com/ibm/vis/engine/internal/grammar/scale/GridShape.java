package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

/**
 * Grid shape along with its metadata. ScaleSpan metadata is used to create grid bands.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GridShape {

    /**
     * Tick index, axis draw index and scene id follow those used when the line was made, and can
     * refer to a dummy tick appended for band closing.
     */
    final public int tickIndex;
    final public int axisDrawIndex;

    /**
     * Undecorated grid line shape.
     */
    final public Shape shape;

    /**
     * Span is needed for Grid Band Creation
     */
    final public ScaleSpan scaleSpan;
	final public String sceneId;

    public GridShape(int tickIndex,int axisDrawIndex,Shape shape,ScaleSpan scaleSpan,String sceneId){
    	this.tickIndex = tickIndex;
    	this.axisDrawIndex = axisDrawIndex;
    	this.shape = shape;
    	this.scaleSpan = scaleSpan;
    	this.sceneId = sceneId;
    }
}
