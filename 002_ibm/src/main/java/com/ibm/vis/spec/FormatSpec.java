package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A null numeric pattern falls back to the default; prefix and suffix wrap the output.
 */
public class FormatSpec extends MappedJSONObject {
	//pattern for displayed values using available localization pattern syntax (ICU4J or Washi). The setting "overflow" is used when string conversion exceeds available place or field width. null sets to default. - String
	public String numericPattern ;
	//Optional suffix appended to results and canned text. - String
	public String suffix ;
	//Optional prefix to display before text. - String
	public String prefix ;
}
