package com.ibm.vis.ui.awt;

/**
 * Receives the coordinates under the mouse when the control's move action shows coordinates.
 */
public interface CoordinatesConsumer {

	/**
	 * @param coordinates the values of the coordinates item under the mouse, or null
	 * @param element the values of the element item under the mouse, or null
	 */
	void setCoordinates(double[] coordinates, double[] element);
}
