/*
 * Formats numbers, strings and dates for one visualization by trying formatters in a fixed order:
 * the integrator's localized formatter, then its plain formatter, then the formatter from the
 * spec, and finally a default formatter. A null result from an integrator formatter means "not
 * handled" and passes control to the next stage, so an integrator only needs to format the values
 * it cares about. The locale comes from the VisContext when it has one, otherwise from
 * LocaleUtil's default. FormatWrapper copies the five public integrator fields, and
 * hasCustomNumberFormatter looks inside FormatWrapper to tell real custom formatters from
 * RAVEFormatter instances.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.LocaleUtil;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FormatContext
{
    /**
     * Integrator formatters, set directly by callers; each may stay null, and its stage in the
     * fallback chain is then skipped.
     */
    public NumberFormatter integratorNumberFormatter = null;
    public LocalizedNumberFormatter integratorLocalizedNumberFormatter; 
    public StringFormatter integratorStringFormatter = null;
    public DateFormatter integratorDateFormatter = null;
    public LocalizedDateFormatter integratorLocalizedDateFormatter;
    
    private final VisContext visContext;
    /**
     * Last-resort formatter used when no spec formatter is passed; it is built once per context
     * from LocaleUtil's default locale, and each call still hands it the resolved locale.
     */
    private final RAVEFormatter defaultFormatter = RAVEFormatter.make(null, "", "", false, LocaleUtil.getDefaultLocale());
    
    public FormatContext(VisContext visContext)
    {
        this.visContext = visContext;
    }
    
    /**
     * Returns true only when one of the two integrator number fields holds something other than a
     * RAVEFormatter, looking one level into a FormatWrapper. For example, a FormatWrapper whose
     * numberFormatter is a RAVEFormatter and whose localizedNumberFormatter is null does not count
     * as custom, so the result is false.
     */
    public boolean hasCustomNumberFormatter()
    {
        if (this.integratorNumberFormatter != null)
        {
            if(integratorNumberFormatter instanceof FormatWrapper)
            {
                FormatWrapper f = (FormatWrapper) this.integratorNumberFormatter;
                if(f.numberFormatter != null && !(f.numberFormatter instanceof RAVEFormatter))
                    return true;
                if(f.localizedNumberFormatter != null && !(f.localizedNumberFormatter instanceof RAVEFormatter))
                    return true;
            }
            else if(!(this.integratorNumberFormatter instanceof RAVEFormatter))
                return true;
        }
        if (this.integratorLocalizedNumberFormatter != null)
        {
            if(integratorLocalizedNumberFormatter instanceof FormatWrapper)
            {
                FormatWrapper f = (FormatWrapper) this.integratorLocalizedNumberFormatter;
                if(f.numberFormatter != null && !(f.numberFormatter instanceof RAVEFormatter))
                    return true;
                if(f.localizedNumberFormatter != null && !(f.localizedNumberFormatter instanceof RAVEFormatter))
                    return true;
            }
            else if(!(this.integratorLocalizedNumberFormatter instanceof RAVEFormatter))
                return true;
        }
        return false;
    }
    
    /**
     * unit must be non-null because unit.name is read on every path, and range must be non-null
     * when an integrator formatter is present, since its min and max are unpacked there.
     * visContext.visId is passed alongside the caller's visId.
     */
    public String formatNumber(Number value, RAVEFormatter specFormatter, int rowIx, String visId, Range range, Unit unit)
    {
        String result = null;
        String locale = visContext != null && visContext.getLocale() != null ? visContext.getLocale() : LocaleUtil.getDefaultLocale();
        // NaN becomes null so every formatter in the chain sees a single form of missing value.
        if (value != null && Double.isNaN(value.doubleValue()))
            value = null;
        if (integratorLocalizedNumberFormatter != null)
            result = integratorLocalizedNumberFormatter.formatLocalizedNumber(value, rowIx, visId, range.getMin(), range.getMax(), unit.name, visContext.visId, locale);
        // An empty string counts as a result; only null falls through to the next formatter.
        if (result != null)
            return result;
        if (integratorNumberFormatter != null)
            result = integratorNumberFormatter.formatNumber(value, rowIx, visId, range.getMin(), range.getMax(), unit.name, visContext.visId);
        if (result != null)
            return result;
        return specFormatter != null 
                ? specFormatter.formatLocalizedNumberRange(value, rowIx, visId, range, unit.name, visContext.visId, locale)
                : this.defaultFormatter.formatLocalizedNumberRange(value, rowIx, visId, range, unit.name, visContext.visId, locale);
    }
    
    /**
     * Bypasses the integrator formatters entirely; reps must be non-null because it is called
     * directly.
     */
    public String formatToExponential(Number value, double precision1, double precision2, RAVEFormatter reps)
    {
        String locale = visContext != null && visContext.getLocale() != null ? visContext.getLocale() : LocaleUtil.getDefaultLocale();
        if (value != null && Double.isNaN(value.doubleValue()))
            value = null;
        return reps.formatToExponential(value, precision1, precision2, locale);
    }
    
    /**
     * Same chain as formatNumber without the localized stage, because string formatting receives
     * no locale.
     */
    public String formatString(String value, RAVEFormatter specFormatter, int rowIx, String visId)
    {
        String result = null;
        if (integratorStringFormatter != null)
           result = integratorStringFormatter.formatString(value, rowIx, visId, visContext.visId);
        if (result != null)
            return result;
        return specFormatter != null 
                ? specFormatter.formatString(value, rowIx, visId, visContext.visId)
                : this.defaultFormatter.formatString(value, rowIx, visId, visContext.visId);
    }
    
    /**
     * The value is passed on as an Object with no NaN check; outputFormat reaches only the
     * localized formatters, since DateFormatter.formatDate takes none.
     */
    public String formatDate(Object value, RAVEFormatter specFormatter, int rowIx, String visId, Unit unit, String outputFormat)
    {
        String result = null;
        String locale = visContext != null && visContext.getLocale() != null ? visContext.getLocale() : LocaleUtil.getDefaultLocale();
        if (integratorLocalizedDateFormatter != null)
            result = integratorLocalizedDateFormatter.formatLocalizedDate(value, rowIx, visId, unit.name, visContext.visId, locale, outputFormat);
        if (result != null)
            return result;
        if (integratorDateFormatter != null)
            result = integratorDateFormatter.formatDate(value, rowIx, visId, unit.name, visContext.visId);
        if (result != null)
            return result;
        return specFormatter != null 
                ? specFormatter.formatLocalizedDate(value, rowIx, visId, unit.name, visContext.visId, locale, outputFormat)
                : this.defaultFormatter.formatLocalizedDate(value, rowIx, visId, unit.name, visContext.visId, locale, outputFormat);
    }

	/**
	 * Copies the number, date and string integrator formatter references; the two localized fields
	 * of this context keep their current values.
	 */
	public void copySettingsFrom(FormatContext otherContext) 
	{
		this.integratorNumberFormatter = otherContext.integratorNumberFormatter;
		this.integratorDateFormatter = otherContext.integratorDateFormatter;
		this.integratorStringFormatter = otherContext.integratorStringFormatter;
	}        
}
