/*
 * Computes where a connector attaches to one side of a rectangle, and serves as a value key
 * identified by its side and arrow style. determinePoint turns either an explicit fraction along
 * the side or an even share among that side's connections into a point, while equals and hashCode
 * compare the same two fields.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.struct.ArrowType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

class ConnectionPoint {
    ConnectionSide side;
    ArrowType arrowStyle;

    ConnectionPoint(ConnectionSide side, ArrowType arrowStyle) {
        this.side = side;
        this.arrowStyle = arrowStyle;
    }

    /**
     * 
     * @param incidentPercent position along the side from 0 to 1, or 0 to spread the incident connections evenly
     * @return the connection point on this side of the bounds
     */
    Point determinePoint(Rect bounds, int incidentCount, int incidentIndex, double incidentPercent) {
        double px = 0, py = 0;
        double percent;
        // Exactly 0 selects even spacing that keeps points off both corners: with 3 incident
        // connections, index 0 gets 1/4 and index 2 gets 3/4.
        if (incidentPercent == 0) {
            percent = (incidentIndex + 1.0) / (incidentCount + 1.0);
        } else {
            percent = incidentPercent;
        }
        // Each side measures its fraction from a different corner (left from the top, bottom from
        // the left, right from the bottom, top from the right), so a rising fraction runs the same
        // way round the rectangle on every side.
        switch (this.side) {
            case LEFT:
                px = bounds.getX();
                py = bounds.getY() + bounds.getHeight() * percent;
                break;
            case RIGHT:
                px = bounds.getX2();
                py = bounds.getY2() - bounds.getHeight() * percent;
                break;
            case TOP:
                px = bounds.getX2() - bounds.getWidth() * percent;
                py = bounds.getY();
                break;
            case BOTTOM:
                px = bounds.getX() + bounds.getWidth() * percent;
                py = bounds.getY2();
                break;
        }
        return new Point(px, py);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((arrowStyle == null) ? 0 : arrowStyle.hashCode());
        result = prime * result + side.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ConnectionPoint))
            return false;
        ConnectionPoint other = (ConnectionPoint) obj;
        if (arrowStyle != other.arrowStyle)
            return false;
        if (side != other.side)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ConnectionPoint " + side + ", " + arrowStyle;
    }

}
