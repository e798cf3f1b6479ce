package com.ibm.vis.engine.internal.grammar.values;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Simple {@link ValueProvider} base class for classes of elements to interact with mappings.
 * {@link ValueProvider}s provide data values normalized via span, with the minimum being 0 and the
 * maximum being 1.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class ValueProvider
{
    /**
     * Defines the types of {@link ValueProvider} that are available. NONE is the default.
     */
    public static enum ProviderType
    {
        NONE, PERCENTAGE
    };

    /**
     * Stores the {@link ProviderType}
     */
    protected ProviderType type;
    /**
     * Null means no span; it is passed on unchanged to the scale when mapping values.
     */
    private Integer span = null;

    public ValueProvider( Integer span )
    {
        super();
        type = ProviderType.NONE;
        this.span = span;
    }

    /**
     * Get the value in data format.
     */
    public abstract double getNumber( Row row );

    /**
     * Transform this value into zero-one space. If based on data, this method requires additional
     * transformation. If none-data based this simply needs to transform the fraction to zero-one
     * space is also available.
     */
    public Double toZeroOne( double value, Scale scale )
    {
        return scale.toZeroOne( value, getUnit(), getSpan() );
    }

    /**
     * Gets the scale span matching the value. Default implementation uses the unit.
     */
    public ScaleSpan getMatchingSpan( Number value, Scale scale )
    {
        return scale.getMatchingSpan( value, getUnit() );
    }

    public abstract boolean getIncludeInRange();

    public abstract Field getBaseField();

    public abstract boolean isCategorical();

    public abstract String getLabel();

    public abstract Unit getUnit();

    public abstract Double getGranularity();

    public abstract Range getRange();

    public Double getMinimalDataDiff()
    {
        return null;
    }

    /**
     * Returns the formatter for this provider or null if no formatter is specified.
     */
    public RAVEFormatter getFormatter()
    {
        return null;
    }

    /**
     * Gets the categories that are defined for this provider. The method may return an empty array,
     * if there are no categories. It returns null if the units of the provider are not of a
     * categorical nature.
     */
    public String[] getCategories()
    {
        // Null for non-categorical or missing units, and empty rather than null for categorical
        // units, as the javadoc requires. Subclasses keep this distinction.
        if ( ( getUnit() == null ) || !getUnit().measure.categorical )
        {
            return null;
        }
        return new String[0];
    }

    public final Integer getSpan()
    {
        return span;
    }

    public ProviderType getType()
    {
        return type;
    }

    /**
     * Enables ordering of values on subclasses supporting order specification.
     */
    public abstract void enableOrdering( boolean allowOrdering );
}
