package com.ibm.vis.interaction.events;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitRenderer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.internal.InteractivityImpl;

@Copyright
@OnDemandLoad("com/ibm/vis/layers/interactionLayer")
public class DefenderViewPortEvent extends InteractivityEvent {

    /**
     * Not final, because updateEventForZoomLimit may shift it to respect the zoom limit.
     */
    private double x;
    private final double y;
    private final InteractivityImpl interactivity;
    
    public DefenderViewPortEvent(String eventType, double x, double y, InteractivityImpl iv) {
        super(eventType);
        this.x = x;
        this.y = y;
        this.interactivity = iv;
    }

    /**
     * Computes the slider end points that this event's x would give, without changing what is
     * rendered.
     */
    public double[] getDefenderViewPortEndPoints(){
        ScrollUnitRenderer scrollUnitRenderer = interactivity.getScrollUnitRenderer();
        Shape firstGrabber = scrollUnitRenderer.getFirstGrabber();
        Shape secondGrabber = scrollUnitRenderer.getSecondGrabber();
        Shape mainGrabber = scrollUnitRenderer.getMainGrabber();
        Shape medianGrabber = scrollUnitRenderer.getMedian();
        
        // work on clones so the rendered grabbers are left untouched
        Shape tempFirstGrabber = firstGrabber.makeGeometryClone();
        Shape tempSecondGrabber = secondGrabber.makeGeometryClone();
        Shape tempMainGrabber = mainGrabber.makeGeometryClone();
        Shape tempMedianGrabber = medianGrabber.makeGeometryClone();
        
        double [] viewportEndPoints = interactivity.updateScrollUnit(this.getX(), tempFirstGrabber, tempSecondGrabber, tempMainGrabber, tempMedianGrabber, false);
        
        return interactivity.getXCordinatesForSliderEndPoints(viewportEndPoints);
    }
    
    
    /**
     * When proportionTillEnd goes past the zoom limit, x is pulled back toward endPointOfSlider in
     * proportion, and true is returned. For example, with a range of 0.2, a limit of 0.5,
     * proportionTillEnd 0.8 and x 100 px from the end, the shift is (1 - 0.3 / 0.6) * 100 = 50 px. If
     * proportionTillEnd equals viewportRange, addedViewport is zero, but that case returns false
     * before the division unless the range already exceeds the limit. endPoints must hold at least
     * two values.
     */
    public boolean updateEventForZoomLimit(String targetUnitString, double proportionTillEnd, double endPointOfSlider, double [] endPoints){
        Unit parentChartUnit = interactivity.getZoomUnit();
        // An unknown unit string falls back to Unit.RATIO as the default.
        Unit targetChartUnit = Unit.get(targetUnitString, Unit.RATIO);
        double zoomLimitInTargetUnit = UnitConverter.convert(interactivity.getZoomLimit(), parentChartUnit, targetChartUnit);
        double viewportRange = (endPoints[1] - endPoints[0]);
        double distanceFromDraggedPoint = Math.abs(endPointOfSlider - x);
        double addedViewport = Math.abs(proportionTillEnd - viewportRange);
        double differenceFromLimit = zoomLimitInTargetUnit - viewportRange;
        if ((proportionTillEnd) > (zoomLimitInTargetUnit)){
            double adjustedViewportShift = (1 - differenceFromLimit / addedViewport) * distanceFromDraggedPoint;
            if (x > endPointOfSlider){
                x = x - adjustedViewportShift;
            }else {
                x = x + adjustedViewportShift;
            }
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * @return the x
     */
    public final double getX() {
        return x;
    }

    
    /**
     * @return the y
     */
    public final double getY() {
        return y;
    }
    
    public final Interactivity getInteractivity(){
        return interactivity;
    }

    
}
