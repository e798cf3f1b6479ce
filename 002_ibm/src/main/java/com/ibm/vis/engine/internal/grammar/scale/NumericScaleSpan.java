/*
 * A numeric span that hands every constructor argument unchanged to ContinuousScaleSpan and adds
 * only two things: a tick-free copy and a compatibility test. Two spans count as compatible when
 * they match on class, input unit and input numeric domain.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class NumericScaleSpan extends ContinuousScaleSpan
{

    public NumericScaleSpan(Unit unit, Integer maxTicks, ScaleFitInfo fit, RAVEFormatter formatter, VisContext visContext,
            Range outRange, String transformMethod, Number majorDivisions, Number minorDivisions, Range range, Field field,
            boolean hasUnitDefinedInSpec, boolean numDomainDefinedInSpec)
    {
        super(unit, maxTicks, fit, formatter, visContext, outRange, transformMethod, majorDivisions, minorDivisions, range,
                field, hasUnitDefinedInSpec, numDomainDefinedInSpec);
    }

    @Override
    public ContinuousScaleSpan makeCopyWithoutTickInfo()
    {
        // The copy passes null for both the second constructor argument and majorDivisions, and
        // keeps minorDivisions. It also passes the current inputNumDomain as the range, so the
        // copy starts from this span's present domain.
        return new NumericScaleSpan(inputUnit, null, fitInfo, specifiedFormatter, visContext, getOutRange(), transformMethod,
                null, minorDivisions, inputNumDomain, dataField, hasUnitDefinedInSpec, numDomainDefinedInSpec);
    }

	/**
	 * Do these spans refer to the same range of data
	 * 
	 * @param that
	 *            the other span
	 */
    @Override
    public boolean areCompatible(ScaleSpan that)
    {
        if (this == that)
            return true;
        // The instanceof test also accepts subclasses of NumericScaleSpan, so the final check
        // decides compatibility only on unit and domain.
        if (!(that instanceof NumericScaleSpan))
            return false;
        NumericScaleSpan other = (NumericScaleSpan) that;
        // Both the unit and the domain must be equal, so two spans over the same data but in
        // different units are not compatible.
        return (inputUnit.equals(other.inputUnit)) && (inputNumDomain.equals(other.inputNumDomain));
    }

}
