/*
 * Sorts flow shapes so that the one with the larger extent comes first. In vertical mode it
 * compares bounds heights, otherwise widths. Ties are broken by the first data row.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Rect;

import java.util.Comparator;

/**
 * The Class SankeyOrder.
 */
class SankeyOrder implements Comparator<Shape> {

    /** The vertical. */
    private final boolean vertical;

    /**
     * Instantiates a new sankey order.
     *
     * @param vertical the vertical
     */
    public SankeyOrder(boolean vertical) {
        this.vertical = vertical;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Shape o1, Shape o2) {
    	if (o1 == o2)
    		return 0;
        Rect r1 = o1.getBounds();
        Rect r2 = o2.getBounds();

        // A positive delta returns -1, which puts the larger shape first. For example, heights 30
        // and 10 give a delta of 20 and a result of -1.
        double delta = vertical ? r1.getHeight() - r2.getHeight() : r1.getWidth() - r2.getWidth();
        if (delta == 0) {
        	return o1.getRows()[0] - o2.getRows()[0];
        }
        return delta > 0 ? -1 : 1;
    }
}
