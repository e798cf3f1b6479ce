/*
 * Turns data rows into a tree of TreeNode objects for treemap layouts, either from one field per
 * tree level (buildNonRecursiveTree) or from id and parent-id fields (buildRecursiveTree). Both
 * start under a synthetic dummy root and note the signs of the sizes while reading rows. They then
 * prune empty or unusable leaves with pruneTree and return the dummy root's only child when it has
 * exactly one. Sizes come from the size field, or are 1 per node when no size field is given.
 */
package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
class TreeBuilder
{
   /**
    * Size for the dummy root, implicit roots and any node whose row yields no size; leaves left at
    * 0 are skipped or pruned.
    */
   private static final double DEFAULT_SIZE_VALUE  = 0;
   private static final double CONSTANT_SIZE_VALUE = 1;

   /**
    * The dummy root has no id, row -1 and the isDummyRoot flag, so layouts such as StackTreeMap
    * give it no rectangle of its own.
    */
   private static TreeNode makeDummyRoot()
   {
      final TreeNode root = new TreeNode(null, null, TreeBuilder.DEFAULT_SIZE_VALUE, -1);
      root.isDummyRoot = true;
      return root;
   }

   // rowCount is the number of data rows and treeRows is the list of fields in the treemap
   public TreeNode buildNonRecursiveTree(final int rowCount, final List<String> treeRows, final LayoutAdapter layoutAdapter, final String size)
   {

      final int rows = treeRows.size();
      // Maps the comma-joined path of level ids to its node, so rows sharing a prefix reuse the
      // same branch nodes.
      final HashMap<String, TreeNode> nodes = new HashMap<String, TreeNode>();
      // build up the tree
      final TreeNode treeRoot = TreeBuilder.makeDummyRoot();
      // Tracked over the final value of each row, to decide after the loop whether and how to
      // prune.
      boolean hasNegativeValues = false;
      boolean hasPositiveValues = false;
      List<String> nodeIds = null;
      for (int row = 0; row < rowCount; row++)
      {
         if (nodeIds == null)
         {
            nodeIds = new ArrayList<String>();
         }
         else
         {
            nodeIds.clear();
         }
         // Reset per row; holds the size given to the last node created or updated for this row.
         double value = TreeBuilder.DEFAULT_SIZE_VALUE;

         //get the size
         Number sizeValue = null;
         if (size != null)
         {
            double nSizeValue = layoutAdapter.getFieldNumericValue(size, row);
            if (!Double.isNaN(nSizeValue))
            {
               sizeValue = nSizeValue;
            }
         }
         //build the tree
         TreeNode currNode = null;
         String key = null;
         TreeNode parentNode = treeRoot;
         boolean isLeaf = false;
         // Walks one row's levels from the top field down, moving parentNode one level deeper per
         // step until the last field or an early leaf.
         for (int i = 0; i < rows && !isLeaf; i++)
         {
            // Only the last field makes a leaf, unless a missing or negative id ends the path
            // earlier.
            isLeaf = i == rows - 1;

            String fieldName = treeRows.get(i);
            Number nodeId = layoutAdapter.getFieldNumericValue(fieldName, row);
            if (nodeId == null || nodeId.doubleValue() < 0)
            {
               // a missing or negative id ends the path at the parent
               parentNode.dataRowSpecified(true);
               isLeaf = true;
            }
            else
            {
               // The key is the whole id path: the boxed double prints as "3.0", so ids 3 then 7
               // give "3.0" then "3.0,7.0", and equal ids under different parents stay separate
               // nodes.
               if (key == null)
               {
                  key = nodeId.toString();
               }
               else
               {
                  key += "," + nodeId;
               }
               currNode = nodes.get(key);
            }

            if (currNode == null)
            {
               final double rawId = layoutAdapter.getFieldNumericValue(fieldName, row);
               // A NaN id cannot be used, so the rest of this row is dropped.
               if (Double.isNaN(rawId))
               {
                  break;
               }

               int id = (int) rawId;
               final String idStr = layoutAdapter.getFieldStringValue(fieldName, row);
               // The label joins the string value and the truncated id, e.g. "East" and 3.0 give
               // "East3"; without a string value it is just "3".
               final String labelStr = idStr != null ? idStr + id : "" + id;

               // Only a node on the last level takes the row's size; without a size field every
               // new node gets 1, and otherwise value keeps what it had.
               if (i == rows - 1 && sizeValue != null)
               {
                  value = sizeValue.doubleValue();
               }
               else if (size == null)
               {
                  value = TreeBuilder.CONSTANT_SIZE_VALUE; // constant size if not provided
               }
               // continue skips linking this leaf, and since isLeaf is already true the loop ends,
               // so the row adds no leaf.
               if (isLeaf && value == 0) // size == 0 for a leaf node doesn't make sense, so exclude it
                  continue;

               currNode = new TreeNode(labelStr, null, value, row);
               if (isLeaf)
               {
                  currNode.dataRowSpecified(true);
               }
               parentNode.addChild(currNode);
               nodes.put(key, currNode);
            }
            else
            {
               // A leaf path already seen in an earlier row takes this row's size and row index,
               // so the last row with a non-zero size wins.
               if (isLeaf)
               {
                  if (sizeValue != null)
                  {
                     value = sizeValue.doubleValue();
                  }
                  if (value == 0) // size == 0
                     continue;
                  else
                  {
                     currNode.setSize(value);
                     currNode.setIndex(row);
                  }
               }
            }

            parentNode = currNode;
         }

         hasNegativeValues = hasNegativeValues || value < 0;
         hasPositiveValues = hasPositiveValues || value > 0;
      }
      // All-positive data needs no pruning; all-negative or all-zero data is pruned with negative
      // sizes flipped, and mixed data is pruned with negative leaves removed.
      if (!hasPositiveValues || hasNegativeValues)
      {
         this.pruneTree(treeRoot, hasPositiveValues && hasNegativeValues);
      }
      return TreeBuilder.getRealRoot(treeRoot);
   }

