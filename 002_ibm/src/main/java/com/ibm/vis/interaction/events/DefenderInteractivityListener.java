/*
 * Reacts to interactivity events by their type string and ignores every other type. A
 * viewport_select event records the event's x and y as the scroll unit's start point. A
 * viewport_move event passes the event's x and the scroll-unit renderer's grabber shapes to
 * updateScrollUnit. It then builds a zoom chart spec from the returned end points and sets it on
 * the target interactivity.
 */
package com.ibm.vis.interaction.events;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitRenderer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.spec.internal.VisJSONSpec;
import com.ibm.vis.ui.VisController;

@Copyright
@OnDemandLoad("com/ibm/vis/layers/interactionLayer")
public class DefenderInteractivityListener implements RaveListener {
    
    public static final String VIEWPORT_SELECT_EVENT = "viewport_select";
    public static final String VIEWPORT_MOVE_EVENT = "viewport_move";
    

    @Override
    public void update(RaveEvent event, VisController vc) {
        // The cast assumes every event routed here is an InteractivityEvent; any other RaveEvent
        // throws ClassCastException.
        InteractivityEvent e = (InteractivityEvent)event;
        if (VIEWPORT_SELECT_EVENT.equals(e.getType())) {
            
            // Both branches also assume the event is a DefenderViewPortEvent whose interactivity
            // is an InteractivityImpl.
            DefenderViewPortEvent defenderViewPortEvent = (DefenderViewPortEvent) e;
            InteractivityImpl interactivity = (InteractivityImpl) defenderViewPortEvent.getInteractivity();
            interactivity.setScrollUnitStartPoint(defenderViewPortEvent.getX(), defenderViewPortEvent.getY());
            
        } else if (VIEWPORT_MOVE_EVENT.equals(e.getType())) {

            DefenderViewPortEvent defenderViewPortEvent = (DefenderViewPortEvent) e;
            InteractivityImpl interactivity = (InteractivityImpl) defenderViewPortEvent.getInteractivity();
            ScrollUnitRenderer scrollUnitRenderer = interactivity.getScrollUnitRenderer();
            Shape firstGrabber = scrollUnitRenderer.getFirstGrabber();
            Shape secondGrabber = scrollUnitRenderer.getSecondGrabber();
            Shape mainGrabber = scrollUnitRenderer.getMainGrabber();
            Shape medianGrabber = scrollUnitRenderer.getMedian();
            
            // Passes the renderer's own grabbers, not clones as getDefenderViewPortEndPoints does,
            // with true as the last flag.
            double [] viewportEndPoints = interactivity.updateScrollUnit(defenderViewPortEvent.getX(), firstGrabber, secondGrabber, mainGrabber, medianGrabber, true);
            VisJSONSpec zoomChartSpec = interactivity.getZoomChartSpec(viewportEndPoints);

            InteractivityImpl targetInteractivity = interactivity.getDefenderTargetInteractivity();
            // The spec goes to the target interactivity, not to the one holding the scroll unit.
            targetInteractivity.setUpdatedDefenderSpec(zoomChartSpec);

        }
        
    }
    

}
