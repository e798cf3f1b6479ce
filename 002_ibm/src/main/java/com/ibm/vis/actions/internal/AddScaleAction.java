/*
 * Installs a new scale on one coordinate dimension of a grammar spec: the private helper swaps in
 * a scale holding a single empty span and returns that span, and each public method fills it in,
 * with min, max and fit for numeric data or with a category list for categorical data.
 */
package com.ibm.vis.actions.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Product\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddScaleAction 
{

	/**
	 * Add a numeric scale (which contains max, min)
	 */
	public void addNumericScale(GrammarSpec spec, int paraId, double min, double max, String fit)
	{
	    SpanSpec sSpec = addScale(spec, paraId);
	    sSpec.min = min;
	    sSpec.max = max;
	    sSpec.fit = fit;
	}

    /**
     * paraId indexes coordinates.dimensions directly, so it must lie within that array; any scale
     * already on the dimension is replaced, not merged.
     */
    private SpanSpec addScale(GrammarSpec spec, int paraId) 
    {
        DimensionSpec dSpec = spec.coordinates.dimensions[paraId];

	    SpanSpec sSpec = new SpanSpec();

	    ScaleSpec scaleSpec = new ScaleSpec();
	    scaleSpec.spans = new SpanSpec[] { sSpec };

	    dSpec.scale = scaleSpec;
        return sSpec;
    }

    public void addCategoricalScale(GrammarSpec spec, int paraId, Number[] categories) 
    {
        SpanSpec sSpec = addScale(spec, paraId);
        sSpec.categories = categories;
    }

}
