/*
 * Turns one data value into a legend size for an aesthetic, computing both results once in the
 * constructor and exposing them through getters. The value is first normalized by the aesthetic's
 * scale. The producer then maps it against a circle built from the default size, and its numeric
 * or percentage result becomes the size.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Circle;
import com.ibm.vis.engine.internal.struct.Dim;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DataValueAndSizeMapping {

    private double size;
    private final double dataValue;
    /**
     * Stays 0.0 when the aesthetic has no scale, since calculateZeroToOneValue then assigns
     * nothing.
     */
    private double zeroToOneClampedValue;
    private final Dim defaultSize;
    private final Aesthetic aesthetic;

    public DataValueAndSizeMapping(double dataValue, Aesthetic aesthetic, Dim defaultSize) {

        this.dataValue = dataValue;
        this.defaultSize = defaultSize;
        this.aesthetic = aesthetic;
        assert aesthetic != null;

        // Order matters: calculateSize reads zeroToOneClampedValue, so the normalized value must
        // be set first.
        calculateZeroToOneValue();
        calculateSize();
    }

    public final double getSize() {
        return size;
    }

    public final double getDataValue() {
        return dataValue;
    }

    public final double getZeroToOneClampedValue() {
        return zeroToOneClampedValue;
    }

    public final Dim getDefaultSize() {
        return defaultSize;
    }

    private void calculateSize() {

        // The radius is half the smaller side, so a 40 by 30 default gives a radius of 15.
        Circle defaultRenderer = new Circle(0, 0, Math.min(defaultSize.width, defaultSize.height) / 2);
        Object aestheticValue = aesthetic.getProducer().applyNumericMapping(defaultRenderer, zeroToOneClampedValue,
                aesthetic.getMapping(), null); // Select size here - Need to calculate actual size "value"

        if (aestheticValue == null) {
            aestheticValue = aesthetic.getProducer().getDefaultForNumeric(zeroToOneClampedValue);
        }

        // If both the mapping and the producer default yield null, size keeps its initial 0.0.
        if (aestheticValue != null) {
            if (BasicFactory.isNumber(aestheticValue)) {
                size = ((Number) aestheticValue).doubleValue();
            } else {
                // a percentage string such as "50%", relative to the default height
                String sizeStr = (String) aestheticValue;
                // Drops the last character and divides by 100, so "50%" becomes 0.5; with a
                // default height of 30 the size is 15.
                double perc = Double.parseDouble(sizeStr.substring(0, sizeStr.length() - 1)) / 100;
                size = perc * defaultSize.height;
            }
        }
    }

    private void calculateZeroToOneValue() {
        if (aesthetic.scale != null) {
            zeroToOneClampedValue = aesthetic.scale.toZeroOne(dataValue, aesthetic.valueProvider.getUnit(),
                    aesthetic.valueProvider.getSpan());
        }
    }

}
