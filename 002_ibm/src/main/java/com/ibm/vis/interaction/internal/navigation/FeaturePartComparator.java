/*
 * Orders FeatureParts by the X or Y of their anchors, through the shared X and Y instances, for
 * sorting the part lists.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;

import java.util.Comparator;

/**
 * Need to compare X or Y coordinate values
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Systems\r\n\r\nAcme Systems Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Systems 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems\r\n\r\n")
public class FeaturePartComparator implements Comparator {
    public static final FeaturePartComparator X = new FeaturePartComparator(true);
    public static final FeaturePartComparator Y = new FeaturePartComparator(false);

    private boolean isX;

    private FeaturePartComparator(boolean useX) {
      isX = useX;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Point pos1 = ((FeaturePart)o1).getAnchor();
        Point pos2 = ((FeaturePart)o2).getAnchor();

        double diff = isX ? pos1.getX() - pos2.getX() :
                             pos1.getY() - pos2.getY();
        // Truncation alone would make a gap such as 0.4 compare as equal; rounding it up to 1
        // keeps the order, while a gap of -0.4 floors to -1, so only identical coordinates give 0.
        if (diff < 1.0 && diff > 0 )
            diff = 1;

        return (int)Math.floor(diff);
    }
}
