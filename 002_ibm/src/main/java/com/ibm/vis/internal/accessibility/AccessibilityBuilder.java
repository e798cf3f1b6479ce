/*
 * Builds localized accessibility label strings for scene nodes by joining text pieces, such as
 * titles, formatted data values and axis names, with a localized comma fetched through
 * Internationalization. Axis names are picked by reading the axis index from a scene id: index 0
 * maps to the Y key and every other index maps to X. getAccessibleInfo attaches an AccessibleInfo
 * to a node the first time it is asked for one. makeChordLabel starts with the tooltip text and
 * then fills the localized "to" and "size" templates through ParseLocalizationString.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.label.Tooltip;
import com.ibm.vis.engine.internal.grammar.label.TooltipProducer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;

import java.util.List;

/**
 * Helper class for building label/description strings for a11y
 * 
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AccessibilityBuilder
{
    /**
     * Both keys are passed to Internationalization.getString, and getAxisDimensionKey returns Y
     * only for axis index 0.
     */
    public static final String Y = "y";
    public static final String X = "x";

    //replaces the placeholder "{injectID}" in inputString with valueToInject
       static public String ParseLocalizationString(String inputString, String valueToInject, int injectID)
	{
		// For injectID 2 the key is "{2}", and String.replace swaps every literal occurrence, so a
		// template such as "{1} to {2}" filled with "A" at 1 becomes "A to {2}".
		String key = "{" + injectID + "}";
		inputString = inputString.replace(key, valueToInject);
		return inputString;
	}

	public String getTitleLabel(String title)
	{
	    // A null title gives a null label, not "null, title".
	    if (title == null)
	        return null;
	    
	    // Result is the title, the localized comma, then the localized name of the TITLE node
	    // type.
	    return title + 		        
	        Internationalization.getString(A11yConstants.COMMA) +
	        Internationalization.getString(SceneNodeTypeUtil.toString(SceneNodeType.TITLE));
	}

	public String getAxisTitleLabel(String id, String axisTitle)
	{
		// The Y or X key comes from the axis index in the id and is localized below.
		String axisPrefix = getAxisDimensionKey(id);
		return axisTitle +
		        Internationalization.getString(A11yConstants.COMMA) +
	        	Internationalization.getString(axisPrefix); 
	}
	
	protected AccessibleInfo getAccessibleInfo(SceneNode node)
    {
        // The cast requires a SceneNodeImpl, and storing the new info on the node means later
        // calls return that same instance.
        AccessibleInfo a11y = ((SceneNodeImpl) node).getA11y();
        if (a11y == null)
        {
            a11y = new AccessibleInfo();
            ((SceneNodeImpl) node).setA11y(a11y);
        }
        return a11y;
    }
    
    public String makeLabel(String a, String b)
    {
        return a + Internationalization.getString(A11yConstants.COMMA) + b;
    }
    
    public String getGridlineBase()
    {
        return Internationalization.getString(GRIDLINE);
    }
    
    public String getAxisLabel()
    {
        return Internationalization.getString(AXISLABEL);
    }

    public String getAxisBase(SceneNode node) 
    {
        
        // Reduces the node to its base scene id before reading the axis index from it.
        String id = SceneIdUtil.getBaseIdForSceneNode(node);
        return Internationalization.getString(getAxisDimensionKey(id));
    }

    //the axis with index 0 is the y axis, every other axis is x
    public String getAxisDimensionKey(String id) 
    {
        // A null index (no 'A' index found) falls through to X, just like any nonzero index.
        Integer axisIndex = SceneIdUtil.getIndexFromID(id, 'A');
        return (axisIndex != null && axisIndex == 0) ? Y : X;            
    }

    
	protected String getLabelFromValue(String baseKey, Field field, Number value)
	{
	    				
		// A null value becomes the localized "no value" text, and a non-null value is formatted by
		// the field.
		String label = value == null
		    ? Internationalization.getString(A11yConstants.NO_VALUE)
		    : field.getFormattedStringValue(value.doubleValue(), 0, null);
		// baseKey is appended as given, not looked up, so the result is "<value><comma><baseKey>".
		return baseKey == null ? label : label + Internationalization.getString(A11yConstants.COMMA) + baseKey;
	}

	
	private static final String GRIDLINE = "gridLine";
	private static final String AXISLABEL = "axisLabel";
    private static final String SIZE = "size";
    private static final String TO = "to";
	

    public String getElementGroupLabel() 
    {
    	String elementLabel = Internationalization.getString(SceneNodeTypeUtil.toString(SceneNodeType.ELEMENT)); 
        return elementLabel;
    }

    //returns the text of the first child that has text, otherwise the node's own text
    public String getTextFromChild(SceneNode child) 
    {        
        // Returns the text of the first child whose shape has text info, and falls back to the
        // node's own shape text only when no child has any.
        List children = child.getChildren();
        if (children != null && children.size() > 0)
        {
            for (int i = 0; i < children.size(); i++)
            {
            // The cast means any node with children must be a CompositeSceneNode.
            SceneNode subChild =  ((CompositeSceneNode) child).getChild(i);
            if (subChild.getShape().getTextInfo() != null)
                return subChild.getShape().getTextInfo().getText();
            }
        }
        
        return child.getShape().getTextInfo().getText();
        
    }

    public String makeChordLabel(Field groupBy, Field metricField, Field sizeField, Shape shape, TooltipProducer tooltipProducer) 
    {
        // Tooltip text, if there is any, comes first in the label.
        StringBuilder sb = new StringBuilder();
        
        if (tooltipProducer != null)
        {
            Tooltip info = tooltipProducer.makeTooltip(shape);
            if (info != null)
            {
                sb.append(info.getRegularTooltip());
            }
        }
        
        // The comma is added only when tooltip text came before it, so a label with no tooltip
        // starts straight with the "to" message.
        if (sb.length() > 0)
            sb.append(Internationalization.getString(A11yConstants.COMMA));
        
        // Only the first row of the shape is used for all formatted values.
        int curRow  = shape.getRows()[0];
        
        String message = Internationalization.getString(TO);
        // The groupBy value fills placeholder {1} and the metric value fills {2}.
        message = ParseLocalizationString(message, 
                     groupBy.getFormattedValue(curRow), 1);
        message = ParseLocalizationString(message, 
                  metricField.getFormattedValue(curRow), 2);
        
        sb.append(message);
        
        // With a size field, its filled "size" template is appended directly after the "to"
        // message.
        if (sizeField != null)
        {
            String sizeMessage = ParseLocalizationString(Internationalization.getString(SIZE), 
                    sizeField.getFormattedValue(curRow), 1);
            sb.append(sizeMessage);                                                     
        }
    
        return sb.toString();
    }
    
}
