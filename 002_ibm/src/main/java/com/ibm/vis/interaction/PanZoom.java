package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

/**
 * Describes the pan and zoom API to support scrolling and zooming in cartesian
 * coordinate space.
 * <p>
 * The pan and zoom API ({@link com.ibm.vis.interaction.PanZoom}) can be 
 * obtained using {@link com.ibm.vis.interaction.Interactivity#getPanZoom}.
 *  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface PanZoom {
	/**
	 * Reset the pan (scroll) and zoom to 0.
	 */
	public void reset();

	/**
	 * Get the current zoom level as a multiplier of the current scene.
	 * @return the zoom scale multiplier
	 */
	double getScaleValue();
	
	/**
	 * Pan (shift) tha data in x and y directions by the amount provided.
	 * @param dx the pan offset in the horizontal direction
	 * @param dy the pan offset in the vertical direction
	 */
	void panBy(final double dx, final double dy);

	/**
	 * Pan (shift) the data in x and y directions by a percentage of the dimensions
	 * of the current view.
	 * @param percentageX between 0 and 1
	 * @param percentageY between 0 and 1
	 * @see PanZoom#setScale(double)
	 */
	void panByProportion(double percentageX, double percentageY);
	
	/**
	 * Center around the point supplied. The point supplied will be repositioned to the horzontial 
	 * and vertical center of the chart (x/2 and y/2) respectively.
	 * 
	 * @param x the horizontal coordinate of the point to center
	 * @param y the vertical value of the point to center
	 */
	void centerAroundPoint(double x, double y);

	/**
	 * Sets the scroll level to the supplied multiplier.
	 * For example, to change the settings to 75% of the current view, use setScale(0.75).
	 *  
	 * @param scale the amount to scroll
	 */
	void setScale(double scale);

	/**
	 * Sets the scroll level by the supplied multiplier.
	 * For example, to decrease the current view, use scaleBy(0.75).
	 * 
	 * @param percentage the percentage to multiply the current scroll level
	 */
	void scaleBy(double percentage);
	
	/**
	 * Scroll around the half width/height point by the supplied factor.
	 * 
	 * @param percentage the percentage to scroll around the chart center to
	 */
	void scaleAroundCenter(double percentage);
	
	/**
	 * Scroll and pan the data in x and y directions by the amount provided.
	 * 
	 * @param dx the pan offset in the horizontal direction
	 * @param dy the pan offset in the vertical direction
	 * @param factor the scroll amount
	 */
	void panAndScaleBy(final double dx, final double dy, final double factor);
	
	/**
	 * Scroll around the specified point(x, y), offsetting the view in the x and y directions
	 * so that the corresponding point remains approximately in <code>ViewArea</code> by the factor provided.
	 * 
	 * @param x the horizontal coordinate of the point to scroll towards
	 * @param y the vertical value of the point to scroll towards
	 * @param factor the number to multiply the current scroll level by
	 */
	void scaleAroundAPoint(final double factor, final double x, final double y);
	
	/**
	 * Scroll to fit all items in the current view.
	 */
	void fitToCanvas();

	/**
	 * Get the bounds (region) of the chart that is currently in the viewport.
	 * @return the bounds of the current viewport
	 */
	public Rect getCurrentBounds();	
	
	/**
	 * Get the pan value of the object.
	 * @return the pan value
	 */
	public Point getPanValue();

}
