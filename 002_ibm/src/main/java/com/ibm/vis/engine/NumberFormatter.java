package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Registered through IVisConfiguration.setNumberFormatter. binSize and binStart are passed with
 * every value so an implementation can label bins as well as single numbers.
 */
@Copyright("(C) Copyright Example Vendor")
public interface NumberFormatter
{

   /**
    * Returns the formatted value of the current column and row in the given visualization.
    * <p>
    *
    * @param value
    *           the value to be formatted
    * @param floatingPointLimit
    *           the maximum number of digits supported in the label text for floating point numbers.
    * @param expectedDatatype
    *           how the number was interpreted to get a double
    * @param visSpecName
    *           the visualization specification name.
    * @param facetLevelUsedForColor
    *           the facet level being evaluated.
    * @return the formatted value to be used in the chart
    */
   public String formatNumber(Number value, int floatingPointLimit, String expectedDatatype,
         double binSize, double binStart, String visSpecName, String facetLevelUsedForColor);

}
