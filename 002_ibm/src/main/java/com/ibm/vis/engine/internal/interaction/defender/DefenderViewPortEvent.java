/*
 * Carries a viewport pointer position, an event type string and the InteractivityImpl it belongs
 * to, all fixed at construction. getDefenderViewPortEndPoints uses the x coordinate to ask that
 * InteractivityImpl where the slider end points would fall, without handing it the renderer's own
 * rectangles.
 */
package com.ibm.vis.engine.internal.interaction.defender;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.events.InteractivityEventImpl;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DefenderViewPortEvent extends InteractivityEventImpl {

	private final double x;
	private final double y;
	/**
	 * Typed as InteractivityImpl even though getInteractivity exposes it as Interactivity, which
	 * is what lets the listener cast it back.
	 */
	private final InteractivityImpl interactivity;
	private final String type;

	public DefenderViewPortEvent(double x, double y,
			InteractivityImpl interactivity, String type) {
		super();
		this.x = x;
		this.y = y;
		this.interactivity = interactivity;
		this.type = type;
	}

	
	public double[] getDefenderViewPortEndPoints(){
		ScrollUnitRenderer scrollUnitRenderer = this.interactivity.getScrollUnitRenderer();
		Rect origFirstGrabber = scrollUnitRenderer.getFirstGrabber();
		Rect origSecondGrabber = scrollUnitRenderer.getSecondGrabber();
		Rect origMainGrabber = scrollUnitRenderer.getMainGrabber();
		Rect origMedian = scrollUnitRenderer.getMedian();
		
		// Geometry clones are passed, so updateScrollUnit works on copies of the renderer's
		// rectangles. Only x is used here; y plays no part.
		Rect firstGrabber = (Rect)origFirstGrabber.makeGeometryClone();
		Rect secondGrabber = (Rect)origSecondGrabber.makeGeometryClone();
		Rect mainGrabber = (Rect)origMainGrabber.makeGeometryClone();
		Rect median = (Rect)origMedian.makeGeometryClone();
		
		// The flag false differs from the listener's move handling, which passes true with the
		// original rectangles. The returned array is then mapped to the slider end point x
		// coordinates.
		double[] cordinate = this.interactivity.updateScrollUnit(this.getX(),firstGrabber, secondGrabber,mainGrabber,median,false);
		return this.interactivity.getXCordinatesForSliderEndPoints(cordinate);
	}
	
	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final Interactivity getInteractivity() {
		return interactivity;
	}

	public final String getType() {
		return type;
	}
	
	

}
