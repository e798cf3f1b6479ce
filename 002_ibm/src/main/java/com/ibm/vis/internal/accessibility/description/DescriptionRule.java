package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.GrammarSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Rule in a tree of rules used to determine which visualization type a grammar specification
 * describes.
 * 
 * Child rules refine their parent rule for more specific visualization types.
 * 
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DescriptionRule {

   private final String elementType;

   private final String layoutMethod;

   private final String[] transformMethods;

   private final int dimensions;

   private final String ruleName;

   private final DataInfo info;
   
   private final AestheticInfo aes;
   
   private final FacetInfo[] facetInfos;
   
   // keep track of the match value of the rule 
   private int matchValue;

   private List<DescriptionRule> children;

   /**
    * constructor
    * 
    * @param elementType - schema graph mark type
    * @param ruleName
    * @param info
    * @param dimensions
    * @param layoutMethod
    * @param transformMethods
    * @param aes
    * @param facetInfos
    */
   DescriptionRule( String elementType, String ruleName, DataInfo info, int dimensions, String layoutMethod, String[] transformMethods,
         AestheticInfo aes, FacetInfo[] facetInfos ) {
      this.elementType = elementType;
      this.ruleName = ruleName;
      this.info = info;
      this.dimensions = dimensions;
      this.layoutMethod = layoutMethod;
      this.transformMethods = transformMethods;
      this.aes = aes;
      this.facetInfos = facetInfos;
   }

   /**
    * Add a child to the rule tree for this rule.  A child represents a more specific rule.
    * 
    * @param rule
    */
   protected void addChild( DescriptionRule rule ) {
      if ( children == null ) {
         children = new ArrayList<DescriptionRule>();
      }
      children.add( rule );
   }

   /**
    * @return rule name
    */
   final String getName() {
      return ruleName;
   }

   /**
    * @return the DataInfo container of flags describing the data represented by this rule
    */
   final DataInfo getInfo() {
      return info;
   }

   /**
    * Returns this rule or a subrule if more matches are represented by the subtree.
    * 
    * @param element - schema component of the graph representing the mark type
    * @param grammar - the input specification for the graph
    * 
    * @return the rule or its subrule matching the element/grammar.  Returns null if there is no match.
    */
   protected DescriptionRule findMatch( ElementsSpec element, GrammarSpec grammar ) {
      // match is run first because matchValue is per-instance state that findMatch reads straight
      // after it.
      match( element, grammar );

      // A zero score prunes the whole subtree, so children are never tried when the parent fails.
      if ( matchValue == 0 ) {
         return null;
      }

      DescriptionRule rval = this;
      if ( children != null ) {
         for ( DescriptionRule child : children ) {
            DescriptionRule childMatch = child.findMatch( element, grammar );

            // A child replaces the current best only when its score is strictly greater, so on a
            // tie the parent or the earlier child wins.
            if ( childMatch != null && childMatch.matchValue > rval.matchValue ) {
               rval = childMatch;
            }
         }
      }
      return rval;
   }

   /**
    * See if the rule matches the input (element, grammar) and store the result in {@link #matchValue}
    * 
    * @param element
    * @param grammar
    */
   private void match( ElementsSpec element, GrammarSpec grammar ) {
      // The score is reset on each call, because rules are shared and reused across elements.
      matchValue = 0;

      if ( !element.type.equals( elementType ) || !facetPasses( grammar.facet ) ) {
         return;
      }
      // A missing required aesthetic returns -10, which is clamped to 0 so it means no match.
      matchValue = hasRequiredAesthetics( element );
      if ( matchValue < 0 ) {
         matchValue = 0;
         return;
      }

      boolean dimMatch = dimensionsMatch( grammar.coordinates );
      boolean layoutMethodMatch = layoutMatches( element );

      // When the type matches but the dimensions or layout do not, the score is base + 1.
      if ( !dimMatch || !layoutMethodMatch ) {
         matchValue++; // match the chart type only
         return;
      }

      // A specific layout method that matches scores base + 2 and skips the transform check.
      if ( layoutMethodMatch && layoutMethod != null ) {
         matchValue += 2; // Bigger boost for layout method match
         return;
      }

      int tmatch = transformMatch( grammar.coordinates );
      if ( tmatch == 0 ) {
         matchValue++;
      } else {
         // Transforms add up to 4 (base + 2 + 2 for a full match); a mismatch adds only 1.
         matchValue += (2 + tmatch);
      }
   }
   
   /**
    * Returns true if this rule will handle this facet spec. 
    * @param facet a given facet spec, or null
    * @return true if this rule will handle this facet
    */
   boolean facetPasses(FacetSpec facet) {
      // With no facet, the rule still applies unless one of its facets is mandatory.
      if (facet == null){
         return areAllFacetsOptional();
      }
      // A rule without facet infos never handles a faceted grammar.
      if ( facetInfos == null ) return false;
      
      return getMatchingFacet( facet ) != null;
   }

   /**
    * Returns the facet info that matches the given facet spec, if any.
    * @param facet the given facet spec
    * @return the info, or null if no info found in this rule.
    */
   FacetInfo getMatchingFacet( FacetSpec facet ) {
      if (facet == null || facetInfos == null ){
         return  null;
      }
      FacetInfo retval = null;
      for ( FacetInfo info : facetInfos ) {
         // The first matching info wins, so the array order matters.
         if ( info.matches( facet )){
            retval = info;
            break;
         }
      }
      return retval;
   }

   /**
    * @return true if the {@link #facetInfos} is null or all of the FacetInfo instances are optional
    */
   private boolean areAllFacetsOptional() {
      if ( facetInfos == null ){
         return true;
      }
      for ( FacetInfo info : facetInfos ) {
         if (!info.isOptional()){
            return false;
         }
      }
      return true;
   }
   
   /**
    * @return the number of required aesthetics present, or -10 if one is missing
    */
   private int hasRequiredAesthetics( ElementsSpec element ){
      // The required aesthetics are counted, so rules that need more of them score higher once all
      // are present.
      String[] required = aes.getRequiredAesthetics();
      if ( required == null || required.length < 1 ){
         return 0;
      }  
      
      int retval = 0;
      for ( String aesKey : required ){
         if ( "color".equals( aesKey ) ){
            if ( element.color == null ){
               return -10;
            }
            retval++;
         } else if ( "styleBy".equals( aesKey ) ) {
            if ( element.styleBy == null ){
               return -10;
            }
            retval++;
         } else if ( "label".equals( aesKey ) ) {
            if ( element.label == null ){
               return -10;
            }
            retval++;
         } else if ( "dashing".equals( aesKey ) ) {
            if ( element.dashing == null ){
               return -10;
            }
            retval++;
         } else if ( "size".equals( aesKey ) ) {
            if ( element.size == null ){
               return -10;
            }
            retval++;
         }
      }
      return retval;
   }

   /**
    * @return true if the dimensionality matches that of the rule
    */
   private boolean dimensionsMatch( CoordinatesSpec coords ) {
      // No coordinates or null dimensions only match rules declared with 0 dimensions, such as the treemap.
      if ( coords == null || coords.dimensions == null ) {
         return dimensions == 0;
      } else {
         return coords.dimensions.length == dimensions;
      }
   }

   /**
    * @return true if the layout method matches the element's positioning method
    */
   private boolean layoutMatches( ElementsSpec element ) {
      // A null layout requires the element to have no positioning at all.
      if ( layoutMethod == null ) {
         return element.positioning == null;
      } else {
         return (element.positioning != null && layoutMethod.equals( element.positioning.method ));
      }
   }

   /**
    * @return non-zero if the transform methods match the input.  A value of 2 means all of the method names match; 1 means that some matched
    *         (applies to the case where the number of transforms is greater than one), and 0 means no match.
    */
   private int transformMatch( CoordinatesSpec coords ) {

      // Having no transforms (or no coordinates) on both sides counts as a full match, the same as an exact match.
      if ( transformMethods == null && (coords == null || coords.transforms == null || coords.transforms.length == 0) ) {
         return 2;
      } else if ( transformMethods == null || coords == null || coords.transforms == null || coords.transforms.length == 0 ) {
         return 0;
      }

      // The first transform must match; beyond that, at most the second is compared.
      if ( !transformMethods[0].equals( coords.transforms[0].type ) ) {
         return 0;
      }
      // The same first transform with a different transform count is a partial match.
      if ( transformMethods.length != coords.transforms.length ) {
         return 1; // has first transform
      } else if ( transformMethods.length == 1 ) {
         return 2;
      }

      return transformMethods[1].equals( coords.transforms[1].type ) ? 2 : 1;

   }

   /**
    * @return the aesthetic information about the data fields
    */
   final AestheticInfo getAestheticInfo(){
      return aes;
   }

   @Override
   public String toString() {
      return ruleName;
   }

}
