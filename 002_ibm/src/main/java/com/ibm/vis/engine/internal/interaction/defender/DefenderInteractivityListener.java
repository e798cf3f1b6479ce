/*
 * Reacts to viewport events from a scroll unit by updating the shared InteractivityImpl. A
 * "viewport_select" event stores the event's x and y as the scroll unit start point. A
 * "viewport_move" event reads the renderer's current grabber and median rectangles and passes
 * them, with the event's x, to updateScrollUnit. The zoom chart spec derived from the result is
 * then stored as the updated defender spec. Any other event type is ignored.
 */
package com.ibm.vis.engine.internal.interaction.defender;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.interaction.InteractivityEvent;
import com.ibm.vis.interaction.RaveEvent;
import com.ibm.vis.interaction.RaveListener;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.ui.VisController;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DefenderInteractivityListener implements RaveListener {
	
	private final String VIEWPORT_SELECT_EVENT = "viewport_select";
	private final String VIEWPORT_MOVE_EVENT = "viewport_move";

	@Override
	public void update(RaveEvent event, VisController source) {
		// The cast happens before any type check, so an event that is not an InteractivityEvent
		// throws ClassCastException.
		InteractivityEvent interactionEvent = (InteractivityEvent) event;
		if (VIEWPORT_SELECT_EVENT.equals(interactionEvent.getType())){
			// Both handled type strings are assumed to arrive only on DefenderViewPortEvent
			// instances; any other event carrying them would fail this cast.
			DefenderViewPortEvent defenderViewPortEvent = (DefenderViewPortEvent) interactionEvent;
			((InteractivityImpl) defenderViewPortEvent.getInteractivity())
					.setScrollUnitStartPoint(defenderViewPortEvent.getX(),
							defenderViewPortEvent.getY());
		} else if (VIEWPORT_MOVE_EVENT.equals(interactionEvent.getType())) {
			DefenderViewPortEvent defenderViewPortEvent = (DefenderViewPortEvent) interactionEvent;
			// getInteractivity is declared to return Interactivity, but this cast succeeds because
			// DefenderViewPortEvent stores an InteractivityImpl.
			InteractivityImpl interactivityImpl = (InteractivityImpl) defenderViewPortEvent.getInteractivity();
			ScrollUnitRenderer scrollUnitRenderer = interactivityImpl.getScrollUnitRenderer();
			Rect origFirstGrabber = scrollUnitRenderer.getFirstGrabber();
			Rect  origSecondGrabber = scrollUnitRenderer.getSecondGrabber();
			Rect origMainGrabber = scrollUnitRenderer.getMainGrabber();
			Rect origMedian = scrollUnitRenderer.getMedian();
			// The renderer's own rectangles are passed, not clones, along with the flag true.
			// Compare getDefenderViewPortEndPoints, which passes clones and false.
			double[] defenderSpec = interactivityImpl.updateScrollUnit(defenderViewPortEvent.getX(), origFirstGrabber, origSecondGrabber,origMainGrabber,origMedian,true);
			interactivityImpl.setUpdatedDefenderSpec(interactivityImpl.getZoomChartSpec(defenderSpec));
		} 
	}

}
