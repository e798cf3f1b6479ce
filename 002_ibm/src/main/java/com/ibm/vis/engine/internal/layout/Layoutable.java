package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;

/**
 * An interface for objects that can be layed out.
 *
 * Objects of this type have a <i>specified bounds</i> - that can be specified
 * by an outer context.
 *
 * When they are (re)layed out, they must calculate
 * their <code>Bounds</code>, during which they may use their specified <code>Bounds</code>
 * and the results previously calculated on their children.
 *
 */
@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright IBM Corp. 2012, 2013\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public interface Layoutable {

    /**
     * Returns the minimum width possible of this element and it's contents
     * Result includes padding and margins (if specified)
     *
     * @return <code>Size</code> minimum width and height
     */
    public Size getMinimumSize();

    /**
     * Returns the maximum width possible of this element and it's contents
     * Result includes padding and margins (if specified)
     *
     * @return <code>Size</code> maximum width and height
     */
    public Size getMaximumSize();

    /**
     * Returns the preferred size by this element and it's contents.
     * Includes padding and margins (if specified)
     *
     * @return <code>Size</code> preferred width and height
     */
    public Size getPreferredSize();

    /**
     * Lays this element and contents out within the specified bounds.
     * If the bounds may have padding and margin properties which restrict the real bounds.
     *
     * @param bounds <code>Rect</code> the specified bounds to layout element and its contents within
     */
    public void layoutWithBounds(Rect bounds, Dim baseDim, Dim fallbackDim);

    /**
     * Returns the width and height of the layout result (border incl. padding)
     * Returns null if not layed out yet
     * @return <code>Dim</code>
     */
    public Dim getExtent();

    /**
     * Returns the child elements orderly
     *
     * @return <code>ArrayList</code> object
     */
    public ArrayList<? extends Layoutable> getChildren();

    /**
     * Returns the actual bounds of this element.
     *
     * @return <code>Rect</code> the left, top, width and height of the border
     */
    public Rect getBounds();

    /**
     * Get the bounds specified for this layoutable.
     * These bounds are the ones specified in bounds attribute and in *-location attributes.
     */
    public Bounds getSpecifiedBounds();


}
