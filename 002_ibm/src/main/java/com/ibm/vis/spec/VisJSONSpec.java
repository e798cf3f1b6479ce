/*
 * Top-level spec that ties the others together: text metadata, localization, size and style, and
 * arrays of titles, data, augments, legends, grammar, parameters, parameter values and resources,
 * each with a fixed Java type.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class VisJSONSpec extends MappedJSONObject {

  public VisJSONSpec()
  {
    super();
  }

  public String version;
  public String copyright;
  public String description;
  public String legendPosition;
  public LocalizationSpec localization;
  public SizeSpec size;
  public StyleSpec style;
  public TitleSpec[] titles;
  public DataSpec[] data;
  public AugmentSpec[] augment;
  public LegendSpec[] legends;
  public GrammarSpec[] grammar;
  public ParameterSpec[] parameters;
  public ParameterValueSpec[] parameterValues;
  public ResourceSpec[] resource;
}
