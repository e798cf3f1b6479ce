package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * maxlen is the label length limit, so an implementation can shorten long text. The name and facet
 * arguments identify where the label is used.
 */
@Copyright("(C) Copyright Example Vendor")
public interface StringFormatter
{

   /**
    * Returns the formatted value of the current column and row in the given visualization.
    * <p>
    *
    * @param value
    *           the value to be formatted
    * @param maxlen
    *           the maximum length supported in the label text.
    * @return the formatted value to be used in the chart.
    */
   public String formatString(String value, int maxlen, String visSpecName, String facetLevelUsedForColor);

}
