/*
 * Combines the number, localized number, string, date and localized date formatter contracts into
 * one interface, so a single implementing object can be given to each of the five separate
 * formatter setters of IVisConfiguration. Every method here is redeclared with @Override and
 * matches its parent's signature, so this interface adds no new behaviour.
 */
package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("(C) Copyright Example Vendor")
public interface DataFormatter extends NumberFormatter, LocalizedNumberFormatter, StringFormatter, DateFormatter,
      LocalizedDateFormatter
{

   /**
    * The parameter is named floatingPointPrecision where NumberFormatter says floatingPointLimit;
    * Java matches overrides by parameter types, so the names can differ.
    */
   @Override
   public String formatNumber(Number value, int floatingPointPrecision, String expectedDatatype,
         double binsize, double binstart, String visSpecName, String facetLevelUsedForColor);

   @Override
   public String formatString(String value, int maxlen, String visSpecName, String facetLevelUsedForColor);

   @Override
   public String formatDate(Object value, int floatingPointPrecision, String expectedDatatype,
         String visSpecName, String facetLevelUsedForColor);

   @Override
   public String formatLocalizedNumber(Number value, int floatingPointPrecision, String expectedDatatype,
         double binsize, double binstart, String visSpecName, String facetLevelUsedForColor, String locale);

   @Override
   public String formatLocalizedDate(Object value, int floatingPointPrecision, String expectedDatatype,
         String visSpecName, String facetLevelUsedForColor, String locale, String timeZone);

}