   /**
    * Builds a tree from rows that each name their own id and optionally a parent id. Rows without
    * a parent id go straight under the dummy root; the rest wait in knownParents until
    * makeRecursiveTree finds their parent. Rows with a null id or a NaN size are skipped, and
    * unlike the level-based builder, pruning always runs here.
    */
   protected TreeNode buildRecursiveTree(final int rowCount, final String idField, final String parentIdField, final LayoutAdapter layoutAdapter, final String size)
   {

      final TreeNode root = TreeBuilder.makeDummyRoot();
      final List<TreeNode> knownParents = new ArrayList<TreeNode>();
      final HashMap<String, Integer> knownNodes = new HashMap<String, Integer>(); // rows indexed by node id
      final HashMap<String, Integer> parentNodes = new HashMap<String, Integer>(); // rows indexed by parent id
      final List<String> rootIds = new ArrayList<String>();
      boolean hasPositiveValues = false;
      boolean hasNegativeValues = false;
      for (int row = 0; row < rowCount; row++)
      {
         double nodeValue = TreeBuilder.DEFAULT_SIZE_VALUE;

         final String nodeId = layoutAdapter.getFieldStringValue(idField, row);
         if (nodeId == null)
         {
            // we don't want data with a missing node id
            continue;
         }

         if (size != null)
         {
            final double d = layoutAdapter.getFieldNumericValue(size, row);
            // A NaN size drops the whole row, so it can't serve as a parent of others either.
            if (Double.isNaN(d))
            {
               continue;
            }
            if (!hasNegativeValues && d < 0)
            {
               hasNegativeValues = true;
            }
            if (!hasPositiveValues && d > 0)
            {
               hasPositiveValues = true;
            }
            nodeValue = d;
         }
         else
         {
            nodeValue = TreeBuilder.CONSTANT_SIZE_VALUE;
         }
         String nodeParentId = null;
         if (parentIdField != null)
         {
            nodeParentId = layoutAdapter.getFieldStringValue(parentIdField, row);
         }

         final TreeNode newNode = new TreeNode(nodeId, nodeParentId, nodeValue, row);
         // no row is discarded since a dummy root always exists
         newNode.dataRowSpecified(true);

         // parentNodes keeps the last row naming each parent id; rootIds keeps every parent id in
         // row order, repeats included.
         if (nodeParentId != null)
         {
            knownParents.add(newNode);
            knownNodes.put(nodeId, row);
            parentNodes.put(nodeParentId, row);
            rootIds.add(nodeParentId);
         }
         else
         {
            root.addChild(newNode);
         }
      }
      // recursively build the tree
      TreeBuilder.addImplicitRoots(root, knownNodes, parentNodes, rootIds);
      // Still empty after adding implicit roots means there is no starting point for the tree, so
      // the bare dummy root is returned.
      if (root.getChildCount() == 0)
      {
         // The tree doesn't even get off the ground
         return root;
      }
      else
      {
         this.makeRecursiveTree(knownParents, root, parentNodes);
         final TreeNode finalRoot = TreeBuilder.getRealRoot(root);
         this.pruneTree(finalRoot, hasPositiveValues && hasNegativeValues);
         return finalRoot;
      }
   }

