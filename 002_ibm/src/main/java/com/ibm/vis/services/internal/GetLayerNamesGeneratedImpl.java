package com.ibm.vis.services.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Works out which script layers a validated model needs; all decisions beyond the option flags go
 * through the shared utilities helper.
 */
public class GetLayerNamesGeneratedImpl
{
   private GetLayerNamesUtilities helper;

   public GetLayerNamesGeneratedImpl(GetLayerNamesUtilities helper)
   {
      super();
      this.helper = helper;
   }

   public void setSpecificationDefaultVersion(String defaultVersion) {
      helper.setSpecificationDefaultVersion(defaultVersion);
   }

   /**
    * The result is a set, so a layer added by several checks appears once; the main layer is
    * always present.
    */
   public Set<String> getRequiredLayers(JSONObject validatedModel, int options) {
      // Collects the required layers in this set
      HashSet<String> layers = new HashSet<String>();
      Object currentNode = null; 

      // Check if migration was performed
      JSONObject modifiedModel = helper.migrateSpecIfNeeded(validatedModel, layers); 
      helper.configureLayersWithOptions(options, layers);

      // Check if template layer is needed
      String[] key_parameters_resolution = {"parameters", "resolution"};
      // True when "resolution" sits under "parameters", searching through any arrays on the way.
      if (helper.findKeywordSequence(modifiedModel,  key_parameters_resolution, 0)) {
         layers.add("com/ibm/vis/layers/templateLayer.js");
      }

      // Check if data provider layer is needed
      String[] key_data_provider = {"data", "provider"};
      if (helper.findKeywordSequence(modifiedModel, key_data_provider, 0)) {
         layers.add("com/ibm/vis/layers/dataProviderLayer.js");
      }

      // Check if graphLayoutsLayer is needed
      String[] key_grammar_elements_positioning = {"grammar", "elements", "positioning"};
      if (helper.findKeywordSequence(modifiedModel, key_grammar_elements_positioning, 0)) {
         layers.add("com/ibm/vis/layers/graphLayoutsLayer.js");
      }

      // The main layer is always needed
      layers.add("com/ibm/vis/main.js");

      // Check if legend layer is needed
      if (BasicFactory.containsKey(modifiedModel, "legends")) {
         layers.add("com/ibm/vis/layers/legendLayer.js");
      }

      // Check if datalayer is needed
      String[] key_data_output = {"data", "output"};
      if (helper.findKeywordSequence(modifiedModel, key_data_output, 0)) {
         layers.add("com/ibm/vis/layers/dataTransformsLayer.js");
      }

      String[] key_data_type = {"data", "type"};
      // Adds the same layer as the data output check; the set keeps a single entry either way.
      if (helper.findKeywordSequence(modifiedModel, key_data_type, 0)) {
         layers.add("com/ibm/vis/layers/dataTransformsLayer.js");
      }

      // Check if layouts layer is needed
      String[] key_grammar_elements_positioning2 = {"grammar", "elements", "positioning"};
      if (helper.findKeywordSequence(modifiedModel, key_grammar_elements_positioning2, 0)) {
         // Unlike the other entries this name has no ".js" suffix.
         layers.add("com/ibm/vis/layers/layoutsLayer");
      }

      if (BasicFactory.containsKey(modifiedModel, "resource")) {
         layers.add("com/ibm/vis/layers/resourceHandlingLayer.js");
      }

      // Check if nonsimpleLegendLayer is needed
      if (helper.hasNonSimpleLegends(modifiedModel)) {
         // Like the layouts entry this name carries no ".js" suffix.
         layers.add("com/ibm/vis/layers/nonsimpleLegendLayer");
      }

      return layers;
   }
}
