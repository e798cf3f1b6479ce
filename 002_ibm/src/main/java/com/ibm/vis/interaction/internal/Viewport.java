/*
 * Keeps a visible window, a [low, high] pair, for each coordinate dimension of a grammar
 * specification, starting at [0, 1] per dimension. setViewport and the two pan methods change the
 * windows. updateGrammarSpec then writes them into a spec by rescaling the output range of every
 * span of every dimension's scale, so that the window's part of the range fills the span's former
 * output range. The spec given to updateGrammarSpec must have as many dimensions as the one used
 * to build this object.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanOutRangeSpec;
import com.ibm.vis.spec.internal.SpanSpec;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class Viewport {
    /**
     * Holds one two-element array per dimension. setViewport keeps index 0 at or below index 1,
     * and panning shifts both ends by the same amount, so the width never changes.
     */
    private double[][] viewports;

    public Viewport(GrammarSpec grammarSpec) {
        if ((grammarSpec == null) || (grammarSpec.coordinates == null)
                || (grammarSpec.coordinates.dimensions == null)) {
            this.viewports = new double[0][];
        } else {
            int l = grammarSpec.coordinates.dimensions.length;
            this.viewports = new double[l][];
            for(int i = 0; i < l; ++i) {
                this.viewports[i] = new double[] {0,1};
            }
        }
    }
    
    int getDimensions() {
        return viewports.length;
    }

    public double[][] getViewport() {
        int l = viewports.length;
        double[][] ret = new double[l][];
        for(int i = 0; i < l; ++i) {
            // Each pair is copied, so callers cannot change the stored windows through the result.
            ret[i] = new double[] {viewports[i][0],viewports[i][1]};
        }
        return ret;
    }
    public void setViewport(double[][] d) {
        int l = viewports.length;
        // Dimensions beyond the shorter of the two lengths are left unchanged. Each d[i] needs at
        // least two entries, and a reversed pair such as {0.8, 0.3} is stored as [0.3, 0.8].
        if (d.length < l) l = d.length;
        for(int i = 0; i < l; ++i) {
            viewports[i][0] = Math.min(d[i][0],d[i][1]);
            viewports[i][1] = Math.max(d[i][0],d[i][1]);
        }
    }
    void panBy(double[] percent) {
        int l = viewports.length;
        if (percent.length < l) l = percent.length;
        for(int i = 0; i < l; ++i) {
            // The shift is added as is, in the same units as the window.
            viewports[i][0]+=percent[i];
            viewports[i][1]+=percent[i];
        }
    }
    void panByProportion(double[] delta) {
        int l = viewports.length;
        if (delta.length < l) l = delta.length;
        for(int i = 0; i < l; ++i) {
            // The shift is a fraction of the window width: for [0.2, 0.6] and delta 0.5, change is
            // 0.2, giving [0.4, 0.8].
            double change = (delta[i]*(viewports[i][1]-viewports[i][0]));
            viewports[i][0]+=change;
            viewports[i][1]+=change;
        }
    }
    void updateGrammarSpec(GrammarSpec grammarSpec) {
        if ((grammarSpec == null) || (grammarSpec.coordinates == null)
                || (grammarSpec.coordinates.dimensions == null)) {
            // A spec without dimensions matches only a viewport with zero dimensions.
            if (viewports.length==0) return;
            throw new EngineException("Grammar specification does not match viewport", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }

        if (viewports.length!= grammarSpec.coordinates.dimensions.length) throw new EngineException("Grammar specification does not match viewport", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
 
        int n = viewports.length;
        for (int i=0; i<n; i++) {
            DimensionSpec dim = grammarSpec.coordinates.dimensions[i];
            ScaleSpec sc = dim.scale;
            if (sc==null) {
                // A missing scale or span list is created inside the given spec, which is changed
                // in place.
                sc = new ScaleSpec();
                dim.scale = sc;
            }
            if (sc.spans == null) {
                SpanSpec span = new SpanSpec();
                sc.spans = new SpanSpec[] {span};
            }
            for (int j=0; j<sc.spans.length; j++) {
                SpanSpec span = sc.spans[j];
                updateSpan(span,viewports[i]);
            }
        }        
    }
    
    static void updateSpan(SpanSpec span, double[] viewport) {
        if (span.outRange==null) {
            span.outRange = new SpanOutRangeSpec();
        }
        double min = span.outRange.min==null?0:span.outRange.min.doubleValue();
        double max = span.outRange.max==null?1:span.outRange.max.doubleValue();
        // v is the output length the whole range needs so that the window fills [min, max].
        // Example: the default range 0..1 and the window [0.25, 0.75] give v = 2, min = -0.5 and
        // max = 1.5. Under p -> min + v*p, 0.25 then goes to 0 and 0.75 to 1. The range read is
        // the span's current one, so a second call on the same spec rescales again.
        double v = (max-min)/(viewport[1]-viewport[0]);
        min-=v*viewport[0];
        max=min+v;
        span.outRange.min = min;
        span.outRange.max = max;
    }
 
}
