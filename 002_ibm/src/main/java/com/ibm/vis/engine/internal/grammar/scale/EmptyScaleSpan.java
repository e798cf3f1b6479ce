/*
 * A scale span that holds no ticks, range or values. Its conversions return null, its tick setup
 * and tick-adding methods do nothing, and its counts return zero, so callers get nothing to place
 * or draw. Unit checks are still made: isApplicable compares only the unit measure, while
 * isUnitApplicable rejects all input. It is compatible only with other empty spans.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.geom.Dim;

import java.util.List;

@Copyright(
        "\r\n" +
                "\r\n" +
                "Licensed Materials - Property of Acme\r\n" +
                "\r\n" +
                "Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
                "\r\n" +
                "(C) Copyright Acme Corp. 2011, 2013\r\n" +
                "\r\n" +
                "US Government Users Restricted Rights - Use, duplication or\r\n" +
                "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n" +
                "\r\n")
/**
 * Scale span without ticks, ranges or values.
 */
public class EmptyScaleSpan extends ScaleSpan {
    public EmptyScaleSpan(Unit inputUnit, Integer unitIndex, ScaleFitInfo fitInfo, RAVEFormatter formatter, VisContext visContext, Range outRange, String parentId) {
        super(inputUnit, unitIndex, fitInfo, formatter, visContext, outRange, parentId);
    }

    @Override
    public void addMinorTicks(List<Tick> ticksToIntroduce) {
    }

    @Override
    public void addTicks(List<Tick> ticksToIntroduce, boolean includeFormatting) {
    }

    @Override
    public Range getInputRange() {
        // No input range exists, so callers receive null rather than an empty Range and must check
        // for it.
        return null;
    }

    @Override
    public Range getAdjustedInputRange() {
        return null;
    }

    @Override
    public Dim getMaxTickLabelSize(Font font) {
        // A zero-size label box, since no tick labels are ever made.
        return new Dim(0, 0);
    }

    @Override
    public Double zeroOneToDataValue(double zeroOne) {
        return null;
    }

    @Override
    public double getTickMin() {
        // NaN marks the tick start as undefined; any arithmetic done with it also gives NaN.
        return Double.NaN;
    }

    @Override
    public double getTickSize() {
        return Double.NaN;
    }

    @Override
    public Unit getTickUnit() {
        return null;
    }

    @Override
    public void setupForTickCount(int maxTickCount, int minTickCount) {
    }

    @Override
    public void setupMaxTickCount(int maxTicks)
    {
    }

    /**
     * Zero, consistent with addTicks adding nothing.
     */
    @Override
    public int computeTickCount() {
        return 0;
    }

    @Override
    public Double toZeroOne(Number dataValue, Unit unit, boolean clamp) {
        return null;
    }

    @Override
    public int getCategoryCount() {
        return 0;
    }

    @Override
    public boolean isApplicable(Unit unit) {
        // A null unit counts as applicable, and only the measure is compared, not the unit name.
        return (unit == null || unit.measure.matches(inputUnit.measure));
    }

    @Override
    public double getGoodDisplaySpanSize() {
        return 1;
    }

    @Override
    public void addAllTicks(List<Tick> ticksToIntroduce, boolean includeFormatting) {
        // Delegates to addTicks, so the list is left unchanged here as well.
        addTicks(ticksToIntroduce, includeFormatting);
    }

    @Override
    public Double getBase(boolean upperEnd) {
        return null;
    }

    @Override
    public boolean isUnitApplicable(Number data, Unit baseUnit) {
        // Returns false for all data and units, even a null unit that isApplicable would accept.
        return false;
    }

    @Override
    public double getDataMaxValue() {
        return -1;
    }

    @Override
    public Tick createTickForLocation(double axialPosition) {
        return null;
    }

    /**
     * @return true if this scale is fully compatible with the passed scale. Units may differ and the ranges relative to
     *         each other may differ, provided each unit is compatible with each other.
     */
    @Override
    public boolean areCompatible(ScaleSpan otherScaleSpan)
    {
        // Any two empty spans are compatible, whatever their units, because neither carries labels
        // or ranges to compare.
        return (otherScaleSpan != null && otherScaleSpan instanceof EmptyScaleSpan);
    }
}
