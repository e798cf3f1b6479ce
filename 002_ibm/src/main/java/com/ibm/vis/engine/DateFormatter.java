package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Implementations are registered through IVisConfiguration.setDateFormatter. The value is typed
 * Object rather than a date class, so implementations must handle whatever representation
 * expectedDatatype describes.
 */
@Copyright("(C) Copyright Example Vendor")
public interface DateFormatter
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
    *           how the value was interpreted
    * @param visSpecName
    *           the visualization specification name.
    * @param facetLevelUsedForColor
    *           the facet level being evaluated.
    * @return the formatted value to be used in the chart
    */
   public String formatDate(Object value, int floatingPointLimit, String expectedDatatype, String visSpecName,
         String facetLevelUsedForColor);

}
