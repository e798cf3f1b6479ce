package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * The locale and time zone arrive as plain strings; nothing here checks their format before they
 * reach the implementation.
 */
@Copyright("(C) Copyright Example Vendor")
public interface LocalizedDateFormatter
{

   /**
    * Returns the formatted date value of the current column and row in the given visualization.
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
    * @param locale
    *           the locale used for formatting
    * @param timeZone
    *           the timezone used for formatting
    * @return the formatted value to be used in the chart
    */
   public String formatLocalizedDate(Object value, int floatingPointLimit, String expectedDatatype, String visSpecName,
         String facetLevelUsedForColor, String locale, String timeZone);

}
