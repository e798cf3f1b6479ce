package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface ShapeInfo {

	/**
     * Gets nodeBounds.
     * @return Value of property nodeBounds.
     */
    public Rect getNodeBounds();

    /**
     * Get the scene node id.
     * @return the node id, or null if there is none.
     */
    public String getID();

    /**
     * Get the tooltip for this node.
     * @return the tooltip text.
     */
    public String getTooltip();
	
	/**
	 * Gets geom.
	 * @return Value of property geom.
	 */
	public Geom getGeom();
	
	/**
	 * Gets style info.
	 *  
	 * @return Value of property styleInfo.
	 */
	public StyleInfo getStyleInfo();
	
	public ElementInfo getElementInfo();
	
	public FieldInfo getFieldInfo();
	
    /**
     * @return The text belonging to this shape or null if there is none.
     */
	public TextInfo getTextInfo();	
	
    /**
     * Gets nodeType.
     * @return Value of property type.
     */
	public int type();
		
	public void setGeom(Geom geom, Integer type);
	
	public String getKey();
	public void setKey(String key);
}
