/*
 * Works out which script layer paths a visualization model needs, adding them to a caller-supplied
 * set based on option bits, on whether the model's version is missing or differs from the current
 * one, on nested key lookups and on legend methods. One lazily created Vis instance is shared by
 * the version-default setter and the migration step, and dispose releases it. The migration step
 * turns spec validation on only for a model without a version, and always turns it off again
 * before returning or throwing.
 */
package com.ibm.vis.services.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

import java.util.HashSet;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/utilities")
public class GetLayerNamesUtilities {

   public static final String MIGRATE_VALIDATE_LAYER = "com/ibm/vis/layers/migrationLayer.js";
   public static final String TEMPLATES_LAYER = "com/ibm/vis/layers/templateLayer.js";
   public static final String SAMPLE_DATA_PROVIDER_LAYER = "com/ibm/vis/layers/sampleDataProviderLayer.js";
   public static final String INTERACTION_LAYER = "com/ibm/vis/layers/interactionLayer.js";
   /**
    * Key under which the model stores its specification version; migrateSpecIfNeeded reads it.
    */
   private static final String VERSION = "version"; //$NON-NLS-1$

   /**
    * Created on first use by getVis, so dispose has nothing to release if no method needed it.
    */
   private Vis vis = null;

   public void dispose() {
      if (vis != null) {
         vis.dispose();
      }
   }

   /**
    * A null or empty string clears the default version on the shared Vis; any other string is
    * parsed with Version.parseVersion.
    */
   public void setSpecificationDefaultVersion(String defaultVersion) {
      if (defaultVersion == null || defaultVersion.isEmpty()) {
         getVis().setSpecificationDefaultVersion(null);
      }
      else {
         getVis().setSpecificationDefaultVersion(Version.parseVersion(defaultVersion));
      }
   }

   /**
    * Follows keys from position index through nested objects and reports whether the last key is
    * present; on an array it searches each element in turn and stops at the first hit. Example:
    * keys {"data","provider"} on {data:[{x:1},{provider:2}]} misses the first element, finds
    * provider in the second and returns true. A null node at any depth gives false.
    */
   public boolean findKeywordSequence(JSONObject node, String[] keys, int index) {
      if (node == null) {
         return false;
      }

      // Only the presence of the last key matters, not its value.
      if (keys.length - 1 == index) {
         return BasicFactory.containsKey(node, keys[index]);
      }

      // The post-increment moves index on, so the recursive calls below look for the next key.
      Object obj = BasicFactory.getItem(node, keys[index++]);
      if (BasicFactory.isArray(obj)) {
         boolean keysPresent = false;
         JSONArray list = (JSONArray)obj;
         int size = BasicFactory.size(list);
         for (int i = 0; i < size && !keysPresent; i++) {
            // Each element is cast to JSONObject; a null element counts as a miss.
            keysPresent = findKeywordSequence((JSONObject)BasicFactory.getArrayItem(list,i), keys, index);
         }
         return keysPresent;
      }
      return findKeywordSequence((JSONObject)obj, keys, index);
   }

   /**
    * Returns true at the first legends entry whose method is not "simple". A missing legends
    * array, null entries and entries without a method all count as simple.
    */
   public boolean hasNonSimpleLegends(JSONObject modifiedModel) {
      boolean result = false;
      JSONArray legends = (JSONArray)BasicFactory.getItem(modifiedModel, "legends");
      if(legends == null) {
         return result;
      }

      JSONObject legend;
      String method;
      int size = BasicFactory.size(legends);
      for (int i = 0; i < size; i++) {
         legend = (JSONObject)BasicFactory.getArrayItem(legends, i);
         if (legend != null) {
            method = (String)BasicFactory.getItem(legend, "method");
            if (method != null && !"simple".equals(method)) {
               result = true;
               break;
            }
         }
      }
      return result;
   }

   /**
    * Bits 8 or 16 add the template layer, 2 or 4 the migration layer, 1 the sample data provider
    * layer and 32 the interaction layer. Example: 9 (8+1) adds the template and sample data
    * provider layers; 0 adds nothing.
    */
   public void configureLayersWithOptions(int options, HashSet<String> layers) {
      if (options != 0) {
         // templates
         if( (options & 8) + (options & 16) > 0 ) {
            layers.add(TEMPLATES_LAYER);
         }

         // migration validation
         if( (options & 2) + (options & 4) > 0 ) {
            layers.add(MIGRATE_VALIDATE_LAYER);
         }

         // sample data providers
         if( (options & 1) > 0 ) {
            layers.add(SAMPLE_DATA_PROVIDER_LAYER);
         }

         // interactions
         if( (options & 32) > 0 ) {
            layers.add(INTERACTION_LAYER);
         }
      }
   }

   /**
    * @return the model, migrated and validated if it is not at the current version
    */
   public JSONObject migrateSpecIfNeeded(JSONObject validatedModel, HashSet<String> layers) {
      final JSONObject result;
      // A model with no version key gets the migration layer and has validation turned on for the
      // step below.
      if (!BasicFactory.containsKey(validatedModel, VERSION)) {
         layers.add(GetLayerNamesUtilities.MIGRATE_VALIDATE_LAYER);
         // setSpecificationValidation is set on Vis instance
         getVis().setSpecificationValidation(true);
      }
      try
      {
         // Any difference from Vis.CURRENT_VERSION, older or newer, migrates the model, and the
         // migrated object is returned instead of the input.
         Version modelVersion = Version.parseVersion((String)BasicFactory.getItem(validatedModel, VERSION));
         if (!Vis.CURRENT_VERSION.equals(modelVersion)) {
            result = getVis().migrateAndValidateSpec(validatedModel);
            layers.add(GetLayerNamesUtilities.MIGRATE_VALIDATE_LAYER);
         }
         else {
            result = validatedModel;
         }
      }
      finally
      {
         // Runs even when migration throws, so the shared Vis never keeps validation on for later
         // calls.
         getVis().setSpecificationValidation(false);
      }
      return result;
   }

   /**
    * Builds the shared Vis with validation off, the same state migrateSpecIfNeeded restores.
    */
   private Vis getVis()
   {
      if (vis == null)
      {
         vis = new Vis(null);
         vis.setSpecificationValidation(false);
      }
      return vis;
   }

   /**
    * Copies in the set's iteration order, which for a HashSet is unspecified.
    */
   public String[] toArray(Set<String> layers) {
      String[] result = new String[layers.size()];
      int cnt = 0;
      for (String layer : layers) {
         result[cnt++] = layer;
      }
      return result;
   }
}
