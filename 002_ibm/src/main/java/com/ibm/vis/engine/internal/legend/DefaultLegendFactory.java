/*
 * Registers a single legend factory with the extension manager. On a request for the
 * "defaultLegend" id, the factory picks a legend class from the spec's method and orientation.
 * Callers pass the spec, the Vis, the maximum size and the aesthetics packed together in one
 * Object array.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.extension.ExtensionFactory;
import com.ibm.vis.extension.internal.RAVEExtensionManager;
import com.ibm.vis.spec.LegendSpec;

/**
 * Default factory for legends, registered once with the extension manager.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class DefaultLegendFactory implements ExtensionFactory {

    /**
     * Read and set only inside the synchronized registerExtensions, so concurrent callers register
     * the factory at most once.
     */
    private static boolean initialized = false;

    public static synchronized void registerExtensions() {

        if (!initialized) {
            initialized = true;
            RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultLegendFactory());
        }
    }

    public Object newInstance(String id, Object data) {

        // Returns null for any id other than "defaultLegend" before data is touched, so data is
        // not inspected for those ids.
        if (!"defaultLegend".equals(id)) {
            return null;
        }

        // data must be an Object array of at least four entries in the order spec, Vis, Dim,
        // Aesthetic array; a shorter array or other types throw at these casts.
        Object[] passedInstances = (Object[]) data;
        LegendSpec legendSpec = (LegendSpec) passedInstances[0];
        Vis vis = (Vis) passedInstances[1];
        Dim maxSize = (Dim) passedInstances[2];
        Aesthetic[] aestheticsToCreateLegendFor = (Aesthetic[]) passedInstances[3];

        if (legendSpec == null) {
            return null;
        }
        // method is checked before orientation, so a "stagger" spec with horizontal orientation
        // still gets a StaggerSwatchLegend. A null or unknown method with any orientation other
        // than "horizontal" falls through to VerticalSwatchLegend.
        if ("continuous".equals(legendSpec.method)) {
            return new ColorGradientStripLegend(legendSpec, aestheticsToCreateLegendFor, maxSize, vis);
        }
        if ("axis".equals(legendSpec.method)) {
            return new ContinuousLineStripLegend(legendSpec, aestheticsToCreateLegendFor, maxSize, vis);
        }
        if ("stagger".equals(legendSpec.method)) {
            return new StaggerSwatchLegend(legendSpec, aestheticsToCreateLegendFor, maxSize, vis);
        }
        if ("horizontal".equals(legendSpec.orientation)) {
            return new HorizontalSwatchLegend(legendSpec, aestheticsToCreateLegendFor, maxSize, vis);
        }
        return new VerticalSwatchLegend(legendSpec, aestheticsToCreateLegendFor, maxSize, vis);
    }
}
