/*
 * Orders label shapes by the Y coordinate of their bounds, largest Y first, so a sort places
 * labels from greatest Y to smallest; labels with equal Y compare as equal, and a stable sort
 * keeps their input order.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CollisionHandlerLabelComparator implements Comparator {
    
    @Override
    public int compare(Object l1, Object l2) {
        Shape label1 = (Shape) l1;
        Shape label2 = (Shape) l2;
        
        // Example: Y values 10 and 20 return 1, so the first label sorts after the second.
        if (label1.getBounds().getY() < label2.getBounds().getY()){
            return 1;
        }else if (label1.getBounds().getY() > label2.getBounds().getY()){
            return -1;
        }
        
        return 0;

    }
}
