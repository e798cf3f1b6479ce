package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

/**
 * Data value in the company of other values for an accessible audience. The category value is expected to be derived from a sorted category list.
 * 
 * 
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class A11yValue {
   
   private String formattedValue;
   
   final double value;
   /**
    * Constructor.
    * 
    * @param value 
    */
   A11yValue( double value) {
      // The raw number is kept so that comparisons and rounding to a category index work on it.
      this.value = value;
   }
   
   /**
    * Set the formatted value after parsing
    * @param categories
    */
   void setFormattedValueFromCategories( String[] categories ){
      if ( categories != null ){
         // The value is rounded to the nearest index, so 2.4 selects categories[2] and 2.6 selects
         // categories[3]; a value outside the array bounds throws.
         int ndx = (int)Math.round(value);
         formattedValue = categories[ndx];
      }  
   }
   

   /**
    * @return the value as a string
    */
   String getAsString(){
      // MathUtil.s4 is used only when no category label was assigned.
      return formattedValue == null ? MathUtil.s4( value ).toString() : formattedValue;
   }
}
