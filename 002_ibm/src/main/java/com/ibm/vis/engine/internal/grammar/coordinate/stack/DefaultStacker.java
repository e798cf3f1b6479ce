/*
 * Stacks a shape by moving it vertically by the offset that StackState returns for its center x
 * and a chosen reference y.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DefaultStacker implements Stacker {

    private final StackState stackState;

    public DefaultStacker(StackState stackState) {
        this.stackState = stackState;
    }

    public Shape stack(Shape shape, double base,double origin) {
        Rect rect = shape.getBounds();
        double y;
        
        // Both values pass through MathUtil.r3 before they are compared, and a zero-height shape
        // takes the else branch even when it starts at the origin.
        if((MathUtil.r3(rect.getY()).doubleValue()==MathUtil.r3(origin).doubleValue()) && (rect.getHeight() >0 )) {
            // always positive bars should always pick their top            
            y = rect.getY() + rect.getHeight();
            		
        } 
        else {
            // for all other shapes select the one closest to stacking axes            
            y=rect.getY();
        }
        // The shape is transformed in place, and the same object is returned.
        shape.affine(1, 0, 1, -stackState.getStackingOffset(rect.getCenterX(), y, origin), false);
        return shape;
    }

}
