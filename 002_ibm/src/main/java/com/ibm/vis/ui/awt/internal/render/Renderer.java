package com.ibm.vis.ui.awt.internal.render;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Poly;
import com.ibm.vis.engine.internal.util.SceneUtil;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.SceneItemImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class Renderer
{
   public static final String BASE_TEXT_DIRECTION_DEFAULT = "auto";
   public static final String BASE_TEXT_DIRECTION_RTL = "rtl";
   public static final String BASE_TEXT_DIRECTION_LTR = "ltr";
   private final EffectExecutor executor = new EffectExecutor();

   private RenderItem root;
   private Dim sceneSize;
   private String baseTextDirection;

   public Renderer(RenderItem root)
   {
      buildScene(root);
   }

   private void buildScene(RenderItem root)
   {
      this.root = root;
      // Reset on every build so a scene without a localization entry falls back to "auto".
      baseTextDirection = BASE_TEXT_DIRECTION_DEFAULT;
      if (root != null)
      {
         JSONArray jChildren = (JSONArray) root.item.get("children");
         // Must run before setChildren, because every child is built with the direction found
         // here.
         setBaseTextDirection(jChildren);
         setChildren(root, jChildren);
         sceneSize = new SceneUtil((JSONArray) root.item.get("children")).getSize();
      }
      else
      {
         sceneSize = new Dim(1, 1);
      }
   }

   public Dim getSceneSize()
   {
      return sceneSize;
   }

   public SceneItem[] getHitItemsMatching(Poly poly, String sceneType, int[] rowIndices)
   {
      ArrayList<SceneItem> matches = new ArrayList<SceneItem>();
      if (root != null)
         addHitItems(root, null, matches, poly, sceneType, rowIndices);
      // The walk is depth-first in drawing order, so reversing puts the topmost drawn items first.
      Collections.reverse(matches);

      SceneItem[] ret = matches.toArray(new SceneItem[matches.size()]);
      return ret;
   }

   public SceneItem[] getItemsMatchingAnyRows(int[] rowIndices)
   {
      ArrayList<SceneItem> matches = new ArrayList<SceneItem>();
      if (root != null)
         addMatchByRow(matches, root, rowIndices);
      Collections.reverse(matches);
      return matches.toArray(new SceneItem[matches.size()]);
   }

   public void render(GraphicsRenderer renderer)
   {
      if (root != null)
      {
         renderItem(root, renderer);
      }
   }

   /**
    * Collects the matching items in a depth-first walk through the tree, skipping items whose id
    * starts with an underscore.
    * 
    * @param item The item to process
    * @param parent The parent of the item, or null for the root
    * @param list The output to fill with results
    * @param poly An optional hit polygon.
    * @param sceneType An optional scene type to match
    * @param rowIndices The row indices to match
    */
   private void addHitItems(RenderItem item, RenderItem parent, ArrayList<SceneItem> list, Poly poly,
         String sceneType, int[] rowIndices)
   {
      // The hit polygon is mapped into this item's local space before testing it and its children,
      // so nested transforms accumulate down the tree.
      poly = getTransformed(item, poly); // for children

      // Any id starting with '_' prunes the whole subtree, not just the item; an empty id would
      // throw here.
      if (item.id != null && item.id.charAt(0) == '_')
         return; // jump over background and data-sets (if they exist);

      if (matches(item, parent, poly, sceneType, rowIndices))
      {
         list.add(new SceneItemImpl(item.item));
      }

      if (item.children != null)
      {
         for (RenderItem child : item.children)
         {
            addHitItems(child, item, list, poly, sceneType, rowIndices);
         }
      }
   }

   /**
    * For an item whose id contains "LC", returns the first child that has a value attribute.
    * 
    * @param item The item that may be a legend entry.
    * @return The first child of item with a value, or null.
    */
   private RenderItem matchLegendEntry(RenderItem item)
   {
      // Only the first child with a value is used; later children are not considered.
      if (item.id == null || item.id.indexOf("LC") == -1)
         return null;

      List<RenderItem> nrcItems = item.children;

      RenderItem ret = null;
      if (nrcItems != null)
      {
         for (Iterator<RenderItem> itr = nrcItems.iterator(); itr.hasNext() && ret == null;)
         {
            RenderItem maybe = itr.next();
            JSONObject entry = maybe.item;
            Object value = BasicFactory.getItem(entry, "value");
            if (value != null)
            {
               ret = maybe;
            }
         }
      }
      return ret;
   }

   private void addMatchByRow(ArrayList<SceneItem> list, RenderItem item, int[] rowIndices)
   {
      // Skips the whole subtree for ids starting with '_', as in addHitItems.
      if (item.id != null && item.id.charAt(0) == '_')
         return; // jump out of background and data-sets (if they exist)
      JSONArray rows = (JSONArray) BasicFactory.getItem(item.item, "rows");
      RenderItem legendEntry = null;
      if (rows == null)
      {
         legendEntry = matchLegendEntry(item);
         if (legendEntry != null)
         {
            // A legend entry is matched through its valued child: that child's value acts as its
            // single row index and that child is what gets reported and descended into.
            item = legendEntry;
            rows = BasicFactory.createJSONArray();
            Object value = BasicFactory.getItem(legendEntry.item, "value");
            BasicFactory.add(rows, value);
         }
      }
      if (rows != null)
      {
         int nRows = BasicFactory.size(rows);
         boolean accepted = false;
         // accepted stops both loops at the first matching row, so each item is added at most
         // once. Row entries must be Integer or the cast fails.
         for (int i = 0; i < rowIndices.length && !accepted; i++)
         {
            for (int j = 0; j < nRows && !accepted; j++)
            {
               if (((Integer) BasicFactory.getArrayItem(rows, j)).intValue() == rowIndices[i])
               {
                  SceneItem sceneItem = new SceneItemImpl(item.item);
                  list.add(sceneItem);
                  accepted = true;
               }
            }
         }
      }
      if (item.children != null)
      {
         for (RenderItem child : item.children)
         {
            addMatchByRow(list, child, rowIndices);
         }
      }
   }

   private boolean matches(RenderItem queryItem, RenderItem parent, Poly poly, String sceneType,
         int[] rowIndices)
   {
      // Only leaf items can be hits; containers are reached through their children.
      boolean isGood = queryItem.children == null;
      if (isGood)
      {
         isGood &= queryItem.id == null || queryItem.id.charAt(0) != '_'; // jump out of background
                                                                          // and data-sets (if they
                                                                          // exist)
      }
      if (isGood)
      {
         isGood &= poly == null || queryItem.intersects(poly);
      }
      if (isGood)
      {
         // Rejects hits whose polygon bounds fall outside the parent's clip, where the item could
         // not be seen.
         isGood &=
            parent == null || parent.clip == null || poly == null
               || parent.clip.isRectIntersects(poly.getBounds());
      }
      if (isGood)
      {
         isGood &=
            sceneType == null || sceneType.equals(SceneItemImpl.getSceneType(queryItem.id));
      }
      if (isGood)
      {
         isGood &= SceneItemImpl.rowsMatch(rowIndices, queryItem.item);
      }
      return isGood;
   }

   /**
    * If the input poly is defined and the item has a transform, returns a copy of the poly whose
    * points are mapped through the item's inverse transform. Otherwise, the original poly is
    * returned.
    * 
    * @param item The item whose transform is used
    * @param poly The poly to transform, may be null
    * @return The transformed poly, or the original one.
    */
   private Poly getTransformed(RenderItem item, Poly poly)
   {
      if (poly != null && item.transform != null)
      {
         // Builds a new Poly so the caller's polygon and those of sibling branches are left
         // unchanged.
         double[] newX = new double[poly.x.length];
         double[] newY = new double[poly.y.length];
         for (int i = 0; i < newX.length; i++)
         {
            Point point = item.inverseTransform(new Point(poly.x[i], poly.y[i]));
            newX[i] = point.x;
            newY[i] = point.y;
         }
         return new Poly(newX, newY, true, poly.pathMaker);
      }
      else
      {
         return poly;
      }
   }

   private void renderItem(RenderItem item, GraphicsRenderer renderer)
   {
      // Starts at 0 so the finally block pops nothing if setup throws before returning.
      int modified = 0;
      try
      {
         // Set up the transform and clip of this item
         modified = item.modifyDrawingEnvironment(renderer);

         item.draw(renderer);
         // Children with effects are rebuilt from their JSON before rendering
         if (item.children != null)
         {
            for (RenderItem child : item.children)
            {
               if (isEffectShape(child.item) || hasMorphEffect(child.item)
                     || hasTextEffect(child.item))
               {

                  // Effect children are rebuilt from their current JSON on each render, since
                  // effects may have changed it after setChildren ran.
                  child = item.fromJSON(child.item, baseTextDirection);
               }
               renderItem(child, renderer);
            }

            JSONArray jsonChildren = (JSONArray) item.item.get("children");
            // More JSON children than built children means effect shapes were added later; only
            // those with effectShape are drawn here.
            if (jsonChildren != null && jsonChildren.size() > item.children.size())
            {
               for (Object childItem : jsonChildren)
               {
                  if (isEffectShape(childItem))
                     renderItem(item.fromJSON((JSONObject) childItem, baseTextDirection), renderer);
               }
            }
         }
      }
      finally
      {
         // tear down the changes to the environment
         if (modified % 2 == 1)
         {
            renderer.popClip();
         }
         if (modified > 1)
         {
            renderer.popTransform();
         }
      }
   }

   private boolean isEffectShape(Object jChild)
   {
      return ((JSONObject) jChild).get("effectShape") != null;
   }

   private boolean hasMorphEffect(Object jChild)
   {
      return ((JSONObject) jChild).get("effectMorph") != null;
   }

   private boolean hasTextEffect(Object jChild)
   {
      return ((JSONObject) jChild).get("effectText") != null;
   }

   private void setChildren(RenderItem item, JSONArray children)
   {
      if (children == null || children.isEmpty())
         return;
      // Builds the whole subtree depth-first; an item with no or empty children keeps a null
      // children list, which other code treats as a leaf.
      List<RenderItem> childItems = new ArrayList<RenderItem>(children.size());
      Iterator itr = children.iterator();
      while (itr.hasNext())
      {
         JSONObject jChild = (JSONObject) itr.next();
         RenderItem child = item.fromJSON(jChild, baseTextDirection);
         setChildren(child, (JSONArray) jChild.get("children"));
         childItems.add(child);
      }
      item.children = childItems;
      return;
   }

   private void setBaseTextDirection(JSONArray children)
   {
      String dir = null;
      String localization = "localization";
      if (children == null || children.isEmpty())
         return;
      Iterator itr = children.iterator();
      while (itr.hasNext())
      {
         JSONObject jChild = (JSONObject) itr.next();
         // Only the first child with id "localization" counts; any unknown or missing value falls
         // back to "auto".
         if (localization.equalsIgnoreCase((String) jChild.get("id")))
         {
            dir = (String) jChild.get("baseTextDirection");
            if (dir == null || dir.equalsIgnoreCase(BASE_TEXT_DIRECTION_DEFAULT))
               baseTextDirection = BASE_TEXT_DIRECTION_DEFAULT;
            else if (dir.equalsIgnoreCase(BASE_TEXT_DIRECTION_RTL))
               baseTextDirection = BASE_TEXT_DIRECTION_RTL;
            else if (dir.equalsIgnoreCase(BASE_TEXT_DIRECTION_LTR))
               baseTextDirection = BASE_TEXT_DIRECTION_LTR;
            else
               baseTextDirection = BASE_TEXT_DIRECTION_DEFAULT;
            break;
         }
      }
      return;
   }

   public void execute(Runnable runnable, boolean async)
   {
      executor.execute(runnable, async);
   }
}
