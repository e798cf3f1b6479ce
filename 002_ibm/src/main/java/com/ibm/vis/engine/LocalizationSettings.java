/*
 * Holds the localization options for rendering: locale, base text direction, a mirroring flag and
 * digit-shaping codes. Instances are mutable, and copy() produces an independent instance. The
 * contextual shaping code array is copied on set and on get, so no caller ever holds the array
 * stored inside the object. VisConfiguration.setDefaultLocalization stores such a copy.
 */
package com.ibm.vis.engine;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("(C) Copyright Example Vendor")
public class LocalizationSettings
{

   /**
    * These are the only three values setBaseTextDirection accepts.
    */
   final public static String BASE_TEXT_DIRECTION_AUTO = "auto";
   final public static String BASE_TEXT_DIRECTION_LEFT_TO_RIGHT = "ltr";
   final public static String BASE_TEXT_DIRECTION_RIGHT_TO_LEFT = "rtl";

   private String locale = null;

   /**
    * Starts as auto. The setter ignores any other value, null included, so this field only ever
    * holds one of the three constants.
    */
   private String baseTextDirection = BASE_TEXT_DIRECTION_AUTO;

   private boolean mirror = false;

   private String nationalDigitShapingCode = null;

   private String [] contextualShapingDigitCodes = null;

   private String contextualShapingDefaultContext = null;

   public LocalizationSettings copy()
   {
      final LocalizationSettings copy = new LocalizationSettings();

      copy.locale = this.locale;
      copy.baseTextDirection = this.baseTextDirection;
      copy.mirror = this.mirror;
      copy.nationalDigitShapingCode = this.nationalDigitShapingCode;

      // Goes through the setter instead of assigning directly, so the copy gets its own array and
      // later changes to either object's codes do not reach the other.
      copy.setContextualShapingDigitCodes(this.contextualShapingDigitCodes);
      copy.contextualShapingDefaultContext = this.contextualShapingDefaultContext;

      return copy;
   }

   public String getLocale()
   {
      return locale;
   }

   public void setLocale(String locale)
   {
      this.locale = locale;
   }

   public String getBaseTextDirection()
   {
      return baseTextDirection;
   }

   /**
    * Accepts only one of the BASE_TEXT_DIRECTION_* values; any other value is ignored.
    */
   public void setBaseTextDirection(String baseTextDirection)
   {
      if (BASE_TEXT_DIRECTION_AUTO.equals(baseTextDirection)
            || BASE_TEXT_DIRECTION_LEFT_TO_RIGHT.equals(baseTextDirection)
            || BASE_TEXT_DIRECTION_RIGHT_TO_LEFT.equals(baseTextDirection))
      {
         this.baseTextDirection = baseTextDirection;
      }
   }

   public boolean isMirror()
   {
      return mirror;
   }

   public void setMirror(boolean mirror)
   {
      this.mirror = mirror;
   }

   public String getNationalDigitShapingCode()
   {
      return nationalDigitShapingCode;
   }

   public void setNationalDigitShapingCode(String nationalDigitShapingCode)
   {
      this.nationalDigitShapingCode = nationalDigitShapingCode;
   }

   public String [] getContextualShapingDigitCodes()
   {
      // A null array stays null instead of becoming an empty array; an empty stored array gives
      // back a new empty array.
      if (this.contextualShapingDigitCodes == null)
      {
         return null;
      }

      // The array is copied element by element, so the caller may change the returned array
      // freely; the strings themselves are shared, since String is immutable.
      final int size = this.contextualShapingDigitCodes.length;
      final String [] copy = new String [size];

      for (int ii = 0; ii < size; ii++)
      {
         copy[ii] = this.contextualShapingDigitCodes[ii];
      }
      return copy;
   }

   public void setContextualShapingDigitCodes(final String [] contextualShapingDigitCodes)
   {
      // Null clears the codes; otherwise the incoming array is copied, so later changes to the
      // caller's array do not reach this object.
      if (contextualShapingDigitCodes == null)
      {
         this.contextualShapingDigitCodes = null;
      }
      else
      {
         final int size = contextualShapingDigitCodes.length;
         this.contextualShapingDigitCodes = new String [size];

         for (int ii = 0; ii < size; ii++)
         {
            this.contextualShapingDigitCodes[ii] = contextualShapingDigitCodes[ii];
         }
      }
   }

   public String getContextualShapingDefaultContext()
   {
      return this.contextualShapingDefaultContext;
   }

   public void setContextualShapingDefaultContext(final String contextualShapingDefaultContext)
   {
      this.contextualShapingDefaultContext = contextualShapingDefaultContext;
   }

}
