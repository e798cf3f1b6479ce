package com.ibm.vis.internal.accessibility;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.AccessibilityStateSpec;
import com.ibm.vis.spec.internal.AccessibilityStyleSpec;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;

import java.util.HashSet;
import java.util.Set;

/**
 * Accessibility validation and accessibility transformation based on semantic elements
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad ("com/ibm/vis/layers/advancedAccessibility")
public class AccessibilityValidation 
{
      //validate and add the given style information to the given node
      public static void addAccessibility(SceneNode node, AccessibilityStyleSpec styleSpec, boolean isBase)
      {
          // A missing style leaves the node's existing accessibility info untouched.
          if (styleSpec == null)
              return;
          
          // Validation runs before anything is built, so an invalid spec throws and the node keeps
          // its previous info.
          validateAccessibilityStyleSpec(styleSpec);
  
          AccessibleInfo a11yInfo = new AccessibleInfo();          
          a11yInfo.fromStyle(styleSpec);

          //if we need a 'base' info, nest our info under the base property.
          if (isBase) 
          {
              // With isBase the style data sits under the "base" property of a new wrapper instead
              // of at the top level.
              AccessibleInfo withBase = new AccessibleInfo();
              withBase.setProperty("base", a11yInfo);   
              a11yInfo = withBase;
          }
          
          ((SceneNodeImpl)node).setA11y(a11yInfo);                      
     }
     
     //Validate the AccessibilityStyleSpec, to make sure information in an accessibility aesthetic
     //is legal.  This cannot validate consistency against data, since it doesn't have access
     //to data.  State properties must have a key and a value, the key must be a boolean
     //property, and state keys must be unique.
    public static void validateAccessibilityStyleSpec(AccessibilityStyleSpec styleSpec)
    {
        if (styleSpec == null)
            return;
    
        //check the state keys
        if (styleSpec.state != null)
        {
            // Collects the keys seen so far, so the second use of a key throws.
            Set<String> stateKeys = new HashSet<String>();
            for (AccessibilityStateSpec curSpec : styleSpec.state)
            {
                // Checked before the key is looked up, so the property test never receives a null
                // key.
                if (curSpec.key == null || curSpec.value == null)
                    throw new SpecException("In accessibility styles, all state properties must have both key and value", ErrorCode.SPEC_INVALID_VALUE, null);
                if (!AccessibleInfo.isBooleanProperty(curSpec.key))
                    throw new SpecException("In accessibility styles, '" + curSpec.key + 
                        "' may not be used as a state property", ErrorCode.SPEC_INVALID_VALUE, null);
                if (stateKeys.contains(curSpec.key))
                    throw new SpecException("In accessibility styles, keys must all be distinct; key '" + 
                        curSpec.key + "' is duplicated", ErrorCode.SPEC_INVALID_VALUE, null);
                stateKeys.add(curSpec.key);
            }
        }
    }

    //validate an accessibility aesthetic.  This performs minimal validation.
    public static void validateAccessibilityAestheticSpec(VisInterface visInterface, AestheticSpec aestheticSpec)
    {
        //key is required
        //either field or value is required, but not both
        //mapping requires a legal key.  if string, only text or value; if boolean, only state. 
        
        //validate the required basic attributes of the spec
        if (aestheticSpec.key == null)
        {
            throw new SpecException("Accessibility aesthetic must have a 'key'", ErrorCode.SPEC_INVALID_VALUE, null);
        }

        // Exactly one of value and field must be set; a field without a $ref counts as absent.
        boolean hasValue = (aestheticSpec.value != null);
        
        boolean hasField = (aestheticSpec.field != null && aestheticSpec.field.$ref != null);
        if (!hasValue && !hasField || (hasValue && hasField))
        {
            throw new SpecException("Accessibility aesthetic must have a 'field' or 'value' but not both", ErrorCode.SPEC_INVALID_VALUE, null);
        }        
        
        //validate field 
        if (hasField)
        {
            // The reference must resolve to a Field; an unknown id or an item of another type are
            // both rejected.
            IdentifiableItem idItem = visInterface.getByID(aestheticSpec.field.$ref);
            if (!(idItem instanceof Field))
            {
                throw new SpecException("Accessibility aesthetic 'field' with ID '" + aestheticSpec.field.$ref + "' does not exist", ErrorCode.SPEC_INVALID_VALUE, null);
            }
            // Palette entries match discrete categories, so a palette with a continuous field is
            // rejected.
            if (aestheticSpec.palette != null && !((Field) idItem).isCategorical())
            {
                throw new SpecException("Accessibility aesthetics with a palette may not be based on a continuous field", ErrorCode.SPEC_INVALID_VALUE, null);
            }

        }
        
        //validate the key
        boolean isStringKey = AccessibleInfo.isStringProperty(aestheticSpec.key);      
        boolean isBooleanKey = AccessibleInfo.isBooleanProperty(aestheticSpec.key);      
        
        // A key must be a string or boolean property; string wins below if both tests pass, since
        // everything that is not a string key is treated as boolean.
        if (!isStringKey && !isBooleanKey)
        {
            throw new SpecException("Accessibility aesthetic 'key' '" + aestheticSpec.key + "' is not a legal key", ErrorCode.SPEC_INVALID_VALUE, null);            
        }
        
        
        //validate the modifies property
        if (aestheticSpec.modifies != null && !BasicFactory.isString(aestheticSpec.modifies) && ((ModifiesSpec)aestheticSpec.modifies).part != null)
        {
            throw new SpecException("Accessibility aesthetics may not use modifies.part", ErrorCode.SPEC_INVALID_VALUE, null);                        
        }
        

        //validate mapping
        validateMapping(aestheticSpec, isStringKey);

        //validate palette
        validatePalette(aestheticSpec, isStringKey);
        
        //validate the null value for this property
        if (aestheticSpec.nullValue != null)
        {
            // Nulls for string keys may be numbers as well as strings, as in palettes.
            if (isStringKey)
            {
                if (!BasicFactory.isString(aestheticSpec.nullValue) && !BasicFactory.isNumber(aestheticSpec.nullValue))
                {
                        throw new SpecException("The accessibility aesthetic nullValue " +
                                "for key '" + aestheticSpec.key + "' must be a string or number", ErrorCode.SPEC_INVALID_VALUE, null);            
                }
            }
            else
            {
                if (!BasicFactory.isBoolean(aestheticSpec.nullValue))
                {
                    throw new SpecException("The accessibility aesthetic nullValue " +
                            "for key '" + aestheticSpec.key + "' must be a boolean", ErrorCode.SPEC_INVALID_VALUE, null);            
                }                
            }
            
        }
        
    }
    
    private static void validateMapping(AestheticSpec aestheticSpec, boolean isStringKey)
    {
        //a mapping is not required.  If it is there, it should have one of the following:
        //   for string keys, stops may have text or value but not both, and may NOT have state
        //   for boolean keys, stops may have only a state
        if (aestheticSpec.mapping == null)
            return;

        if (isStringKey)
        {
            boolean hasText = false;
            boolean hasValue = false;
            
            for (MappingSpec curMapping : aestheticSpec.mapping)
            {
                //null mappings are ignored
                if (curMapping == null)
                    continue;

                // A stop may set text or value, never both, and never state.
                if ( (curMapping.text != null && curMapping.value != null) ||
                       curMapping.state != null)
                {
                    throw new SpecException("The accessibility aesthetic mapping for " +
                            "key '" + aestheticSpec.key + "' may use 'text' or 'value' but not both, and may not use 'state'", ErrorCode.SPEC_INVALID_VALUE, null);
                }

                if (curMapping.text != null)
                {
                    hasText = true;
                }
                if (curMapping.value != null)
                {
                    hasValue = true;
                }
            }

            //all stops must use the same property, a mix of text and value is illegal
            if (hasText && hasValue)
            {
                throw new SpecException("The accessibility aesthetic mapping for " +
                        "key '" + aestheticSpec.key + "' has a mix of 'text' and 'value', all stops must use the same property", ErrorCode.SPEC_INVALID_VALUE, null);
            }
        }
        else
        {
            //must be a boolean            
            
            for (MappingSpec curMapping : aestheticSpec.mapping)
            {       
                //null mappings are ignored
                if (curMapping == null)
                    continue;

      
                // Boolean keys take only state; a stop with neither state nor text nor value
                // passes.
                if (curMapping.text != null || curMapping.value != null)
                {
                    throw new SpecException("The accessibility aesthetic palette values for" +
                            " key '" + aestheticSpec.key + "' may use 'state', but not 'text' or 'value'", ErrorCode.SPEC_INVALID_VALUE, null); 
                }
            }
        }
        
    }

    private static void validatePalette(AestheticSpec aestheticSpec, boolean isStringKey)
    { 
        //a palette is not required.  If it is there, then values must be strings or numbers to match strings,
        // or booleans to match booleans.  Null values are allowed, everything else is illegal.
        if (aestheticSpec.palette == null)
            return;

        if (isStringKey)
        {
            for (Object curPalette : aestheticSpec.palette)
            {
                // Null palette entries are allowed and skipped.
                if (curPalette == null)
                    continue;
                
                if (!BasicFactory.isString(curPalette) && !BasicFactory.isNumber(curPalette))
                {
                    throw new SpecException("The accessibility aesthetic palette values " +
                            "for key '" + aestheticSpec.key + "' must be strings or numbers", ErrorCode.SPEC_INVALID_VALUE, null);                    
                }                
            }
        }
        else 
        {
            for (Object curPalette : aestheticSpec.palette)
            {
                if (curPalette == null)
                    continue;
                
                if (!BasicFactory.isBoolean(curPalette))
                {
                    throw new SpecException("The accessibility aesthetic palette values " +
                            "for key '" + aestheticSpec.key + "' must be booleans", ErrorCode.SPEC_INVALID_VALUE, null);                        
                }            
           }
        }
     
    }
    
}
