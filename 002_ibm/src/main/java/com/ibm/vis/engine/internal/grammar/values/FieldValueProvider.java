/*
 * Reads one column of a Row, found by the Field's index, and exposes the field's unit, range,
 * categories, label, granularity and formatter. When the field carries a category order, each raw
 * value is replaced by its position in that order. That happens only after enableOrdering(true);
 * while ordering is off, getNumber throws a SpecException for such a field. allowOrdering is the
 * only mutable state and persists across calls.
 */
package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

/**
 * {@link FieldValueProvider} provides values from data fields.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FieldValueProvider extends ValueProvider
{
    private final Field field;
    private final boolean includeInRange;
    /**
     * Starts false, so a field with an order throws until enableOrdering(true) is called.
     */
    private boolean allowOrdering;

    @SuppressWarnings("hiding")
    public FieldValueProvider( Integer span, Field field, boolean includeInRange )
    {
        super( span );
        // With assertions off a null field is accepted; getNumber then returns NaN, but the other
        // getters dereference it.
        assert ( field != null );
        this.field = field;
        this.includeInRange = includeInRange;
        this.allowOrdering = false;
    }

    @Override
    public double getNumber( Row row )
    {
        if ( field == null )
        {
            return Double.NaN;
        }
        int index = field.getIndex();
        // Missing row data, or an index past the end of the row, yields NaN instead of an array
        // exception.
        if ( row.data == null || index >= row.data.length )
        {
            return Double.NaN;
        }

        double mappedData = row.data[index];

        // If the field has a specified order and we are calling this method from the
        // stacked mark with a valid stacking field category we don't allow ordering
        // specification for other categories

        int[] fieldOrder = field.order;

        if ( fieldOrder != null )
        {
            if ( allowOrdering )
            {
                // Linear search on the value cast to int. For example, with order {2,0,1} a raw
                // value 0 is found at i=1 and becomes 1. A value not in the order keeps its raw
                // number.
                for ( int i = 0; i < fieldOrder.length; ++i )
                {
                    if ( fieldOrder[i] == (int) mappedData )
                    {
                        mappedData = i;
                        break;
                    }
                }
            }
            else
            {
                // Thrown for every row read while ordering is disabled, whether or not the value
                // appears in the order.
                throw new SpecException( "Order given for categories other than stacked values.",
                        ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null );
            }
        }

        return mappedData;
    }

    @Override
    public boolean getIncludeInRange()
    {
        return includeInRange;
    }

    @Override
    public boolean isCategorical()
    {
        // Depends on the field's unit being set, since its measure is read directly.
        return getUnit().measure.categorical;
    }

    @Override
    public Double getMinimalDataDiff()
    {
        return field.getMinimalDataDiff();
    }

    @Override
    public String[] getCategories()
    {
        return field.categories;
    }

    @Override
    public Range getRange()
    {
        return field.range;
    }

    @Override
    public String getLabel()
    {
        return field.label;
    }

    @Override
    public Field getBaseField()
    {
        return field;
    }

    @Override
    public Unit getUnit()
    {
        return field.unit;
    }

    @Override
    public Double getGranularity()
    {
        return field.granularity;
    }

    @Override
    public RAVEFormatter getFormatter()
    {
        return field.getSpecifiedFormatter();
    }

    @Override
    public void enableOrdering( boolean allowOrdering )
    {
        // Ordering supported by FieldValueProvider
        this.allowOrdering = allowOrdering;
    }

}
