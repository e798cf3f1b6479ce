/*
 * Drives dragging of a scroll unit on a thumbnail. The unit is made of two end grabbers, a median
 * between them, a main grabber, and left and right inactive rectangles. `install` finds these
 * parts and fixes the thumbnail width, so it must run before any other call. `setStartPoint`
 * hit-tests a press and records the start. `updateScrollUnit` then either shifts the whole unit or
 * one grabber, clamped to [0, thumbnail width], and rebuilds the median and main grabber from the
 * grabbers. Inactive regions are resized only on commit. `updateSpec` writes the part geometry
 * back into the element spec as percentage bounds, and stores the selected range's midpoint as the
 * element's second position.
 */
package com.ibm.vis.engine.internal.interaction.defender;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.interaction.effect.EffectBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.PositionSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

@Copyright("\r\n\r\n"
        + "Licensed Materials - Property of IBM\r\n\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
        + "(C) Copyright IBM Corp. 2012, 2014\r\n\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ScrollUnitRenderer {
    private static final String RECT_RIGHT = "rectRight";
    private static final String RECT_LEFT = "rectLeft";
    private static final String MEDIAN = "median";
    private static final String SECOND_GRABBER = "secondGrabber";
    private static final String FIRST_GRABBER = "firstGrabber";
    private static final String MAIN_GRABBER = "mainGrabber";
    private static final String PERCENTAGE_STRING = "%";
    /**
     * X of the press or of the last committed update; uncommitted updates all measure their shift
     * from this same point.
     */
    protected double last;
    protected Shape shape;
    private EffectBuilder builder;
    /**
     * True only when the last press hit one of the four movable parts.
     */
    private boolean blnScroll;

    private Shape mainGrabber;
    private Shape firstGrabber;
    private Shape secondGrabber;
    private Shape median;
    private Shape rectLeft;
    private Shape rectRight;
    /**
     * Set once in `install`, from the widths of the inactive rectangles plus the median; it stays
     * zero until then.
     */
    private double thumbNailWidth;
    private String clickedPart;

    Vis vis;

    public static final String INTERACTION_SCROLL_UNIT = "scrollUnit";

    /**
     * A null builder keeps the previous one. When no scroll unit is retrieved, the parts and width
     * keep their earlier values.
     */
    public void install (EffectBuilder builder, Vis vis) {

        if (builder != null) {
            this.builder = builder;
        }
        shape = vis.retrieveDefenderScrollUnit ();

        if (shape != null) {
            setGrabbers ();

            thumbNailWidth = getThumbNailGrammarWidth ();

        }

    }

    /**
     * Only x is stored; y serves the hit test alone.
     */
    public void setStartPoint (double x, double y) {
        String part = getPartContainingPoint (x, y);
        if (part != null) {
            last = x;
            blnScroll = true;
            clickedPart = part;
        } else {
            blnScroll = false;
        }
    }

    /**
     * Coordinates are returned even when no drag is active. In that case they describe the passed
     * shapes unchanged.
     */
    public double[] updateScrollUnit (double pt, Shape firstGrabber, Shape secondGrabber, Shape mainGrabber, Shape median, boolean isCommit) {

        if (blnScroll) {

            double shift = pt - last;

            if (isCommit) {

                last = pt;
            }

            readjustScrollUnit (shift, firstGrabber, secondGrabber, mainGrabber, median, isCommit);

        }

        return getScrollUnitCoordinates ((Rect) firstGrabber.getGeom (), (Rect) secondGrabber.getGeom (), (Rect) mainGrabber.getGeom (), (Rect) median.getGeom ());

    }

    public double[] getScrollUnitPosition () {
        return getScrollUnitCoordinates ((Rect) firstGrabber.getGeom (), (Rect) secondGrabber.getGeom (), (Rect) mainGrabber.getGeom (), (Rect) median.getGeom ());

    }

    /**
     * Grabbers whose rounded x values match are treated as overlapping. A false result from
     * `setOverlaidGrabber` means the main grabber was clamped to an edge, which blocks a
     * whole-unit move below.
     */
    private void readjustScrollUnit (double shift, Shape firstGrabber, Shape secondGrabber, Shape mainGrabber, Shape median, boolean isCommit) {
        boolean blnexcludeGrabberCapAdjustment = true;
        boolean blnAdjust = false;
        if (Math.round (firstGrabber.getX ()) == Math.round (secondGrabber.getX ())) {// grabberoverlap
            blnexcludeGrabberCapAdjustment = setOverlaidGrabber (shift, firstGrabber, mainGrabber, median);
            blnAdjust = false;

        } else {
            // The main grabber is rebuilt from the median only when the grabbers were apart at the
            // start.
            blnAdjust = true;

        }

        if (("median".equals (clickedPart) || "mainGrabber".equals (clickedPart)) && blnexcludeGrabberCapAdjustment) {
            moveScrollUnit (shift, firstGrabber, secondGrabber, mainGrabber, median);

        } else if ("firstGrabber".equals (clickedPart)) {
            dragGrabber (shift, firstGrabber);

        } else if ("secondGrabber".equals (clickedPart)) {
            dragGrabber (shift, secondGrabber);

        }

        // Rebuilt after every kind of drag, so the median always spans the grabbers.
        adjustMedian (firstGrabber, secondGrabber, median);

        // Each grabber is clamped on its own; the whole-unit cap in `capShiftX` covers only moves
        // of the whole unit.
        validateAndRepositionGrabber (firstGrabber, firstGrabber, secondGrabber, median);
        validateAndRepositionGrabber (secondGrabber, firstGrabber, secondGrabber, median);

        if (blnAdjust) {
            updateBaseGrabber (mainGrabber, median);
        }

        // Checked again because a drag can land one grabber on the other.
        if (Math.round (firstGrabber.getX ()) == Math.round (secondGrabber.getX ())) {// grabberoverlap

            setOverlaidGrabber (shift, firstGrabber, mainGrabber, median);
        }

        if (isCommit) {
            // Uses the installed `median` field, not the median argument.
            adjustInactiveRegions ();
        }
    }

    /**
     * Keeps the target within [0, thumbNailWidth - width]. Median width becomes the distance
     * between the grabbers' x values. Only a left clamp also recentres the median on the target.
     */
    private void validateAndRepositionGrabber (Shape target, Shape firstGrabber, Shape secondGrabber, Shape median) {

        if (target.getX () < 0) {
            target.setX (0);
            median.setX (target.getX () + target.getWidth () / 2);
            median.setWidth (Math.abs (firstGrabber.getX () - secondGrabber.getX ()));
        } else if (target.getX () + target.getWidth () > thumbNailWidth) {
            target.setX (thumbNailWidth - target.getWidth ());
            median.setWidth (Math.abs (firstGrabber.getX () - secondGrabber.getX ()));

        }
    }

    /**
     * The median runs from the left grabber's centre to the right grabber's centre, using the
     * first grabber's width for both. With grabbers at 20 and 80 and width 10, x = 25 and width =
     * 60.
     */
    private void adjustMedian (Shape firstGrabber, Shape secondGrabber, Shape median) {
        double x = firstGrabber.getX () <= secondGrabber.getX () ? firstGrabber.getX () : secondGrabber.getX ();
        double maxX = firstGrabber.getX () >= secondGrabber.getX () ? firstGrabber.getX () : secondGrabber.getX ();

        median.setX (x + firstGrabber.getWidth () / 2);
        median.setWidth (maxX - x);
    }

    private void dragGrabber (double shift, Shape target) {
        double temp = capShiftXForGrabber (shift, (Rect) target.getGeom ());
        target.setX (target.getX () + temp);

    }

    /**
     * The left rectangle fills from its x to the median start, and the right one fills from the
     * median end. For example, with width 200, left x 0, median x 25 and width 60, the left width
     * is 25 and the right rectangle starts at 85 with width 115.
     */
    private void adjustInactiveRegions () {
        rectLeft.setWidth (median.getX () - rectLeft.getX ());
        rectRight.setX (median.getX () + median.getWidth ());
        rectRight.setWidth (thumbNailWidth - rectLeft.getWidth () - median.getWidth ());
    }

    /**
     * Used when both grabbers coincide. The median becomes the middle third of the target, and the
     * main grabber gets half the target's height as its width. For example, with target x 50,
     * width 12 and height 20, the median is at 54 with width 4, and the main grabber is at 44 with
     * width 10.
     */
    private boolean setOverlaidGrabber (double shift, Shape target, Shape mainGrabber, Shape median) {

        boolean exclude = true;

        // center median
        median.setX (target.getX () + target.getWidth () / 3);
        median.setWidth (target.getWidth () / 3);

        // set base width
        mainGrabber.setWidth (target.getHeight () / 2);

        // center base
        if (Math.round (target.getX ()) == 0) {
            mainGrabber.setX (median.getX ());
        } else {
            mainGrabber.setX (median.getX () - target.getHeight () / 2);
        }

        // keep the base inside the thumbnail

        if ((mainGrabber.getX () < 0) && shift <= 0) {
            mainGrabber.setX (0);
            exclude = false;

        } else if (mainGrabber.getX () + mainGrabber.getWidth () > thumbNailWidth) {
            mainGrabber.setX (thumbNailWidth - mainGrabber.getWidth ());
            exclude = false;

        }

        return exclude;

    }

    /**
     * The main grabber takes the middle half of the median. A median at 25 with width 60 gives x
     * 40 and width 30.
     */
    private void updateBaseGrabber (Shape mainGrabber, Shape median) {
        mainGrabber.setX (median.getX () + median.getWidth () / 4);
        mainGrabber.setWidth (median.getWidth () / 2);
    }

    /**
     * All four parts receive the same capped shift, so their spacing is preserved.
     */
    private void moveScrollUnit (double shift, Shape firstGrabber, Shape secondGrabber, Shape mainGrabber, Shape median) {

        double temp = capShiftX (shift);

        // move the main grabber
        mainGrabber.affine (1, temp, 1, 0, false);

        // move the decoy grabbers
        firstGrabber.affine (1, temp, 1, 0, false);
        secondGrabber.affine (1, temp, 1, 0, false);

        // move median
        median.affine (1, temp, 1, 0, false);

    }

    /**
     * Reads the installed grabbers, not the arguments. The shift is capped so the left grabber
     * stays at or above 0 and the right grabber's far edge stays at or below the width. For
     * example, x 10 with shift -30 returns -10.
     */
    private double capShiftX (double shift) {

        double x = this.firstGrabber.getX () <= this.secondGrabber.getX () ? this.firstGrabber.getX () : this.secondGrabber.getX ();
        double maxX = this.firstGrabber.getX () >= this.secondGrabber.getX () ? this.firstGrabber.getX () : this.secondGrabber.getX ();
        double w = this.firstGrabber.getWidth ();

        if (shift < 0 && shift + x < 0) {
            // Dragging to the left cap on left boundary

            return -x;

        } else if (shift > 0 && shift + maxX + w > this.thumbNailWidth) {
            return this.thumbNailWidth - (maxX + w);

        } else {
            return shift;
        }

    }

    /**
     * Same cap for a single rectangle. For example, x 190, width 10 in width 200 with shift 5
     * returns 0.
     */
    private double capShiftXForGrabber (double shift, Rect geom) {

        if (shift < 0 && shift + geom.getX () < 0) {
            // Dragging to the left cap on left boundary

            return -geom.getX ();

        } else if (shift > 0 && shift + geom.getX () + geom.getWidth () > this.thumbNailWidth) {
            return this.thumbNailWidth - (geom.getX () + geom.getWidth ());

        } else {
            return shift;
        }

    }

    /**
     * Parts are matched by element part name, and other names are ignored. A part that is absent
     * stays null, which later hit tests and updates dereference. Each matched part gets
     * `setRelativeToParent(false)`.
     */
    private void setGrabbers () {

        Shape[] parts = shape.getParts ();
        for (int i = 0; i < parts.length; i++) {
            if (MAIN_GRABBER.equals (parts[i].getElementPart ())) {
                mainGrabber = parts[i];
                mainGrabber.setRelativeToParent (false);
            } else if (FIRST_GRABBER.equals (parts[i].getElementPart ())) {
                firstGrabber = parts[i];
                firstGrabber.setRelativeToParent (false);
            } else if (SECOND_GRABBER.equals (parts[i].getElementPart ())) {
                secondGrabber = parts[i];
                secondGrabber.setRelativeToParent (false);
            } else if (MEDIAN.equals (parts[i].getElementPart ())) {
                median = parts[i];
                median.setRelativeToParent (false);
            } else if (RECT_LEFT.equals (parts[i].getElementPart ())) {
                rectLeft = parts[i];
                rectLeft.setRelativeToParent (false);
            } else if (RECT_RIGHT.equals (parts[i].getElementPart ())) {
                rectRight = parts[i];
                rectRight.setRelativeToParent (false);
            }

        }

    }

    /**
     * Checked in order first grabber, second grabber, median, main grabber, so the first match
     * wins where parts overlap.
     */
    private String getPartContainingPoint (double x, double y) {

        String part = null;
        if (firstGrabber.getGeom ().containsPt (x, y)) {
            part = firstGrabber.getElementPart ();
        } else if (secondGrabber.getGeom ().containsPt (x, y)) {
            part = secondGrabber.getElementPart ();
        } else if (median.getGeom ().containsPt (x, y)) {
            part = median.getElementPart ();
        } else if (mainGrabber.getGeom ().containsPt (x, y)) {
            part = mainGrabber.getElementPart ();
        }

        return part;

    }

    /**
     * Returns {median top, median bottom, left x, right x}. Here overlap means exact x equality,
     * without the rounding used elsewhere. When the grabbers overlap, the range runs from the main
     * grabber's x for half a grabber width, capped at the thumbnail width.
     */
    public double[] getScrollUnitCoordinates (Rect firstGrabber, Rect secondGrabber, Rect mainGrabber, Rect median) {
        double[] dims = new double[4];

        double actualWidth = firstGrabber.getWidth () / 2;

        dims[0] = median.getY ();
        dims[1] = median.getY () + median.getHeight ();

        if (firstGrabber.getX () == secondGrabber.getX ()) {// grabberoverlap
            dims[2] = mainGrabber.getX ();

            dims[3] = mainGrabber.getX () + actualWidth >= thumbNailWidth ? thumbNailWidth : mainGrabber.getX () + actualWidth;

        } else {
            dims[2] = median.getX ();
            dims[3] = median.getX () + median.getWidth ();
        }
        return dims;

    }

    /**
     * Swaps in the given shapes only for part names present in the installed unit; the inactive
     * rectangles are kept.
     */
    public void resetGrabbers (Shape firstGrabber, Shape secondGrabber, Shape mainGrabber, Shape median) {

        Shape[] parts = shape.getParts ();
        for (int i = 0; i < parts.length; i++) {
            if (MAIN_GRABBER.equals (parts[i].getElementPart ())) {
                this.mainGrabber = mainGrabber;
            } else if (FIRST_GRABBER.equals (parts[i].getElementPart ())) {
                this.firstGrabber = firstGrabber;
            } else if (SECOND_GRABBER.equals (parts[i].getElementPart ())) {
                this.secondGrabber = secondGrabber;
            } else if (MEDIAN.equals (parts[i].getElementPart ())) {
                this.median = median;

            }

        }

    }

    /**
     * Valid only after `setGrabbers` has found both rectangles and the median.
     */
    private double getThumbNailGrammarWidth () {
        return ((Rect) rectLeft.getGeom ()).getWidth () + ((Rect) median.getGeom ()).getWidth () + ((Rect) rectRight.getGeom ()).getWidth ();

    }

    public Shape getScrollUnit () {
        return shape;
    }

    public boolean isBlnScroll () {
        return blnScroll;
    }

    /**
     * Only a two-value coords array changes anything. Within each grammar, only the first
     * scrollUnit element is updated.
     */
    public VisJSONSpec updateSpec (double[] coords, Vis childVis) {

        if (coords.length == 2) {
            Grammar[] grammarArray = childVis.getGrammar();
            for (int i = 0; i < grammarArray.length; i++) {
                Grammar grammar = grammarArray[i];
                Element[] elements = grammar.elements;
                for (Element element : elements) {
                    if (INTERACTION_SCROLL_UNIT.equals (element.interactionType)) {
                        updateScrollUnitSpec (coords, element);
                        break;
                    }
                }

            }
        }
        return childVis.getCurrentSpec();
    }

    /**
     * Mutates the element's spec in place. A box of the element's default size is placed with its
     * horizontal centre on the median's centre and its top at the group's y. Each matching part's
     * geometry is then expressed as percentages of that box.
     */
    private void updateScrollUnitSpec (double[] coords, Element element) {

        ElementsSpec inSpec = element.spec;
        StyleSpec style = inSpec.style;
        SymbolSpec symbolSpec = (SymbolSpec) style.symbol;
        PositionSpec[] position = inSpec.position;
        Shape groupShape = shape;
        Shape[] subElementsInGroup = ((Schema) groupShape).getParts ();

        Dim size = element.calculateDefaultShapeSize (style);

        double gWidth = size.getWidth ();
        double gHeight = size.getHeight ();

        Rect grabberRect = (Rect) median.getGeom ();
        double anchorX = grabberRect.getX () + grabberRect.getWidth () / 2;
        double anchorY = groupShape.getBounds ().getY () + gHeight / 2;

        double startX = anchorX - gWidth / 2;
        double startY = anchorY - gHeight / 2;

        PositionSpec pos1 = new PositionSpec ();
        pos1.field = position[1].field;
        // The second position becomes the midpoint of the range; the field is kept.
        pos1.value = (coords[0] + coords[1]) / 2;

        position[1] = pos1;

        for (int i = 0; i < subElementsInGroup.length; i++) {

            Shape currentShare = subElementsInGroup[i];
            String elementPart = currentShare.getElementPart ();

            // Inactive rectangles are not scaled, since their width is set
            // in adjustInactiveRegions
            if ((RECT_LEFT.equals (elementPart)) || (RECT_RIGHT.equals (elementPart))) {
                continue;
            }

            // Every symbol shape spec with the same part name receives the bounds, not only the
            // first.
            for (int j = 0; j < symbolSpec.shape.length; j++) {

                SymbolShapeSpec shapeSpecArray = symbolSpec.shape[j];

                if (elementPart.equals (shapeSpecArray.part)) {
                    modifyShape (shapeSpecArray, (Rect) currentShare.getGeom (), startX, startY, gWidth, gHeight);
                }

            }

        }

    }

    /**
     * Produces strings such as "20.0%": x 110 against box x 100 and width 50 gives 10 * 100 / 50 =
     * 20.0.
     */
    private static void modifyShape (SymbolShapeSpec currentShapeSpec, Rect geom, double groupX, double groupY, double groupWidth, double groupHeight) {
        BoundsSpec bounds = new BoundsSpec ();

        bounds.left = ((geom.getX () - groupX) * 100) / groupWidth + PERCENTAGE_STRING;
        bounds.top = ((geom.getY () - groupY) * 100) / groupHeight + PERCENTAGE_STRING;
        bounds.width = (geom.getWidth () * 100) / groupWidth + PERCENTAGE_STRING;
        bounds.height = (geom.getHeight () * 100) / groupHeight + PERCENTAGE_STRING;
        currentShapeSpec.bounds = bounds;
    }

    public Shape getFirstGrabber () {
        return firstGrabber;
    }

    public Shape getSecondGrabber () {
        return secondGrabber;
    }

    public Shape getMedian () {
        return median;
    }

    /**
     * Zero until `install` has found a scroll unit.
     */
    public double getThumbNailWidth () {
        return thumbNailWidth;
    }

    public Shape getMainGrabber () {
        return mainGrabber;
    }

    public final String getClickedPart () {
        return clickedPart;
    }

    public final Vis getVis () {
        return vis;
    }
}
