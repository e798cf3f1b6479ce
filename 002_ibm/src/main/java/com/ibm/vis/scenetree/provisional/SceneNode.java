package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface SceneNode {
    
    public String getId();
    
    public SceneNodeType getType();
    public SceneNodeClassId getClassId();

    
    public Rect getClipBounds();
    
    
    /**
     * Callers must handle null here.
     */
    public TransformInfo getTransform(); // possibly null.  If null, it is as though transformInfo was not available.
    
    public boolean isVisible();// If false, the node and all of it's children are not rendered (or at least should not produce output).
    /**
     * May be null; SimpleRendererInfo then disables all render calculations.
     */
    public ShapeInfo getShape();
    
    /**
     * Looks up a custom property.
     * 
     * @param key The key to look up.  Must not be null.
     * @return the property value
     */
    public String getMeta(String key);
    
    
    public String getField();
    public Object getValue();
    
    public List<SceneNode> getChildren();
    
    public int getZOrder();
    
    public Object getUserData();
    
    /**
    * Apply a translation to this SceneNode and all its children.
    * 
    * @param dx translation x delta
    * @param dy translation y delta
    */
    public void translate(double dx, double dy);
    /**
     * Same as translate but applies the translation without introducing sub-pixel offsets.
     * @param dx translation x delta
     * @param dy translation y delta
     */
    public void intTranslate(double dx, double dy);
	/** 
	 * Let the node handle a non-null clip box by clipping itself.
	 */
	@Deprecated
    public void clipTo(Rect rect);
    
    public Rect getPhysicalBounds();
    public StyleInfo getRenderStyleInfo();
}
