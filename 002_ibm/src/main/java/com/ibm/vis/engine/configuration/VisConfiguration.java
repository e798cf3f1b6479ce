/*
 * Implements IVisConfiguration by storing each setting in a field. Formatters, the base URI and
 * contrast parameters are stored and returned by reference. The default localization is copied
 * when set, with null ignored, but is returned directly, so a caller that changes the returned
 * LocalizationSettings changes this configuration. copyConfigurationFrom overwrites every field
 * from another configuration.
 */
package com.ibm.vis.engine.configuration;

import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizationSettings;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;

public class VisConfiguration implements IVisConfiguration
{

   /**
    * Null means no default version has been set.
    */
   private String specificationDefaultVersion = null;
   /**
    * Specification validation is on unless switched off.
    */
   private boolean specificationValidation = true;

   /**
    * Each formatter stays null until set; nothing in this class substitutes a default formatter.
    */
   private NumberFormatter numberFormatter = null;
   private LocalizedNumberFormatter localizedNumberFormatter = null;
   private StringFormatter stringFormatter = null;
   private DateFormatter dateFormatter = null;
   private LocalizedDateFormatter localizedDateFormatter = null;

   /**
    * Starts as a fresh LocalizationSettings (locale null, direction auto, mirror off). Because the
    * setter ignores null, getDefaultLocalization never returns null.
    */
   private LocalizationSettings defaultLocalization = new LocalizationSettings();

   private String baseURI = null;

   private boolean generateTruncatedTooltips = false;

   private boolean generateAccessibility = false;
   /**
    * Defaults to SYSTEM_DEFAULT and is kept separately from contrastParameters; nothing here
    * derives one from the other.
    */
   private HighContrastState highContrastState = HighContrastState.SYSTEM_DEFAULT;
   /**
    * Has no initializer, so getContrast returns null until setContrast or copyConfigurationFrom
    * supplies a value.
    */
   private ContrastParameters contrastParameters;

   @Override
   public String getSpecificationDefaultVersion()
   {
      return specificationDefaultVersion;
   }

   @Override
   public void setSpecificationDefaultVersion(String specificationDefaultVersion)
   {
      this.specificationDefaultVersion = specificationDefaultVersion;
   }

   @Override
   public boolean getSpecificationValidation()
   {
      return specificationValidation;
   }

   @Override
   public void setSpecificationValidation(boolean specificationValidation)
   {
      this.specificationValidation = specificationValidation;
   }

   @Override
   public NumberFormatter getNumberFormatter()
   {
      return numberFormatter;
   }

   @Override
   public void setNumberFormatter(final NumberFormatter formatter)
   {
      this.numberFormatter = formatter;
   }

   @Override
   public LocalizedNumberFormatter getLocalizedNumberFormatter()
   {
      return localizedNumberFormatter;
   }

   @Override
   public void setLocalizedNumberFormatter(final LocalizedNumberFormatter formatter)
   {
      this.localizedNumberFormatter = formatter;
   }

   @Override
   public StringFormatter getStringFormatter()
   {
      return stringFormatter;
   }

   @Override
   public void setStringFormatter(final StringFormatter formatter)
   {
      this.stringFormatter = formatter;
   }

   @Override
   public DateFormatter getDateFormatter()
   {
      return dateFormatter;
   }

   @Override
   public void setDateFormatter(final DateFormatter formatter)
   {
      this.dateFormatter = formatter;
   }

   @Override
   public LocalizedDateFormatter getLocalizedDateFormatter()
   {
      return localizedDateFormatter;
   }

   @Override
   public void setLocalizedDateFormatter(final LocalizedDateFormatter formatter)
   {
      this.localizedDateFormatter = formatter;
   }

   @Override
   public LocalizationSettings getDefaultLocalization()
   {
      // Returns the stored object itself, not a copy, so changes made through it affect this
      // configuration directly.
      return defaultLocalization;
   }

   @Override
   public void setDefaultLocalization(final LocalizationSettings localization)
   {
      // A null argument leaves the current settings in place; otherwise a copy is stored, so the
      // caller's object can change later without affecting this one.
      if (localization != null)
      {
         this.defaultLocalization = localization.copy(); // stores a copy, null is ignored
      }
   }

   @Override
   public String getBaseURI()
   {
      return baseURI;
   }

   @Override
   public void setBaseURI(String config_baseURI)
   {
      this.baseURI = config_baseURI;
   }

   @Override
   public boolean getTooltipsForTruncatedText()
   {
      return generateTruncatedTooltips;
   }

   @Override
   public void setTooltipsForTruncatedText(boolean generateTruncatedTooltips)
   {
      this.generateTruncatedTooltips = generateTruncatedTooltips;
   }

   @Override
   public boolean getGenerateAccessibility()
   {
      return generateAccessibility;
   }

   @Override
   public void setGenerateAccessibility(boolean generateAccessibility)
   {
      this.generateAccessibility = generateAccessibility;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.ibm.vis.engine.configuration.IVisConfiguration#getHighContrast()
    */
   @Override
   @Deprecated
   public HighContrastState getHighContrast()
   {
      return highContrastState;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.ibm.vis.engine.configuration.IVisConfiguration#setHighContrast(com.ibm.vis.engine.configuration.
    * HighContrastState)
    */
   @Override
   @Deprecated
   public void setHighContrast(HighContrastState highContrast)
   {
      this.highContrastState = highContrast;
   }

   @Override
   public void copyConfigurationFrom(IVisConfiguration oldConfig)
   {
      // oldConfig must not be null, since this first call dereferences it. Formatters are copied
      // by reference, so both configurations then share the same formatter objects.
      this.numberFormatter = oldConfig.getNumberFormatter();
      this.localizedNumberFormatter = oldConfig.getLocalizedNumberFormatter();
      this.stringFormatter = oldConfig.getStringFormatter();
      this.dateFormatter = oldConfig.getDateFormatter();
      this.localizedDateFormatter = oldConfig.getLocalizedDateFormatter();
      this.specificationDefaultVersion = oldConfig.getSpecificationDefaultVersion();
      this.specificationValidation = oldConfig.getSpecificationValidation();
      // Goes through the setter, so the localization is copied, and a null returned by oldConfig
      // keeps the current value instead of clearing it.
      this.setDefaultLocalization(oldConfig.getDefaultLocalization());
      this.baseURI = oldConfig.getBaseURI();
      this.generateTruncatedTooltips = oldConfig.getTooltipsForTruncatedText();
      this.generateAccessibility = oldConfig.getGenerateAccessibility();
      // Reads the deprecated getter, so the legacy high-contrast state carries over along with the
      // newer contrast parameters.
      this.highContrastState = oldConfig.getHighContrast();
      // The reference is shared, not copied with ContrastParameters.copy(), so later changes to
      // one configuration's parameters show in the other.
      this.contrastParameters = oldConfig.getContrast();
   }

   @Override
   public void setContrast(ContrastParameters contrastParameters)
   {
      // Stored as given; a null argument is accepted and makes getContrast return null.
      this.contrastParameters = contrastParameters;
   }

   @Override
   public ContrastParameters getContrast()
   {
      return contrastParameters;
   }
}
