/*
 * Bundles the arguments of one formatting call, namely the raw value, the spec formatter, the row
 * index, the field id, the range and the unit, plus a flag saying whether the value is numeric.
 * This lets them be carried together and duplicated with clone.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FormatInfo
{
    private Object dataValue;
    private RAVEFormatter specifiedFormatter;
    private int rowIx;
    private String id;
    private Range range;
    private Unit unit;
    /**
     * Defaults to false, so a new instance counts as non-numeric until setNumeric(true) is called.
     */
    private boolean isNumericValue = false;
    
    /**
     * A shallow copy built field by field without super.clone. The formatter, range, unit and data
     * value objects are shared with the original, so mutating a Range through one instance is seen
     * by the other, while setters on the copy leave the original untouched.
     */
    @Override
    public final FormatInfo clone()
    {
        FormatInfo out = new FormatInfo();
        out.dataValue = this.dataValue;
        out.specifiedFormatter = this.specifiedFormatter;
        out.rowIx = this.rowIx;
        out.range = this.range;
        out.id = this.id;
        out.unit = this.unit;
        out.isNumericValue = this.isNumericValue;
        return out;
    }
    
    public final Object getDataValue()
    {
        return dataValue;
    }

    public final void setDataValue(Object dataValue)
    {
        this.dataValue = dataValue;
    }

    public final RAVEFormatter getSpecifiedFormatter()
    {
        return specifiedFormatter;
    }

    public final void setSpecifiedFormatter(RAVEFormatter specifiedFormatter)
    {
        this.specifiedFormatter = specifiedFormatter;
    }

    public final int getRowIx()
    {
        return rowIx;
    }

    public final void setRowIx(int rowIx)
    {
        this.rowIx = rowIx;
    }

    public final String getId()
    {
        return id;
    }

    public final void setId(String id)
    {
        this.id = id;
    }

    public final Range getRange()
    {
        return range;
    }

    public final void setRange(Range range)
    {
        this.range = range;
    }

    public final Unit getUnit()
    {
        return unit;
    }

    public final void setUnit(Unit unit)
    {
        this.unit = unit;
    }

    public final boolean isNumeric()
    {
        return isNumericValue;
    }

    public final void setNumeric(boolean isNumeric)
    {
        this.isNumericValue = isNumeric;
    }
}
