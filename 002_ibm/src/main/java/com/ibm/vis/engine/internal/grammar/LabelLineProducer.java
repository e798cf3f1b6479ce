/*
 * Builds the leader line that joins a label's rectangle to the shape it labels, using an unfilled
 * line style. No line is made when the gap is zero or shorter than the minimum length. Otherwise
 * the line runs from the label's side facing the shape's center to the shape's edge.
 */
package com.ibm.vis.engine.internal.grammar;

import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

public class LabelLineProducer {
    private final StyleSpec lineStyle;
    private final double minLength;

    public LabelLineProducer(StyleSpec lineStyle, double minLength) {
        assert minLength >= 0.0;
        // A null style falls back to a default StyleSpec, so the style passed to StyleBuilder is
        // never null.
        this.lineStyle = lineStyle == null ? new StyleSpec() : lineStyle;
        this.minLength = minLength;
    }

    public ShapeLine makeLabelLine(Rect labelRect, Shape elementShape) {
        Geom elementGeom = elementShape.getGeom();
        double dist = labelRect.distanceToGeom(elementGeom);
        // A touching or overlapping rectangle (distance 0) and a gap below minLength both return
        // null, so callers must handle that case.
        if (dist == 0.0 || dist < minLength) return null;

        Point inPt1, inPt2;
        inPt1 = elementGeom.getCenter();
        // The label end is fixed first. The shape end is then aimed at that label point rather
        // than at the shape's center.
        inPt1 = getAttachLocation(inPt1, labelRect);
        if (elementGeom.type() == GeomType.rect) {
            inPt2 = getAttachLocation(inPt1, (Rect) elementGeom);
        } else {
            inPt2 = elementGeom.boundaryPoint(inPt1.getX(), inPt1.getY());
        }
        ShapeLine labelLine = ShapeLine.make(inPt1.getX(), inPt1.getY(), inPt2.getX(),
                inPt2.getY());
        labelLine.addMeta(elementShape);
        StyleBuilder.setUnfilled(labelLine, lineStyle, null);
        if (elementShape.getRows() != null)
            labelLine.setRow(elementShape.getRows()[0]);
        return labelLine;
    }

    private Point getAttachLocation(Point refPt, Rect bounds) {
        Point result = bounds.getCenter();
        // The tolerance keeps a center coordinate unless the reference point is clearly outside.
        // For bounds x 10 to 20, a reference x of 9 keeps 15, while an x of 7 snaps to 10.
        double epsilon = 2;
        if (refPt.getX() < bounds.getMinX() - epsilon)
            result.setX(bounds.getMinX());
        else if (refPt.getX() > bounds.getMaxX() + epsilon)
            result.setX(bounds.getMaxX());
        if (refPt.getY() < bounds.getMinY() - epsilon)
            result.setY(bounds.getMinY());
        else if (refPt.getY() > bounds.getMaxY() + epsilon)
            result.setY(bounds.getMaxY());
        return result;
    }

}