   /*
    * Parent ids that have no node of their own are added as roots
    */
   private static void addImplicitRoots(final TreeNode root, final HashMap<String, Integer> knownNodes, final HashMap<String, Integer> parentNodes, final List<String> parentIds)
   {
      // Implicit roots are added only when no row lacked a parent id, that is when the data names
      // no explicit root.
      if (root.getChildCount() == 0)
      {
         final HashMap<String, Integer> addedToRoot = new HashMap<String, Integer>();
         for (final String id : parentIds)
         {
            TreeNode subTreeNode;
            // we make sure not to duplicate implicit root (i.e. orphaned) nodes
            if (!addedToRoot.containsKey(id) && !knownNodes.containsKey(id))
            {
               // Never null here, since every id in parentIds was put into parentNodes in the same
               // row loop; the row is the last one that named this parent.
               final Number parentRow = parentNodes.get(id);
               final int intParentRow = (int) parentRow.doubleValue();
               addedToRoot.put(id, intParentRow);
               subTreeNode = new TreeNode(id, null, TreeBuilder.DEFAULT_SIZE_VALUE, intParentRow);
               root.addChild(subTreeNode);
            }
         }
      }
   }

   /**
    * Attaches each waiting node under its parent by repeated passes over knownParents. Removing a
    * node shifts the list, so i only advances when a candidate stays. A pass that attaches nothing
    * ends the loop, and nodes whose parent never appears in the tree are left out. Example: with A
    * under the root and the list [C→B, B→A], the first pass attaches B and the second attaches C.
    */
   private void makeRecursiveTree(final List<TreeNode> knownParents, final TreeNode root, final HashMap<String, Integer> parentNodes)
   {
      TreeNode candidate;
      int i = 0;
      int size = knownParents.size();

      if (size > 0)
      {
         while (knownParents.size() > 0)
         {
            // Stop once a full pass attaches no further node
            if (i > knownParents.size() - 1)
            {
               // A length equal to the start of the pass means nothing was attached, so more
               // passes cannot change anything.
               if (size == knownParents.size())
               {
                  break;
               }
               else
               {
                  size = knownParents.size();
                  i = 0;
               }
            }

            candidate = knownParents.get(i);
            if (candidate.parentId != null)
            {
               final TreeNode parent = this.findParent(root, candidate.parentId, parentNodes);
               if (parent != null)
               {
                  parent.addChild(candidate);
                  knownParents.remove(candidate);
                  continue;
               }
            }
            else
            {
               knownParents.remove(candidate);
               continue;
            }
            i++;
         }
      }
   }

   /**
    * Post-order: children are pruned before their parent checks them, so a branch whose children
    * were all removed becomes a leaf and can be removed in turn. Zero-size leaves are always
    * removed; negative leaves are removed only when signs are mixed, and otherwise their sign is
    * flipped.
    */
   private void pruneTree(final TreeNode n, final boolean hasMixedSignals)
   {
      // Purpose: To get rid of empty children

      // Without mixed signs a negative size is made positive
      final double nodeValue = n.getSize();
      if (nodeValue < 0 && !hasMixedSignals)
      {
         n.setSize(-nodeValue);
      }

      int childCount = n.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
         final TreeNode child = n.getChild(i);
         this.pruneTree(child, hasMixedSignals);
         if (child.getChildCount() == 0)
         {
            final double value = child.getSize();

            if (value == 0 || (hasMixedSignals && value < 0))
            {
               n.removeChild(i);
               // this array length is changed so we have to manually update it
               i--;
               childCount--;
            }
         }
      }
   }

   /**
    * A dummy root with a single child is replaced by that child; with zero or several children the
    * dummy root stays the root.
    */
   private static TreeNode getRealRoot(final TreeNode root)
   {
      if (root.getChildCount() == 1)
      {
         return root.getChild(0);
      }
      else
      {
         return root;
      }
   }

   /**
    * Checks the direct children first, then descends only into children whose id is some row's
    * parent id, since only those can have had children attached; returns the first match or null.
    */
   private TreeNode findParent(final TreeNode root, final String parentId, final HashMap<String, Integer> parentNodes)
   {
      final int childCount = root.getChildCount();

      for (int i = 0; i < childCount; i++)
      {
         final TreeNode child = root.getChild(i);
         if (parentId.equals(child.id))
         {
            return child;
         }
      }

      TreeNode parent;

      for (int i = 0; i < childCount; i++)
      {
         final TreeNode child = root.getChild(i);
         if (parentNodes.containsKey(child.id))
         {
            parent = this.findParent(child, parentId, parentNodes);
            if (parent != null)
            {
               return parent;
            }
         }
      }

      return null;
   }
}
