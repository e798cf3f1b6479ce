/*
 * Orders parameters for resolution: parameters with a resolve order come first, in ascending
 * order; parameters without one follow, ordered by their index among themselves.
 */
package com.ibm.vis.template;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ParameterResolveOrderComparator implements Comparator {

    /**
     * Raw Comparator: both arguments are cast to Parameter.
     */
    @Override
    public int compare(Object o1, Object o2) {

        if((((Parameter)o1).getResolveOrder() != null) &&
           (((Parameter)o2).getResolveOrder() != null)){
            // Both have an order, so their difference decides; for example 2 against 5 gives -3,
            // which puts 2 first.
            return ((Parameter)o1).getResolveOrder().intValue() -
                   ((Parameter)o2).getResolveOrder().intValue();
        }else if ((((Parameter)o1).getResolveOrder() == null) &&
                  (((Parameter)o2).getResolveOrder() == null)) {
            //if both are having resolveorder null return the index.
            return (((Parameter)o1).getIndex().intValue() -
                    ((Parameter)o2).getIndex().intValue());
        } else if (((Parameter)o1).getResolveOrder() == null ){
            // A parameter without an order sorts after one that has an order.
            return 1 ;
        } else {
            return -1;
        }


    }
}
