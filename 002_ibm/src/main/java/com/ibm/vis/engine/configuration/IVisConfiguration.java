/*
 * Defines engine-wide configuration: the default specification version and a validation flag, five
 * formatter hooks, default localization settings, a base URI, flags for truncated-text tooltips
 * and accessibility output, and contrast settings. Each property is a get and set pair.
 * copyConfigurationFrom transfers every property from another configuration. The deprecated
 * HighContrastState pair is still declared alongside ContrastParameters, so an implementation has
 * to store both.
 */
package com.ibm.vis.engine.configuration;

import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizationSettings;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;

public interface IVisConfiguration
{
   public String getSpecificationDefaultVersion();

   public void setSpecificationDefaultVersion(final String version);

   /**
    * Carries no null case, since it returns a primitive boolean; VisConfiguration defaults it to
    * true.
    */
   public boolean getSpecificationValidation();

   public void setSpecificationValidation(final boolean enable);

   public NumberFormatter getNumberFormatter();

   public void setNumberFormatter(final NumberFormatter formatter);

   public LocalizedNumberFormatter getLocalizedNumberFormatter();

   public void setLocalizedNumberFormatter(final LocalizedNumberFormatter formatter);

   public StringFormatter getStringFormatter();

   public void setStringFormatter(final StringFormatter formatter);

   public DateFormatter getDateFormatter();

   public void setDateFormatter(final DateFormatter formatter);

   public LocalizedDateFormatter getLocalizedDateFormatter();

   public void setLocalizedDateFormatter(final LocalizedDateFormatter formatter);

   /**
    * The interface leaves null handling open; VisConfiguration never returns null here and ignores
    * a null argument to the setter.
    */
   public LocalizationSettings getDefaultLocalization();

   public void setDefaultLocalization(final LocalizationSettings formatter);

   public String getBaseURI();

   public void setBaseURI(String baseURI);

   public boolean getTooltipsForTruncatedText();

   public void setTooltipsForTruncatedText(boolean generateTruncatedTooltips);

   public boolean getGenerateAccessibility();

   public void setGenerateAccessibility(boolean generateAccessibility);

   /**
    * @deprecated Replaced by ContrastParameters.
    * @see IVisConfiguration#setContrast(ContrastParameters)
    */
   @Deprecated
   public void setHighContrast(HighContrastState highContrast);

   /**
    * @deprecated Replaced by ContrastParameters.
    * @see IVisConfiguration#setContrast(ContrastParameters)
    */
   @Deprecated
   public HighContrastState getHighContrast();

   /**
    * Sets the contrast parameters.
    *
    * @param contrastParameters
    */
   public void setContrast(ContrastParameters contrastParameters);

   public ContrastParameters getContrast();

   /**
    * Meant to overwrite this configuration with the values read through the other configuration's
    * getters, including the deprecated high-contrast state.
    */
   public void copyConfigurationFrom(IVisConfiguration oldConfig);

}
