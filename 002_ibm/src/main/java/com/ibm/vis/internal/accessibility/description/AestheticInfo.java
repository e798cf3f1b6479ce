package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule defining what fields are required by each aesthetic set
 * 
 * Each list must be unique to avoid adding the same variable twice.
 * 
 * NOTE: currently the system supports only one field per aesthetic
 * 
 * 
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class AestheticInfo {      
   
   private final String[] aesthetics;
   private boolean[] required;
   private String[] requiredAesthetics;
   
   /**
    * constructor
    * 
    * @param fields - the names of the aesthetics
    * @param required - a boolean toggle for each aesthetic.  An aesthetic is required if the corresponding index is true.
    */
   AestheticInfo( String[] fields, boolean[] required){
      aesthetics = fields;
      this.required = required;
   }
   
   /**
    * @return the aesthetic fields contained in the elements.  If the field is not present in the chart, it will not be included in the result.
    */
   List<FieldSpec> getFields( ElementsSpec elementsSpec, DataSpec data ){
      List<FieldSpec> fields = new ArrayList<FieldSpec>();
      for ( String aestheticKey : aesthetics ) {
         addAesthetic( aestheticKey, elementsSpec, data, fields );
      }
      return fields;
   }
   
   /**
    * @return the subset of aesthetics which are required
    */
   String[] getRequiredAesthetics(){
      // The required subset is computed once and cached, so later changes to the required array
      // are not seen.
      if ( requiredAesthetics != null ){
         return requiredAesthetics;
      }
      // A null required array means no aesthetic is required, and null is returned rather than an
      // empty array.
      if ( required == null ){
         return null;
      }
      List<String> retVal = new ArrayList<String>();
      // The required array is indexed in step with aesthetics, so it must not be longer than the
      // names array.
      for ( int i=0; i<required.length; i++ ) {
         if ( required[i] ){
            retVal.add( aesthetics[i] );
         }
      }
      requiredAesthetics = retVal.toArray( new String[retVal.size()] );
      return requiredAesthetics;
   }
   
   /**
    * add a field to the set of accessibility messaging keys
    * 
    * @param aesKey - aesthetic name
    * @param elementsSpec - grammar spec for field
    * @param data
    * @param mutableFields - accumulator of field refs
    */
   private void addAesthetic( String aesKey, ElementsSpec elementsSpec, DataSpec data, List<FieldSpec> mutableFields ){
      /**
       * TODO - the top level aesthetics need to support identifying different levels in a facet.  Currently,
       * outer can be set, but it cannot be made specific to a particular facet level.  Will need to correct when
       * we support this in the aesthetics.
       */
      FieldSpec fieldSpec = null;
      // Each aesthetic name maps to a single elements field; unknown names add nothing.
      if ( "color".equals( aesKey )  ){
         fieldSpec = getFieldFromAesthetic( elementsSpec.color, data );         
      } else if ( "styleBy".equals( aesKey ) ){
         fieldSpec = getFieldFromAesthetic( elementsSpec.styleBy,  data );
      } else if ( "label".equals( aesKey ) ) {
         // A label can contribute several fields, so it writes straight into the accumulator
         // instead of setting fieldSpec.
         addFieldsFromElementLabel(elementsSpec.label, data, mutableFields);
      } else if ( "styleBy".equals( aesKey ) ){
         fieldSpec = getFieldFromAesthetic( elementsSpec.styleBy,  data );
      } else if ( "dashing".equals( aesKey ) ) {
         // TODO - the aesthetics do not current support dashing
         fieldSpec = getFieldFromAesthetic( elementsSpec.styleBy,  data );
      } else if ( "size".equals( aesKey ) ){
         fieldSpec = getFieldFromAesthetic( elementsSpec.size,  data );
      }   
      
      // Duplicate fields are not filtered here, so each list of names must not repeat a field.
      if ( fieldSpec != null ){
         mutableFields.add( fieldSpec );
      }
   }
   
   /**
    * place any fields from the element label spec into the fields accumulator
    * 
    * @param labelSpec - the specifier of element labels
    * @param data
    * @param fields - accumulator
    */
   private void addFieldsFromElementLabel( ElementLabelSpec[] labelSpec, DataSpec data, List<FieldSpec> fields ){
      if ( labelSpec == null ){
         return;
      }
            
      for ( ElementLabelSpec elSpec : labelSpec ){
         addFieldsInLabel( elSpec, fields, data );
      }      
   }
   
   /**
    * Add any fields that are in a single name/value pair of the element label spec.
    * 
    * @param elSpec - name/value pair of element label spec
    * @param fields - accumulator
    * @param data
    */
   private void addFieldsInLabel( ElementLabelSpec elSpec, List<FieldSpec> fields, DataSpec data ){
      for ( Object contentRef : elSpec.content ){
         // Only field references inside label content count; other content objects are skipped.
         if ( contentRef instanceof FieldValueRefSpec ){
            FieldValueRefSpec fVref = (FieldValueRefSpec)contentRef;
            FieldSpec fSpec = getFieldSpec( fVref.$ref, data ); 
            if ( fSpec != null ){
               fields.add( fSpec );
            }
         }
      }
      
   }
   
   /**
    * @return the field reference by the aesthetics or null if not present
    */
   private FieldSpec getFieldFromAesthetic( AestheticSpec[] set, DataSpec data ){
      // Only the first aesthetic entry is examined.
      if ( set == null || set.length < 1 ){
         return null;
      }
      // TODO - single field per aesthetic is limit
      return getField( set[0], data );
   }
   
   /**
    * Obtain the field reference pointed to by the aesthetic
    * 
    * @param aesthetic
    * @return field reference or null if no reference
    */
   private FieldSpec getField( AestheticSpec aesthetic, DataSpec data  ){
      // A field reference is required before the lookup, which returns the first field whose id
      // matches.
      return aesthetic.field == null ? null : getFieldSpec( aesthetic.field.$ref, data );
   }

   /**
    * Extract a field spec from the data identified by the field id
    * 
    * @param fieldId
    * @param data
    * 
    * @return the field spec or null if not found
    */
   private FieldSpec getFieldSpec( String fieldId, DataSpec data ){
      /**
       * TODO - Do we need to drill down into the vega data for nested reference fields?
       */
      FieldSpec retval = null;
      // The field id must be non-null, or equals throws.
      if ( data.fields != null ){
         for ( FieldSpec field : data.fields ){
            if ( fieldId.equals( field.id )){
               retval = field;
               break; // found!
            }
         }
      }
      return retval;
   }


}
