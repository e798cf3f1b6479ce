/*
 * A Range whose unionValue updates this instance in place and returns it, instead of allocating a
 * new Range.
 */
package com.ibm.vis.engine.internal.data;

/**
 * A Range which, unlike Range, is mutable.
 * 
 */
@Deprecated
public class MutableRange extends Range {

    public MutableRange(double min, double max) {
        super(min, max);
    }

    @Override
    protected Range createTargetRange(double newMin, double newMax) {
        min = newMin;
        max = newMax;
        range = max - min;
        return this;
    }

}
