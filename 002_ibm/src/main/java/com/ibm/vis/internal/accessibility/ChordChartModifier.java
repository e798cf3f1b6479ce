/*
 * Adds accessibility links and labels to the children of a chord chart's element group. Each child
 * is sorted by its a11y properties into a "from" category node, a "to" category node or a chord
 * ribbon symbol. Each ribbon's first data row is resolved through the from and to fields to
 * category nodes, whose ids become the ribbon's link properties. Category-name maps let a category
 * drawn on only one side stand in for the other side. Category nodes then get formatted category
 * labels.
 */
package com.ibm.vis.internal.accessibility;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.label.TooltipProducer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.internal.navigation.SceneHelper;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Encapsulates transformations specific to Chord chart graphics.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ChordChartModifier
{
   private final AccessibilityBuilder builder;
   private final SceneHelper helper;

   ChordChartModifier(AccessibilityBuilder builder, SceneHelper helper)
   {
      this.builder = builder;
      this.helper = helper;
   }
   
   
   /**
    * Classification order matters: a child with a "chordFrom" property is never checked for
    * "chordTo", and only children with neither property can be collected as ribbons.
    */
   void addChordAccessibility(ElementGroupSceneNode node)
   {
      // TODO could cache fields if not already cached
      HashMap<Double, SceneNode> fromCatMap = new HashMap<Double, SceneNode>();
      HashMap<Double, SceneNode> toCatMap = new HashMap<Double, SceneNode>();
      ArrayList<SceneNode> chordSymbols = new ArrayList<SceneNode>();
      for (SceneNode n : node.getChildren()) {
         AccessibleInfo a11y = ((SceneNodeImpl) n).getA11y();
         if (a11y != null) {
            if (addToGroupMap(fromCatMap, n, "chordFrom", a11y)) {
               // it's a @from
            } else if (addToGroupMap(toCatMap, n, "chordTo", a11y)) {
               // it's a @to
            } else if (SceneHelper.isElementSymbol(n.getId())) {
               // it's a chord symbol (ribbon)
               chordSymbols.add(n);
            }
            // The field summary is cleared on every child that has a11y info, whether it is a
            // category node or a ribbon.
            a11y.setProperty("fieldSummary", null);
         } else {
            // Children without a11y info can still be ribbons, but they cannot be category nodes.
            if (SceneHelper.isElementSymbol(n.getId())) {
               // it's a chord symbol (ribbon)
               chordSymbols.add(n);
            }
         }
      }
      
      // now for each chord in the group
      String id = SceneIdUtil.getBaseIdForSceneNode(node);
      Field toField = helper.getToField(id);
      Field fromField = helper.getFromField(id);
      Field sizeField = helper.getSizeField(id);
      TooltipProducer tipProducer = helper.getTooltipProducer(id, toField);
      HashMap<String, SceneNode> fromCatToInstanceNode = mapToCategory(fromField, fromCatMap);
      HashMap<String, SceneNode> toCatToInstanceNode = mapToCategory(toField, toCatMap);
      
      // Fills each role's name map with categories that only the opposite role drew. For example,
      // if "B" exists only as a from node, the to map gets "B" pointing at that from node.
      populateCombinedCategories(toField, fromCatToInstanceNode, toCatToInstanceNode);
      // This runs after the line above, so it sees the to map already filled from the from map; a
      // name put there from the from map is then already present in the from map and is not copied
      // back.
      populateCombinedCategories(fromField, toCatToInstanceNode, fromCatToInstanceNode);
      
      for (SceneNode symNode : chordSymbols) {
         Shape scene = (Shape) symNode.getShape();
         int[] rows = scene.getRows();
         // Only the first row of the ribbon's shape is used to find its endpoints, so the shape
         // must carry at least one row.
         SceneNode fromCatNode = getGroup(fromCatMap, fromCatToInstanceNode, fromField, rows[0]);
         SceneNode toCatNode = getGroup(toCatMap, toCatToInstanceNode, toField, rows[0]);
         
         AccessibleInfo n11y  = builder.getAccessibleInfo(symNode);
         // The lookups can return null when a category has no node on either side, in which case
         // this call would fail.
         n11y.setStringProperty("linkFrom", fromCatNode.getId());
         n11y.setStringProperty("linkTo", toCatNode.getId());
         String sym = builder.makeChordLabel(fromField, toField, sizeField, scene, tipProducer);
         n11y.setStringProperty("label", sym);
      }

      addChordCategoryLabels(fromCatMap, fromField, "chordFrom");
      addChordCategoryLabels(toCatMap, toField, "chordTo");
   }
   
   
   /**
    * 
    * @param value, the "chordFrom" or "chordTo" property name
    * @return true if the property is found and put into the map
    */
   private boolean addToGroupMap(HashMap<Double, SceneNode> groupMap, SceneNode n, String value, AccessibleInfo a11y)
   {
      Object val = a11y.getProperty(value);
      if (val == null) {
         return false;
      }
      // The property is cast to Double and used as the category key; a later node with the same
      // value replaces the earlier one.
      groupMap.put((Double) val, n);
      return true;
   }
   
   
   private void addChordCategoryLabels(HashMap<Double, SceneNode> groupMap, Field field, String prop)
   {
      for (SceneNode n : groupMap.values()) {
         AccessibleInfo a11y  = builder.getAccessibleInfo(n);
         Number val = (Number) a11y.getProperty(prop);
         // The stored property value is formatted through the field into a category label; a null
         // result leaves any existing label unchanged.
         String label = field.getFormattedStringValue(val.doubleValue(), 0, null);
         if (label != null) {
            // TODO could localize "value is n"
            a11y.setStringProperty("label", label);
         }
      }
   }
   
   private SceneNode getGroup(HashMap<Double, SceneNode> fromCatMap, HashMap<String, SceneNode> fromCatToInstanceNode,
         Field fromField, int row) {
      // Looks up the raw row value directly; only if no node has exactly that key does it fall
      // back to the category name and the combined map filled for both roles.
      double from = fromField.getRowValue(row);
      SceneNode fromCatNode = fromCatMap.get(from);
      if (fromCatNode == null) {  // a not-self chord
         String fromCat = toCat(fromField, from);
         fromCatNode = fromCatToInstanceNode.get(fromCat);
      }
      return fromCatNode;
   }
     
   
   private String toCat(Field fromField, double from2) {
      // Rounds the stored value to a category index, so 2.0000001 selects categories[2].
      int index = (int) Math.round(from2);
      String fromCat = fromField.categories[index];
      return fromCat;
   }
   
   private void populateCombinedCategories(Field field, HashMap<String, SceneNode> fromCatToInstanceNode2, HashMap<String, SceneNode> target) {
      for (String cat : field.categories) {
         SceneNode t = target.get(cat);
         if (t == null) {
            // then populate
            SceneNode s = fromCatToInstanceNode2.get(cat);
            if (s != null) {
               target.put(cat, s);
            }
         }
      }
   }


   private HashMap<String, SceneNode> mapToCategory(Field field, HashMap<Double, SceneNode> groupMap)
   {
      HashMap<String, SceneNode> toFDToInstanceNode = new HashMap<String, SceneNode>();
      for (Double fd : groupMap.keySet()) {
         // Same rounding as toCat: each numeric key becomes a category name, giving name-to-node
         // lookups independent of small floating-point differences.
         int index = (int) Math.round(fd.doubleValue());
         String cat = field.categories[index];
         toFDToInstanceNode.put(cat, groupMap.get(fd));
      }
      return toFDToInstanceNode;
   }
   

}
