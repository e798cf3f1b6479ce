package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Describes the map pan and zoom API to support panning and zooming in on maps.
 * The MapPanZoomInteractivity object can be obtained from the active
 * {@link Interactivity} object by calling 
 * {@link Interactivity#getMapPanZoomInteractivity()}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface MapPanZoomInteractivity {
	
	/** Reset the map to its initial view and zoom levels */
	public void reset();
	
	/**
	 * Set initial zoom of the active map chart dynamically at runtime.
	 * Conforms to Google zoom conventions starting with zoom level 0 for full world view.
	 */
	public void setInitialZoomLevel(int zoomLevel);

	/**
	 * Set minimum zoom level of the active map chart dynamically at runtime.
	 * Conforms to Google zoom conventions starting with zoom level 0 for full world view.
	 */
	public void setMinZoomLevel(int zoomLevel);

	/** Set maximum zoom level of the active map chart dynamically at runtime.
	 * Conforms to Google zoom conventions starting with zoom level 0 for full world view.
	 */
	public void setMaxZoomLevel(int zoomLevel);
	
	/** Get the current zoom level */
	public int getCurrentZoomLevel();
	
	/**
	 * Set zoom level dynamically at runtime of the active map chart.
	 * Conforms to Google zoom conventions starting with zoom level 0 for full world view.
	 */
	public void setCurrentZoomLevel(int zoomLevel);

	/** Zoom in by one level */
	public void mapZoomIn();

	/** Zoom in by the specified number of levels */
	public void mapZoomInByFactor(int v);

	/** Zoom out by one level */
	public void mapZoomOut();
	
	/** Zoom out by the specified number of levels */
	public void mapZoomOutByFactor(int v);

	/** Pan north by the specified number of pixels */
	public void mapPanNorth(double v);

	/** Pan south by the specified number of pixels */
	public void mapPanSouth(double v);

	/** Pan east by the specified number of pixels */
	public void mapPanEast(double v);

	/** Pan west by the specified number of pixels */
	public void mapPanWest(double v);

	/**
	 * Zooms by the factor around the middle of a view of the given pixel size, for example a 800
	 * by 600 view zooms about (400, 300).
	 */
	public void mapZoomInAroundCenter(double factor, int width, int height);

	/**
	 * Zoom in to the specified marquee rectangle. The specified rectangle is the
	 * square-cropped bounds around marquee selection, such that full blank space
	 * is added to make a square if true height and width are not equal. Resulting
	 * zoom level is the greater of the map-centric latitudinal or longitudinal zoom
	 * level sufficient to enclose the selection.
	*/
	public void mapZoomInMarquee(double minAdjustedLatitude, double maxAdjustedLatitude,
			double minAdjustedLongitude, double maxAdjustedLongitude);

	/** Pan the map to the specified absolute position in pixels. */
	public void mapPan(double x, double y);

}
