package com.ibm.vis.engine.internal.grammar.units;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.PreferredSizeSpec;

/**
 * This class provides methods to convert between different measures/units.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class UnitConverter
{
    /**
     * Pixels per inch; lengths given in "in" are multiplied by this, so "2in" gives 192 px.
     */
    public static final double IN_PX = 96;

    /**
     * Converts a value between units of the same measure. Returns the value unchanged for
     * identical units or for measures that only match abstractly, and NaN when the measures cannot
     * be converted.
     */
    public static double convert( double value, Unit from, Unit to )
    {
        // Is there a faster quick exit than "from == to"?
        if ( from == to )
        {
            return value;
        }

        /// DateTime/Time conversions normally should never be attempted, since they do not make much
        /// sense in general. However, the time part of datetimes can be very useful.
        if ( from.measure == Measure.TIME && to.measure == Measure.DATETIME )
        {

            // A duration converted to DATE is expressed in days, and one converted to TIMESTAMP in
            // seconds, so the recursive call only ever handles a TIME to TIME conversion.
            if ( to == Unit.DATE )
            {
                return convert( value, from, Unit.DAY );
            }
            else if ( to == Unit.TIMESTAMP )
            {
                return convert( value, from, Unit.SECOND );
            }
        }
        else if ( to.measure == Measure.TIME && from.measure == Measure.DATETIME )
        {
            // The reverse of the case above: DATE is read as days and TIMESTAMP as seconds before
            // converting to the target time unit.
            if ( from == Unit.DATE )
            {
                return convert( value, Unit.DAY, to );
            }
            else if ( from == Unit.TIMESTAMP )
            {
                return convert( value, Unit.SECOND, to );
            }
        }
        /// Datetime/Time conversions --END

        // The same measure but different system of units cases are currently not handled properly

        if ( from.measure != to.measure )
        {
            // If there is a match in measure that means one of the measures is abstract, just return
            // value
            if ( from.measure.matches( to.measure ) )
            {
                return value;
            }
            // If there is no match that means units cannot be converted
            return Double.NaN;
        }

        // Base factors map each unit onto the common base of its measure; a factor of zero marks a
        // unit that needs an offset or a calendar rule instead.
        double basef = from.baseConversionFactor;
        double baset = to.baseConversionFactor;

        // DEVNOTE If there's a 0 in here, they are special cases and a different
        // method is used (see below)
        if ( basef == 0 || baset == 0 )
        {
            return convertSpecialCases( value, from, to );
        }

        // Goes through the base unit, e.g. with factors 60 for one unit and 1 for the other, 2
        // becomes 2 * 60 / 1 = 120.
        return value * basef / baset;
    }

    public static Range convertRange( Range range, Unit from, Unit to )
    {
        // Each end is converted on its own, so for units with an offset the min and max stay in
        // order because all conversions here increase with their input.
        double min = convert( range.getMin(), from, to );
        double max = convert( range.getMax(), from, to );
        return new Range( min, max );
    }

    /**
     * Temperature and month/year conversions are not possible via constant base factors.
     */
    private static double convertSpecialCases( double value, Unit from, Unit to )
    {
        // Only the listed pairs are handled; any other combination of special units falls through
        // to NaN.
        if ( from.measure == Measure.TEMPERATURE )
        {
            if ( from == Unit.CELSIUS && to == Unit.FAHRENHEIT )
            {
                // 100 C gives 100 * 1.8 + 32 = 212 F.
                return value * 1.8 + 32.;
            }
            else if ( from == Unit.FAHRENHEIT && to == Unit.CELSIUS )
            {
                return ( value - 32. ) / 1.8;
            }
            else if ( from == Unit.CELSIUS && to == Unit.KELVIN )
            {
                return value + 273.15;
            }
            else if ( from == Unit.KELVIN && to == Unit.CELSIUS )
            {
                return value - 273.15;
            }
            else if ( from == Unit.FAHRENHEIT && to == Unit.KELVIN )
            {
                // 212 F gives (212 - 32) / 1.8 + 273.15 = 373.15 K.
                return ( value - 32. ) / 1.8 + 273.15;
            }
            else if ( from == Unit.KELVIN && to == Unit.FAHRENHEIT )
            {
                return ( value - 273.15 ) * 1.8 + 32.;
            }
        }
        else if ( from.measure == Measure.TIME )
        {
            if ( from == Unit.MONTH && to == Unit.YEAR )
            {
                // Months and years have no fixed factor against the other time units, but against
                // each other the ratio is always 12, e.g. 18 months give 1.5 years.
                return value / 12.;
            }
            if ( from == Unit.YEAR && to == Unit.MONTH )
            {
                return value * 12.;
            }
        }
        return Double.NaN;
    }

    /**
     * Interpret mimimum, maximum and preferred values for widths and heights. The preferred value is
     * determined as follows: 1) if preferred is set, it is clamped to maximum and minimum where
     * those are set 2) if preferred is null and the maximum or minimum are set, then we will use the
     * following preference (maximum+minimum)/2, if both are set maximum, if maximum is set minimum,
     * if minimum is set
     * 
     * @param o null, a Number, a String or a PreferredSizeSpec, if null, the method returns null
     * @param base base value for interpreting percent
     * @param secondBase base value for interpreting percent%
     * @return null if the object is too weird to be converted or the result of the parsing at value
     *         level
     */
    public static Double convertLength( Object o, Number base, Number secondBase )
    {
        // Null means the length is unset, and a PreferredSizeSpec treats that as "no constraint".
        if ( o == null )
        {
            return null;
        }
        if ( BasicFactory.isNumber( o ) )
        {
            double res = ( (Number) o ).doubleValue();
            // NaN is treated as unset so that callers only have to check for null.
            return Double.isNaN( res ) ? null : res;
        }
        if ( BasicFactory.isString( o ) )
        {
            String st = (String) o;
            int len = st.length();
            // "%%" must be tested before "%", because a string ending in "%%" also ends in "%".
            // "50%%" gives 0.5 * secondBase.
            if ( st.endsWith( "%%" ) )
            {
                if ( secondBase == null )
                {
                    return null;
                }
                // Multiplying by base / 100 turns the percentage into a fraction of the base, e.g.
                // "25%%" with a secondBase of 400 gives 100.
                return tryParse( st.substring( 0, len - 2 ), secondBase.doubleValue() / 100 );
            }
            else if ( st.endsWith( "%" ) )
            {
                if ( base == null )
                {
                    return null;
                }
                return tryParse( st.substring( 0, len - 1 ), base.doubleValue() / 100 );
            }
            else if ( st.endsWith( "px" ) )
            {
                return tryParse( st.substring( 0, len - 2 ), 1 );
            }
            else if ( st.endsWith( "pt" ) )
            {
                // The factors are pixels per unit at 96 px per inch, e.g. 72 pt = 1 in, so "72pt"
                // gives about 96.
                return tryParse( st.substring( 0, len - 2 ), 1.3333333344 );
            }
            else if ( st.endsWith( "pc" ) )
            {
                return tryParse( st.substring( 0, len - 2 ), 16.0000000032 );
            }
            else if ( st.endsWith( "cm" ) )
            {
                return tryParse( st.substring( 0, len - 2 ), 37.795275590399996 );
            }
            else if ( st.endsWith( "mm" ) )
            {
                return tryParse( st.substring( 0, len - 2 ), 3.7795275551999996 );
            }
            else if ( st.endsWith( "in" ) )
            {
                return tryParse( st.substring( 0, len - 2 ), IN_PX );
            }
            else
            {
                // A string without a suffix is read as plain pixels; an unknown suffix fails to
                // parse, so the result is null.
                return tryParse( st, 1 );
            }
        }
        else
        {
            // Anything else is assumed to be a PreferredSizeSpec
            PreferredSizeSpec pss = (PreferredSizeSpec) o;
            Double preferred = ( pss.preferred == null ) ? null : convertLength( pss.preferred, base,
                    secondBase );
            Double max = ( pss.max == null ) ? null : convertLength( pss.max, base, secondBase );
            Double min = ( pss.min == null ) ? null : convertLength( pss.min, base, secondBase );

            // determine preferred value
            if ( preferred == null )
            {
                // With no preferred value the midpoint of the bounds is used, e.g. min 100 and max
                // 300 give 200. When neither bound is set, the result is null.
                if ( max != null && min != null )
                {
                    preferred = 0.5 * ( max + min );
                }
                else if ( max != null )
                {
                    preferred = max;
                }
                else
                {
                    preferred = min;
                }
            }
            else
            {
                // Max is applied before min, so if min is greater than max the result is min.
                if ( max != null )
                {
                    preferred = ( preferred.doubleValue() > max.doubleValue() ) ? max : preferred;
                }

                if ( min != null )
                {
                    preferred = ( preferred.doubleValue() < min.doubleValue() ) ? min : preferred;
                }
            }

            return preferred;
        }
    }

    /**
     * Anything that is neither null nor a Number is cast to String, so any other type raises a
     * ClassCastException.
     */
    public static boolean isNegativeLength( Object height )
    {
        if ( height == null )
        {
            return false;
        }

        if ( BasicFactory.isNumber( height ) )
        {
            return ( (Number) height ).doubleValue() < 0;
        }
        return ( (String) height ).startsWith( "-" );
    }

    private static Double tryParse( String st, double multiplyResult )
    {
        try
        {
            double result = Double.parseDouble( st ) * multiplyResult;
            // Any parse failure, including an empty prefix such as "px", gives null instead of an
            // exception.
            return ( Double.isNaN( result ) ) ? null : result;

        } catch ( Exception e )
        {
            return null;
        }

    }
}
