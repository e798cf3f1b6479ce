/*
 * Builds a tree of DescriptionRule objects once and uses it to classify a chart element. Each
 * builder makes one top-level rule for an element type, with children for its variants. Each rule
 * gets a localized name, a DataInfo of flags, the aesthetics to report and, for some rules, the
 * shared paneled facets. findBestMatch asks each top-level rule to score itself and its subtree,
 * and returns the best-scoring rule. Any rule built without facet infos is rejected whenever the
 * grammar has a facet.
 */
package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.GrammarSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages creation of the rules the system uses to determine which visualization type is present.
 * 
 * 
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class DescriptionRules {

   /** string constants used as keys for the individual chart messages */
   private static final String BOX_AND_WHISKER_PLOT   = "boxAndWhiskerPlot";
   /**
    * Each key goes through gs, so a rule's name is the localized string rather than the key
    * itself.
    */
   private static final String WORD_CLOUD             = "wordCloud";
   private static final String CLOUD                  = "cloud";
   private static final String CALENDAR_PLOT          = "calendarPlot";
   private static final String BUBBLE_PLOT            = "bubblePlot";
   private static final String SCATTER_PLOT           = "scatter";
   private static final String AREA_CHART             = "areaChart";
   private static final String STACKED_AREA_CHART     = "stackedAreaChart";
   private static final String CLUSTERED_AREA_CHART   = "clusteredAreaChart";
   private static final String LINE_CHART             = "lineChart";
   private static final String STACKED_LINE_CHART     = "stackedLineChart";
   private static final String CLUSTERED_LINE_CHART   = "clusteredLineChart";
   private static final String BUBBLE_CLOUD_PLOT      = "bubbleCloudPlot";
   private static final String LINK_CHART             = "linkChart";
   private static final String CHORD_CHART            = "chordChart";
   private static final String BAR_CHART              = "barChart";
   private static final String STACKED_BAR_CHART      = "stackedBarChart";
   private static final String CLUSTER_BAR_CHART      = "clusteredBarChart";
   private static final String CLUSTER_STACK_BAR_CHART= "clusterStackedBarChart";
   private static final String PIE_CHART              = "pieChart";
   private static final String ROSE_CHART             = "roseChart";
   private static final String TREEMAP                = "treemap";

   /** the individual rules defining the characteristics of the data */
   private static List<DescriptionRule> rules;

   /**
    * Get the set of rules. method allows for lazy rule allocation
    * 
    * @return list of rules
    */
   private static List<DescriptionRule> getRules() {
      // The list is built on the first call and kept in a static field. Every later call gets the
      // same rule objects, and each findMatch overwrites their stored match scores.
      if ( rules == null ) {
         rules = buildRules();
      }

      return rules;
   }

   /**
    * Find the match for the element given the input grammar.
    * 
    * @param element
    * @param grammar
    * 
    * @return DescriptionRule or null if no match
    */
   static DescriptionRule findBestMatch( ElementsSpec element, GrammarSpec grammar ) {
      List<DescriptionRule> rules = getRules();
      // match rejects a rule whose element type differs, and each top-level rule here has its own
      // type, so at most one entry can return non-null. A null result means no rule accepted the
      // element, for example an unknown type or a facet the rule cannot handle.
      for ( DescriptionRule rule : rules ) {
         DescriptionRule match = rule.findMatch( element, grammar );
         if ( match != null ) {
            return match;
         }
      }
      return null;
   }

   /**
    * Build the rules
    * 
    * @return list of rules
    */
   private static List<DescriptionRule> buildRules() {
      List<DescriptionRule> rules = new ArrayList<DescriptionRule>();

      // works for bar through stacked bar -- do not change without understanding how rules match
      // works
      rules.add( getIntervalRule() );

      // works for line through area -- do not change without understanding how rules match works
      rules.add( getLineRule() );
      rules.add( getPointRule() );

      rules.add( getAreaRule() );

      // graphs and chord charts
      rules.add( getEdgeRule() );
      
      // word cloud
      rules.add( getTextRule() );
      
      // boxplot
      rules.add( getBoxplotRule() );

      return rules;
   }

   private static DescriptionRule getBoxplotRule() {
      DataInfo info = new DataInfo();
      info.categories = true;
      info.rangeX = true;
      info.rangeY = true;
      
      String[] names = { "color" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      // This rule expects two dimensions, no layout method, no transforms and no facet infos. A
      // two-dimensional boxplot with no positioning and no transforms scores 0+2+2 = 4. Any facet
      // in the grammar rejects it.
      DescriptionRule boxPlot = new DescriptionRule( "schema:boxplot", gs( BOX_AND_WHISKER_PLOT ), info, 2, null, null, aes, null );
      
      return boxPlot;
   }
   
   /**
    * Shorthand method
    */
   private static final String gs(String key){
      // Maps a message key to its localized text, which becomes the rule's name and its toString
      // result.
      return Internationalization.getString( key );
   }
   
   /**
    * Get the rule for the word cloud
    * 
    * @return rule for the word cloud
    */
   private static DescriptionRule getTextRule(){
      DataInfo info = new DataInfo();
      info.categories = true;
      info.rangeX = true;
      info.rangeY = true;
      info.maxValues = true;
      info.minValues = true;
      
      String[] names = { "size", "color", "styleBy" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      // The layout method is the CLOUD key. A text element positioned with method "cloud" scores
      // 2; any other positioning, or none, scores 1. Either way, without a facet this rule is
      // returned.
      DescriptionRule label = new DescriptionRule( "text", gs( WORD_CLOUD ), info, 2, CLOUD, null, aes, null );
      
      return label;
   }

   private static DescriptionRule getPointRule() {
      DataInfo info = new DataInfo();
      info.categories = true;
      info.rangeX = true;
      info.rangeY = true;
      info.maxValues = true;
      info.minValues = true;
      
      String[] names = { "size", "color" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      DescriptionRule rule = new DescriptionRule( "point", gs( SCATTER_PLOT ), info, 2, null, null, aes,getPaneledFacets() );

      String[] calFields = { "size", "styleBy", "color", "label" };
      AestheticInfo calAes = new AestheticInfo( calFields, null );
      // The calendar rule wins only through positioning method "calendar", scoring 2. The scatter
      // rule scores 1 there, because it matches only elements with no positioning at all.
      DescriptionRule calendar = new DescriptionRule( "point", gs( CALENDAR_PLOT ), info, 2, "calendar", null, calAes, null );

      rule.addChild( calendar );
      
      DescriptionRule bubbleCloud = new DescriptionRule( "point", gs( BUBBLE_CLOUD_PLOT ), info, 2, "bubble", null, aes, null );
      rule.addChild( bubbleCloud );
      
      // bubble plot requires the size
      AestheticInfo bubAes = new AestheticInfo( names, new boolean[] {true,false});
      // The boolean array pairs with names, so only size is required. With size present this rule
      // scores 1+2+2 = 5, beating scatter's 4. With size absent it scores -10, which is reset to
      // 0, and the rule is skipped.
      DescriptionRule bubble = new DescriptionRule( "point", gs( BUBBLE_PLOT ), info, 2, null, null, bubAes,getPaneledFacets() );
      
      rule.addChild( bubble );

      return rule;
   }

   /**
    * Make the area chart rule
    * 
    * @return area chart rule
    */
   private static DescriptionRule getAreaRule() {
      // info and aes are single objects shared by the parent and both children, so changing a flag
      // here changes all three rules.
      DataInfo info = new DataInfo();
      info.categories = true;
      info.rangeX = true;
      info.rangeY = true;
      
      String[] names = { "color" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      DescriptionRule rule = new DescriptionRule( "area", gs( AREA_CHART ), info, 2, null, null, aes, getPaneledFacets() );

      String[] stackTransform = new String[] {"stack"};
      // Example: transforms [stack] with two dimensions score 0+2+2 = 4 here. The parent expects
      // no transforms, so it gets only 1.
      DescriptionRule stacked = new DescriptionRule( "area", gs( STACKED_AREA_CHART ), info, 2, null, stackTransform, aes, getPaneledFacets() );

      rule.addChild( stacked );

      String[] clusterTransform = new String[] {"cluster"};
      DescriptionRule cluster = new DescriptionRule( "area", gs( CLUSTERED_AREA_CHART ), info, 2, null, clusterTransform, aes, getPaneledFacets() );
      rule.addChild( cluster );

      return rule;
   }

   private static DescriptionRule getEdgeRule() {
      DataInfo info = new DataInfo();
      info.categories = true;
      
      String[] names = { "color" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      DescriptionRule rule = new DescriptionRule( "edge", gs( LINK_CHART ), info, 2, null, null, aes, null );

      // no aesthetic message formatting
      names = new String[] {};
      aes = new AestheticInfo( names, null );
      // With empty names, getRequiredAesthetics returns null, so nothing is required and no
      // aesthetic field is collected. Positioning method "chord" scores 2, against the link rule's
      // 1.
      DescriptionRule chord = new DescriptionRule( "edge", gs( CHORD_CHART ), info, 2, "chord", null, aes, null );
      rule.addChild( chord );

      return rule;
   }

   /**
    * Consstruct rules regarding the charting of lines and their xform variants
    * 
    * @return line rule
    */
   private static DescriptionRule getLineRule() {
      DataInfo info = new DataInfo();
      info.categories = true;
      info.rangeX = true;
      info.rangeY = true;
      
      String[] names = { "color", "dashing" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      DescriptionRule rule = new DescriptionRule( "line", gs( LINE_CHART ), info, 2, null, null, aes, getPaneledFacets() );

      String[] stackTransform = new String[] {"stack"};
      // Unlike its siblings, this child has no facet infos. Under any facet it is rejected, and
      // the parent line rule, scoring 1, is returned if its facets accept the grammar.
      DescriptionRule stacked = new DescriptionRule( "line", gs( STACKED_LINE_CHART ), info, 2, null, stackTransform, aes, null );

      rule.addChild( stacked );

      String[] clusterTransform = new String[] {"cluster"};
      DescriptionRule cluster = new DescriptionRule( "line", gs( CLUSTERED_LINE_CHART ), info, 2, null, clusterTransform, aes, getPaneledFacets() );
      rule.addChild( cluster );

      return rule;
   }
   
   /** cache the vertical facet */
   private static FacetInfo panelVert = null;
   
   /** cache the horizontal facet */
   private static FacetInfo panelHoriz = null;
   
   /**
    * @return an array of facet info containing descriptions of the horizontal and vertical panels
    */
   private static FacetInfo[] getPaneledFacets(){
      // A new array is made on each call, but both entries are the cached instances, so every
      // paneled rule shares the same two FacetInfo objects.
      return new FacetInfo[]{ getPanelFacet( true ), getPanelFacet( false ) };
   }
   
   private static FacetInfo getPanelFacet( boolean horizontal ){
      // Each instance is created on first request and reused afterwards. The flag chooses between
      // the panelHorizontal and panel infos.
      if ( horizontal ) {
         if ( panelHoriz == null ){
            panelHoriz = new FacetInfo( "panelHorizontal", 1, null, true );
         }
         return panelHoriz;
      }
      
      if ( panelVert == null ){
         panelVert = new FacetInfo( "panel", 1, null, true );
      }
      return panelVert;
   }

   /**
    * Get the interval rules: bar chart and its varieties
    * 
    * @return bar chart rule + children rules for the varieties
    */
   private static DescriptionRule getIntervalRule() {
      DataInfo info = new DataInfo();
      info.categories = true;
      info.maxValues = true;
      info.minValues = true;
      
      String[] names = { "color" };
      AestheticInfo aes = new AestheticInfo( names, null );
      
      // A child replaces this fallback only with a strictly higher score, so on a tie the parent
      // or the earlier child is kept. Example: two dimensions with transforms [stack, polar] give
      // the bar rule 1. The stacked child scores 0+2+1 = 3, because only its first transform
      // matches.
      DescriptionRule rule = new DescriptionRule( "interval", gs( BAR_CHART ), info, 2,  null, null, aes, getPaneledFacets() );

      String[] pieTransform = new String[] {"stack", "polar"};
      // The pie rule expects one dimension. One-dimensional coordinates with transforms [stack,
      // polar] score 0+2+2 = 4 here. The bar rule and the other children fail the dimension test
      // and score 1.
      DescriptionRule pie = new DescriptionRule( "interval", gs( PIE_CHART ), info, 1, null, pieTransform, aes, getPaneledFacets() );
      rule.addChild( pie );

      String[] roseTransform = new String[] {"polar"};
      DescriptionRule rose = new DescriptionRule( "interval", gs( ROSE_CHART ), info, 2, null, roseTransform, aes, getPaneledFacets() );
      rule.addChild( rose );

      String[] stackTransform = new String[] {"stack"};
      DescriptionRule stacked = new DescriptionRule( "interval", gs( STACKED_BAR_CHART ), info, 2, null, stackTransform, aes, getPaneledFacets() );
      rule.addChild( stacked );

      String[] clusterTransform = new String[] {"cluster"};
      DescriptionRule cluster = new DescriptionRule( "interval", gs( CLUSTER_BAR_CHART ), info, 2, null, clusterTransform, aes, getPaneledFacets() );
      rule.addChild( cluster );
      
      // non-paneled cluster plot version
      rule.addChild( new DescriptionRule( "interval", gs( CLUSTER_BAR_CHART ), info, 3, null, clusterTransform, aes, null ) );
      
      String[] clusterStack = new String[] {"cluster", "stack"};
      // Both transforms must match in order to get the full score: [cluster, stack] scores 4,
      // beating the cluster child's 3. [stack, cluster] fails the first test and scores 1.
      DescriptionRule clusterStackedBar = new DescriptionRule( "interval", gs( CLUSTER_STACK_BAR_CHART ), info, 2, null, clusterStack, aes, null );
      rule.addChild( clusterStackedBar );
      
      String[] treeMap = new String[] {"label", "color"};
      AestheticInfo treeMapAes = new AestheticInfo( treeMap, null );
      // method=treemap, aesthetics=Label: Aesthetic fields: Color
      rule.addChild( new DescriptionRule("interval", gs( TREEMAP ), info, 0, "treemap", null, treeMapAes, null ));

      return rule;

   }

}
