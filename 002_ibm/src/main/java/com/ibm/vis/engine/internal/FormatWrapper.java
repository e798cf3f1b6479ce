/*
 * Adapts the integrator formatters held in a FormatContext to the DataFormatter interface,
 * renaming field ids through a map before delegating. Each format method returns null when its
 * matching formatter is absent. Otherwise it calls that formatter with row index -1 and this
 * wrapper's own visualization id in place of the caller's rowIx and visId. The formatter
 * references are snapshots taken by setFromContext, so later changes to the context's fields are
 * seen only after setFromContext is called again.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.DataFormatter;
import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;

import java.util.HashMap;
import java.util.Map;

public class FormatWrapper implements DataFormatter
{
	/**
	 * Maps field ids used by the engine to the names handed to integrator formatters; it is filled
	 * by addMapping.
	 */
	private final Map<String, String> nameMap = new HashMap<String, String>();
    NumberFormatter numberFormatter;
    LocalizedNumberFormatter localizedNumberFormatter;
    StringFormatter stringFormatter;
    DateFormatter dateFormatter;
    LocalizedDateFormatter localizedDateFormatter;
    private final String id;

    public FormatWrapper(VisContext visContext)
    {
    	this.setFromContext(visContext);
    	this.id = visContext.visId;
    }

    public void setFromContext(VisContext visContext)
    {
		this.numberFormatter = visContext.formatContext.integratorNumberFormatter;
		this.localizedNumberFormatter = visContext.formatContext.integratorLocalizedNumberFormatter;
		this.stringFormatter = visContext.formatContext.integratorStringFormatter;
		this.dateFormatter = visContext.formatContext.integratorDateFormatter;
		this.localizedDateFormatter = visContext.formatContext.integratorLocalizedDateFormatter;
    }

	/**
	 * Returns the mapped name, or the id itself when it has no mapping; a null id uses the mapping
	 * stored under "nullField", if there is one. For example, after addMapping("sales", "Revenue")
	 * the id "sales" resolves to "Revenue", "cost" stays "cost", and null stays null unless
	 * "nullField" was mapped.
	 */
	private String resolveFieldId(String fieldId) 
	{
		String fieldValueForAdaptors = null;
		if(fieldId != null) 
		{
		    fieldValueForAdaptors = this.nameMap.get(fieldId);
		    if(fieldValueForAdaptors == null)
		        fieldValueForAdaptors = fieldId;
		} 
		else 
		{
		    fieldValueForAdaptors = this.nameMap.get("nullField") != null 
		            ? this.nameMap.get("nullField") 
		            : null;
		}
		return fieldValueForAdaptors;
	}
	
	/**
	 * A later call with the same mapFrom replaces the earlier target.
	 */
	public void addMapping(String mapFrom, String mapTo)
	{
		nameMap.put(mapFrom, mapTo);
	}
	
	@Override
	public String formatDate(Object value, int rowIx, String fieldId,String unitName, String visId)
	{
		String ret = null;
		if(this.dateFormatter != null)
		{
			String fieldValueForAdaptors = resolveFieldId(fieldId);
			ret = this.dateFormatter.formatDate(value, -1, fieldValueForAdaptors, unitName, this.id);
		}
		return ret;
	}

	@Override
	public String formatLocalizedDate(Object value, int rowIx, String fieldId, String unitName, String visId, String locale, String outFormat)
	{
		String ret = null;
		if(this.localizedDateFormatter != null)
		{
			String fieldValueForAdaptors = resolveFieldId(fieldId);
			ret = this.localizedDateFormatter.formatLocalizedDate(value, -1, fieldValueForAdaptors , unitName, this.id, locale, outFormat);
		}
		return ret;
	}

	@Override
	public String formatString(String value, int rowIx, String fieldId, String visId)
	{
		String ret = null;
		if(this.stringFormatter != null)
		{
			String fieldValueForAdaptors = resolveFieldId(fieldId);
			ret = this.stringFormatter.formatString(value, -1, fieldValueForAdaptors , this.id);
		}
		return ret;
	}

	@Override
	public String formatNumber(Number value, int rowIx, String fieldId, double min, double max, String unitName, String visId)
	{
		String ret = null;
		if(this.numberFormatter != null)
		{
			String fieldValueForAdaptors = resolveFieldId(fieldId);
			// NaN becomes null here as well, so a caller that skips FormatContext still never
			// hands NaN to the integrator formatter.
			if (value != null && Double.isNaN(value.doubleValue()))
				value = null;
			ret = this.numberFormatter.formatNumber(value, -1, fieldValueForAdaptors, min, max, unitName, this.id);
		}
		return ret;
    }

	@Override
	public String formatLocalizedNumber(Number value, int rowIx, String fieldId, double min, double max, String unitName, String visId, String locale)
	{
		if (value != null && Double.isNaN(value.doubleValue()))
			value = null;
		String ret = null;
		if(this.localizedNumberFormatter != null)
		{
			String fieldValueForAdaptors = resolveFieldId(fieldId);
			ret = this.localizedNumberFormatter.formatLocalizedNumber(value, -1, fieldValueForAdaptors, min, max, unitName, this.id, locale);
		}
		return ret;
	}
}
