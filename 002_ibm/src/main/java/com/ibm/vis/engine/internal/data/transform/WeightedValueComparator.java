/*
 * Orders WeightedValue objects by value alone and ignores weight. A NaN difference compares as
 * equal, because only the sign of the difference is returned.
 */
package com.ibm.vis.engine.internal.data.transform;

import java.util.Comparator;

class WeightedValueComparator implements Comparator  {

    @Override
	public int compare(Object o1, Object o2) {
        WeightedValue wv1 = (WeightedValue)o1;
        WeightedValue wv2 = (WeightedValue)o2;

        double val = wv1.getValue() - wv2.getValue();
        int result = 0;
        if (val > 0.0) {
            result = 1;
        }
        else if (val < 0.0) {
            result = -1;
        }
        return result;
    }

}
