/*
 * Tracks a pointer drag as either a freehand lasso path or an axis-aligned rectangle, and hands
 * the resulting polygon to an AddPolygonEffect for drawing. start sets the anchor point and the
 * first shape, definePoint extends or recomputes it, and stop clears it. Each of these goes
 * through showSelection, which repaints only when the shape object has changed. Shapes are tracked
 * before install, but nothing is drawn until install supplies a builder.
 */
package com.ibm.vis.engine.internal.interaction.selection;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.interaction.effect.AddPolygonEffect;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.EffectBuilder;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Poly;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2011,2013\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n"
		)
public class SelectionRenderer {
    protected final AddPolygonEffect selectionEffect;
    protected Point down;
    protected Point last;
    protected Poly shape;
    protected boolean lasso;
    /**
     * Holds the last shape passed to the effect. It is compared by identity, so every change must
     * produce a new Poly object.
     */
    private Poly shownShape;
    private EffectBuilder builder;
	private final VisContext visContext;

    public SelectionRenderer(JSONObject properties, VisContext visContext) {
        selectionEffect = new AddPolygonEffect(0, properties);
        this.visContext = visContext;
    }

    public void install(EffectBuilder builder) {
        this.builder = builder;
        selectionEffect.install(builder);
        // Starts with no polygon shown.
        selectionEffect.setPolygon(null);
    }

    public void start(double x, double y, boolean lasso) {
        down = new Point(x, y);
        last = down;
        this.lasso = lasso;
        if (lasso)
            shape = new Poly(new double[] { down.x }, new double[] { down.y }, true, null);
        else
            shape = makeRectanglePolygon();
        showSelection();
    }

    public void definePoint(double x, double y) {
        if (shape == null)
            return;
        // Moves under one unit of Manhattan distance are ignored. For example, going from (10,10)
        // to (10.4,10.5) sums to 0.9, so nothing changes.
        if ((Math.abs(x - last.x) + Math.abs(y - last.y)) < 1)
            return;
        last = new Point(x, y);
        if (lasso) {
            double[] xs;
            double[] ys;
            // Copies the points into arrays one longer, because a new Poly must be built for
            // showSelection to see a change.
            int n = shape.length();
            xs = new double[n + 1];
            ys = new double[n + 1];
            for (int i = 0; i < n; ++i) {
                xs[i] = shape.x[i];
                ys[i] = shape.y[i];
            }
            xs[n] = x;
            ys[n] = y;
            shape = new Poly(xs, ys, shape.filled,
                    shape.pathMaker);
        } else {
            shape = makeRectanglePolygon();
        }
        showSelection();
    }

    public void stop() {
        last = null;
        down = null;
        if (shape != null) {
            // Passing null through showSelection removes the drawn polygon.
            shape = null;
            showSelection();
        }
    }

    public void showEffect() {
        if (builder != null) {
            selectionEffect.setPolygon(null);// force update
            builder.requestRepaint();
        }
    }

    private Poly makeRectanglePolygon() {
        // Corners run down, (down.x,last.y), last, (last.x,down.y), tracing the perimeter. For
        // down (0,0) and last (5,3), this gives (0,0),(0,3),(5,3),(5,0).
        return new Poly(new double[] { down.x, down.x, last.x, last.x },
                new double[] { down.y, last.y, last.y, down.y }, true,
                null);
    }

    /**
     * Returns null before start or after stop.
     */
    public Poly getSelectionPoly() {
        return shape;
    }

    private void showSelection() {
        if (shape == shownShape)
            return;
        shownShape = shape;
        if (builder != null) {
            selectionEffect.setPolygon(shape);
            builder.requestRepaint();
        }
    }
}
