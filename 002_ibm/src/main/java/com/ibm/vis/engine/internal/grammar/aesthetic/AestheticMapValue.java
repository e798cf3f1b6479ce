/*
 * Holds one stop of an aesthetic mapping: the value, its data index and the stop's position in [0,
 * 1]. The position is computed once by the scale in the constructor.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class AestheticMapValue {
    protected Number zeroToOne;
    protected final Object value;
    protected Number index;

    public AestheticMapValue(Object value, Number index, Scale scale, ValueProvider valueProvider) {
        this.value = value;
        this.index = index;
        // Positions the index on the scale using the provider's unit and span.
        zeroToOne = scale.toZeroOne(index.doubleValue(), valueProvider.getUnit(), valueProvider.getSpan());

        // The scale may have no position for this index; fall back to the start.
        if (zeroToOne == null)
            zeroToOne = 0;
    }

    public Number getStop() {
        return zeroToOne;
    }

    public int getIndex() {
        // Fractional indices are truncated: 2.9 gives 2.
        return index.intValue();
    }

    public final Object getValue() {
        return value;
    }
}
