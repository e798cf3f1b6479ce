package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Like NumberFormatter with an added locale string. binSize and binStart carry the bin width and
 * origin when the value is a binned number.
 */
@Copyright("(C) Copyright Example Vendor")
public interface LocalizedNumberFormatter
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
    * @param locale
    *           the locale used for formatting
    * @return the formatted value to be used in the chart
    */
   public String formatLocalizedNumber(Number value, int floatingPointLimit, String expectedDatatype,
         double binSize, double binStart, String visSpecName, String facetLevelUsedForColor, String locale);

}
