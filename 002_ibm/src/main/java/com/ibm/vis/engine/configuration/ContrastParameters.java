/*
 * A mutable bundle of high-contrast rendering options: font magnification, text and background
 * colors, flags for borders, using text or tooltips in place of color, bold text and chart
 * expansion, and a default font size. Field initializers and the constructor supply the defaults,
 * and copy() duplicates every field into a new instance. VisConfiguration holds one instance
 * through setContrast and getContrast.
 */
package com.ibm.vis.engine.configuration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("(C) Copyright Example Vendor")
public class ContrastParameters
{

   private double fontMagnification;
   private String backgroundColor;
   private String textColor;
   private boolean alwaysHaveBorders;
   /**
    * Of the five booleans, only this one and boldText default to true; the rest start as false.
    */
   private boolean useTextForColor = true;
   private boolean useTooltipsForColor;
   private boolean boldText = true;
   private boolean mayExpandChart;
   private double defaultFontSize;

   /**
    * Sets the values that have no field initializer: magnification 1.0, white background, black
    * text and default font size 12.
    */
   public ContrastParameters()
   {
      fontMagnification = 1.0;
      backgroundColor = "white"; //$NON-NLS-1$
      textColor = "black"; //$NON-NLS-1$
      defaultFontSize = 12;
   }

   public final boolean isUseTextForColor()
   {
      return useTextForColor;
   }

   public void setUseTextForColor(boolean useTextForColor)
   {
      this.useTextForColor = useTextForColor;
   }

   public final boolean isAlwaysHaveBorders()
   {
      return alwaysHaveBorders;
   }

   public void setAlwaysHaveBorders(boolean alwaysHaveBorders)
   {
      this.alwaysHaveBorders = alwaysHaveBorders;
   }

   public final boolean isUseTooltipsForColor()
   {
      return useTooltipsForColor;
   }

   public void setUseTooltipsForColor(boolean useTooltipsForColor)
   {
      this.useTooltipsForColor = useTooltipsForColor;
   }

   /**
    * Both colors are set together, with no validation, so either one may become null.
    */
   public void setTextAndBackgroundColors(String textColor, String backgroundColor)
   {
      this.textColor = textColor;
      this.backgroundColor = backgroundColor;
   }

   public final String getTextColor()
   {
      return textColor;
   }

   public final String getBackgroundColor()
   {
      return backgroundColor;
   }

   public final double getFontMagnification()
   {
      return fontMagnification;
   }

   public void setFontMagnification(double fontMagnification)
   {
      this.fontMagnification = fontMagnification;
   }

   public final boolean isBoldText()
   {
      return boldText;
   }

   public final void setBoldText(boolean boldText)
   {
      this.boldText = boldText;
   }

   public final boolean isMayExpandChart()
   {
      return mayExpandChart;
   }

   public void setMayExpandChart(boolean mayExpandChart)
   {
      this.mayExpandChart = mayExpandChart;
   }

   public double getDefaultFontSize()
   {
      return defaultFontSize;
   }

   public void setDefaultFontSize(double defaultFontSize)
   {
      this.defaultFontSize = defaultFontSize;
   }

   /**
    * Starts from the constructor defaults and then overwrites all nine fields, so the result
    * equals this object. A new field that is not added here will keep its constructor default in
    * copies.
    */
   public ContrastParameters copy()
   {
      ContrastParameters theCopy = new ContrastParameters();
      theCopy.alwaysHaveBorders = this.alwaysHaveBorders;
      theCopy.boldText = this.boldText;
      theCopy.fontMagnification = this.fontMagnification;
      theCopy.backgroundColor = this.backgroundColor;
      theCopy.textColor = this.textColor;
      theCopy.mayExpandChart = this.mayExpandChart;
      theCopy.useTextForColor = this.useTextForColor;
      theCopy.useTooltipsForColor = this.useTooltipsForColor;
      theCopy.defaultFontSize = this.defaultFontSize;
      return theCopy;
   }
}
