/*
 * Number and date formatting options: patterns, prefix and suffix, scientific notation, formats
 * for the zero, negative and no-space cases, and a fit method.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class FormatSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("FormatSpec", FormatSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "FormatSpec";
	}

	private static void initLocalDynamicTypes()
	{
		// scientific is declared Object, and this entry names ScientificSpec as its allowed spec
		// type; scientificPattern stays a plain string.
		localDynamicTypes.put("scientific", new String[] {"ScientificSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public String numericPattern;
	public String datePattern;
	public String prefix;
	public String suffix;
	public Object scientific;
	public String scientificPattern;
	public ZeroFormatSpec zeroFormat;
	public NegativeFormatSpec negativeFormat;
	public NoSpaceFormatSpec noSpaceFormat;
	public String fitMethod;
}
