package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * StyleInfo captures the style of a drawing.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface StyleInfo {
    /**
     * Returns the fill property of the object.
     */
    public abstract FillProperty getFillProperty();

    /**
     * Returns the color of the outline of the object.
     */
    public abstract ColorProperty getOutlineProperty();

    /**
     * Returns the stroke property of the object.
     */
    public abstract ShapeProperty getStrokeProperty();
    
    /**
     * Returns the image property of the object.
     */
    public abstract ShapeProperty getImageProperty();
    
    /**
     * Returns the effect property of the object.
     */
    public abstract ShapeProperty getEffectProperty();
}
